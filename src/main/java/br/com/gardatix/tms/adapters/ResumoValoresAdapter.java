/*
 * Shows one row per element of a JSON array of fare values, reading five fields from each element
 * into the row's columns. getView reads the element through getItem and fills each column on its
 * own, so a missing or mistyped field blanks only that column with "-".
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.Locator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumoValoresAdapter extends BaseAdapter {

    private final JSONArray items;
    private final LayoutInflater layoutInflater;

    public interface OnItemClickListener {
        void onItemClick(Locator locator);
    }

    public ResumoValoresAdapter(JSONArray items, LayoutInflater layoutInflater) {
        this.items = items;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return items != null ? items.length() : 0;
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            // A position past the end gives null; an element that is not a JSON object makes
            // getJSONObject throw, which is printed and also gives null.
            if(items != null && items.length() > position)
                return items.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // An element that is not a JSON object shows "-" in every column.
        final JSONObject valores = getItem(position) != null ? getItem(position) : new JSONObject();

        // Rows are inflated anew on every call and convertView is ignored.
        View view = layoutInflater.inflate(R.layout.list_item_approval_resumo_valores, parent, false);

        TextView tvResCurrency = view.findViewById(R.id.currency);
        TextView tvResAccountability = view.findViewById(R.id.accountability);
        TextView tvResAdvance = view.findViewById(R.id.advance);
        TextView tvResRefund = view.findViewById(R.id.refund);
        TextView tvResTotal = view.findViewById(R.id.total_return);

            try {
                // The currency column shows the Despesa string, and the other columns cross their
                // view names: advance gets Escolhido, accountability gets BestFare, refund gets
                // Diferenca and total gets ValorMedio.
                tvResCurrency.setText(valores.getString("Despesa"));
            } catch (JSONException e) {
                e.printStackTrace();
                tvResCurrency.setText("-");
            }
            try {
                // Numbers are shown through String.valueOf with no currency formatting, so 12.5
                // appears as "12.5" and 1500 as "1500.0".
                tvResAdvance.setText(String.valueOf(valores.getDouble("Escolhido")));
            } catch (JSONException e) {
                e.printStackTrace();
                tvResAdvance.setText("-");
            }
            try {
                tvResAccountability.setText(String.valueOf(valores.getDouble("BestFare")));
            } catch (JSONException e) {
                e.printStackTrace();
                tvResAccountability.setText("-");
            }
            try {
                tvResRefund.setText(String.valueOf(valores.getDouble("Diferenca")));
            } catch (JSONException e) {
                e.printStackTrace();
                tvResRefund.setText("-");
            }
            try {
                tvResTotal.setText(String.valueOf(valores.getDouble("ValorMedio")));
            } catch (JSONException e) {
                e.printStackTrace();
                tvResTotal.setText("-");
            }

        return view;
    }
}
