/*
 * Lays out the per-currency summary rows of a list of LocatorResumo objects, one inflated row per
 * item, with the final item shown as a totals row. getItem hands the items back typed as Locator,
 * which requires LocatorResumo to be assignable to Locator.
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorResumo;
import br.com.gardatix.tms.utils.FormatterUtil;

import java.util.ArrayList;

public class ResumoAdapter extends BaseAdapter {

    private final ArrayList<LocatorResumo> items;
    private final LayoutInflater layoutInflater;

    public interface OnItemClickListener {
        void onItemClick(Locator locator);
    }

    public ResumoAdapter(ArrayList<LocatorResumo> items, LayoutInflater layoutInflater) {
        this.items = items;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Locator getItem(int position) {
        // Positions at or past the end give null instead of throwing; a negative position still
        // reaches get and throws.
        if(items != null && items.size() > position)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LocatorResumo locator = items.get(position);

        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        View view = layoutInflater.inflate(R.layout.list_item_approval_resumo, parent, false);

        TextView tvResCurrency = view.findViewById(R.id.currency);
        TextView tvResAccountability = view.findViewById(R.id.accountability);
        TextView tvResAdvance = view.findViewById(R.id.advance);
        TextView tvResRefund = view.findViewById(R.id.refund);
        TextView tvResTotal = view.findViewById(R.id.total_return);

        // the last row holds the totals
        if (position == items.size() - 1) {
            // For the totals row the currency and advance columns are blanked and the
            // accountability column carries the total label; with three items, positions 0 and 1
            // show their currency figures and position 2 shows only its refund and total return
            // values.
            tvResCurrency.setText("");
            tvResAdvance.setText("");
            tvResAccountability.setText(parent.getContext().getString(R.string.label_total));
            tvResRefund.setText(FormatterUtil.formatCurrency(locator.getRefund()));
            tvResTotal.setText(FormatterUtil.formatCurrency(locator.getTotalReturn()));
        } else {
            tvResCurrency.setText(locator.getCurrency());
            tvResAdvance.setText(FormatterUtil.formatCurrency(locator.getAdvance()));
            tvResAccountability.setText(FormatterUtil.formatCurrency(locator.getAccountability()));
            tvResRefund.setText(FormatterUtil.formatCurrency(locator.getRefund()));
            tvResTotal.setText(FormatterUtil.formatCurrency(locator.getTotalReturn()));
        }
        return view;
    }
}
