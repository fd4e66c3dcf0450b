/*
 * Builds a per-currency summary of expenses, reimbursements and advances from one request JSON
 * object and shows it as list rows. The constructor runs parse once, so the rows are fixed at
 * creation; parse adds up the SolReembolso and SolAdiantamento arrays into maps keyed by currency
 * code and turns each currency into formatted strings. getView reuses rows through a ViewHolder
 * kept in the view's tag, and the holder copies those strings into its five text views.
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResumoDespesaAdiantamentoAdapter extends BaseAdapter {

    private ArrayList<ResumoDespesaAdiantamento> items;

    public ResumoDespesaAdiantamentoAdapter(JSONObject solicitacao) {
        // A throwaway instance serves only as the parser; parse never reads or writes its own
        // fields.
        items = new ResumoDespesaAdiantamento().parse(solicitacao);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ResumoDespesaAdiantamento getItem(int position) {
        if (items != null && items.size() > position)
            return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A fresh row gets its holder stored as the tag; a recycled convertView already carries
        // one, so the view lookups are not repeated.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_resumo_despesa_adiantamento, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setData(getItem(position));

        return view;
    }

    public class ViewHolder {

        public TextView moeda;

        public TextView adiantamento;

        public TextView despesa;

        public TextView reembolso;

        public TextView total;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void setData(ResumoDespesaAdiantamento resumoDespesaAdiantamento) {
            // getItem returns null for positions past the end, and such a row keeps whatever text
            // it showed before.
            if (resumoDespesaAdiantamento == null)
                return;

            this.moeda.setText(resumoDespesaAdiantamento.moeda);
            this.adiantamento.setText(resumoDespesaAdiantamento.adiantamento);
            this.despesa.setText(resumoDespesaAdiantamento.despesa);
            this.reembolso.setText(resumoDespesaAdiantamento.reembolso);
            this.total.setText(resumoDespesaAdiantamento.total);
        }
    }

    public class ResumoDespesaAdiantamento {

        public ResumoDespesaAdiantamento() {

        }

        public String moeda;
        public String adiantamento;
        public String despesa;
        public String reembolso;
        public String total;

        /**
         * A null object gives an empty list; a key that is missing or not an array just skips that
         * section.
         */
        public ArrayList<ResumoDespesaAdiantamento> parse(JSONObject jsonObject) {

            if (jsonObject == null) {
                return new ArrayList<>();
            }

            ArrayList<ResumoDespesaAdiantamento> items = new ArrayList<>();

            // Currency codes in first-seen order, reimbursement entries before advances, which
            // sets the row order.
            ArrayList<String> moedas = new ArrayList<>();
            String moeda;

            LinkedHashMap<String, Double> totalReembolso = new LinkedHashMap<>();
            LinkedHashMap<String, Double> totalDespesa = new LinkedHashMap<>();
            LinkedHashMap<String, Double> totalAdiantamento = new LinkedHashMap<>();

            // dados de despesas
            try {
                if (jsonObject.has("SolReembolso") && jsonObject.get("SolReembolso") instanceof JSONArray) { //se tem e se o campo é um array
                    JSONArray jsonArraySolReembolso = jsonObject.getJSONArray("SolReembolso");

                    for (int i = 0; i < jsonArraySolReembolso.length(); i++) {

                        moeda = jsonArraySolReembolso.getJSONObject(i).getString("Moeda");

                        if (!moedas.contains(moeda))
                            moedas.add(moeda);

                        // Every entry counts toward despesa as Valor times Quantidade, but only
                        // entries with Reembolsado true also count toward reembolso.
                        if (jsonArraySolReembolso.getJSONObject(i).getBoolean("Reembolsado")) {
                            if (totalReembolso.containsKey(moeda)) {
                                totalReembolso.put(moeda, totalReembolso.get(moeda) + (jsonArraySolReembolso.getJSONObject(i).getDouble("Valor") * jsonArraySolReembolso.getJSONObject(i).getInt("Quantidade")));
                            } else
                                totalReembolso.put(moeda, jsonArraySolReembolso.getJSONObject(i).getDouble("Valor") * jsonArraySolReembolso.getJSONObject(i).getInt("Quantidade"));
                        }


                        if (totalDespesa.containsKey(moeda))
                            totalDespesa.put(moeda, totalDespesa.get(moeda) + (jsonArraySolReembolso.getJSONObject(i).getDouble("Valor") * jsonArraySolReembolso.getJSONObject(i).getInt("Quantidade")));
                        else
                            totalDespesa.put(moeda, jsonArraySolReembolso.getJSONObject(i).getDouble("Valor") * jsonArraySolReembolso.getJSONObject(i).getInt("Quantidade"));
                    }
                }
            } catch (Exception ex) {
                // A bad entry, such as one missing a field, stops the rest of this array, but
                // totals already added stay and the advance section below still runs.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // dados de adiantamento
            try {
                if (jsonObject.has("SolAdiantamento") && jsonObject.get("SolAdiantamento") instanceof JSONArray) { //se tem e se o campo é um array
                    JSONArray jsonArraySolAdiantamento = jsonObject.getJSONArray("SolAdiantamento");

                    for (int i = 0; i < jsonArraySolAdiantamento.length(); i++) {

                        moeda = jsonArraySolAdiantamento.getJSONObject(i).getString("Moeda");

                        if (!moedas.contains(moeda))
                            moedas.add(moeda);

                        if (totalAdiantamento.containsKey(moeda))
                            totalAdiantamento.put(moeda, totalAdiantamento.get(moeda) + (jsonArraySolAdiantamento.getJSONObject(i).getDouble("Valor") * jsonArraySolAdiantamento.getJSONObject(i).getInt("Quantidade")));
                        else
                            totalAdiantamento.put(moeda, jsonArraySolAdiantamento.getJSONObject(i).getDouble("Valor") * jsonArraySolAdiantamento.getJSONObject(i).getInt("Quantidade"));
                    }
                }
            } catch (Exception ex) {
                // Same rule as for expenses: advances added before a failing entry are kept.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // final
            for (String codigoMoeda : moedas) {
                // A currency seen in only one of the arrays gets 0.0 for the columns it lacks.
                double adiantamento = 0.0d;
                double despesa = 0.0d;
                double reembolso = 0.0d;

                if (totalAdiantamento.containsKey(codigoMoeda))
                    adiantamento = totalAdiantamento.get(codigoMoeda);
                if (totalDespesa.containsKey(codigoMoeda))
                    despesa = totalDespesa.get(codigoMoeda);
                if (totalReembolso.containsKey(codigoMoeda))
                    reembolso = totalReembolso.get(codigoMoeda);

                ResumoDespesaAdiantamento resumo = new ResumoDespesaAdiantamento();

                resumo.moeda = codigoMoeda;
                resumo.adiantamento = FormatterUtil.formatCurrency(adiantamento);
                resumo.despesa = FormatterUtil.formatCurrency(despesa);
                resumo.reembolso = FormatterUtil.formatCurrency(reembolso);
                // The total is advances minus reimbursements and leaves despesa out: with
                // reimbursement entries BRL 10 x 2 reimbursed and BRL 5 x 1 not, and an advance of
                // BRL 50 x 1, the row shows despesa 25, reembolso 20, adiantamento 50 and total
                // 30.
                resumo.total = FormatterUtil.formatCurrency(adiantamento - reembolso);

                items.add(resumo);
            }

            return items;
        }
    }
}
