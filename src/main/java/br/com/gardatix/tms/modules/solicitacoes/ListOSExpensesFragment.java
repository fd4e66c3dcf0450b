/*
 * Lists the expenses of one request (nroSol): expenses stored on the device plus entries the JSON
 * data carries under SolReembolso, shown in a RecyclerView with a summary list and a button to add
 * an expense. setNroSol and setData must run before the view is created. onCreateView binds the
 * views, builds the adapters from jsonData and calls reloadOSExpenses, which loads local expenses
 * by nroSol. Clicks and the add button go to the host, which must be a DetalheSolicitacaoActivity
 * that also implements ExpenseAdapterListener; the host reads pending expenses back through the
 * sync getters.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ExpenseAdapter;
import br.com.gardatix.tms.adapters.ResumoDespesaAdiantamentoAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.interfaces.ExpenseItemClickListener;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.ViewsUtils;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOSExpensesFragment extends Fragment implements ExpenseItemClickListener {

    @Bind(R.id.recycler_view_os_expenses)
    RecyclerView recyclerView;

    @Bind(R.id.list_view_resumo)
    ListView listViewResumo;

    @Bind(R.id.fab_os_expense)
    FloatingActionButton fab;

    @Bind(R.id.alerta)
    TextView alerta;

    private JSONObject jsonData;
    private ResumoDespesaAdiantamentoAdapter resumoAdapter;

    /**
     * The same list object is handed to the ExpenseAdapter constructor in setViews and refilled in
     * place by reloadOSExpenses.
     */
    private ArrayList<Expense> listItems;
    private DataHelper dataHelper;
    private int nroSol;
    /**
     * True when the last reload added at least one portal entry; it decides whether the alert text
     * is shown.
     */
    private boolean hasWebExpense;
    private ExpenseAdapter expenseAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_os_expenses, container, false);
        // Binding must come before setViews, which uses the bound fields.
        ButterKnife.bind(this, view);

        if(getActivity() != null)
            dataHelper = new DataHelper(getActivity());
        setViews();
        this.reloadOSExpenses();
        return view;
    }

    private void setViews() {

        listItems = new ArrayList<>();
        if(getActivity() != null)
            expenseAdapter = new ExpenseAdapter(listItems, (ExpenseAdapterListener) getActivity());

        expenseAdapter.setExpenseItemClickListener(this);
        if(getActivity() != null)
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(expenseAdapter);


        // The summary adapter receives jsonData as it is at this moment, so setData must already
        // have been called; the ListView is then sized to fit its items.
        resumoAdapter = new ResumoDespesaAdiantamentoAdapter(jsonData);
        listViewResumo.setAdapter(resumoAdapter);

        ViewsUtils.setListViewHeightBasedOnItems(listViewResumo);

        // The button tint comes from the agency colour string; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(new DataHelper(getContext()).getCorAgencia())));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("adicionar_despesa_OS_mobile");

                if(getActivity() != null)
                    ((DetalheSolicitacaoActivity) getActivity()).newExpense(nroSol);

            }
        });

        // Index 0 of getCompoundDrawables is the left drawable; it is darkened with the grafite
        // colour only when one is set.
        if (alerta.getCompoundDrawables()[0] != null){
            alerta.getCompoundDrawables()[0].setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
        }

    }

    public void setNroSol(int nroSol) {
        this.nroSol = nroSol;
    }

    public void setData(JSONObject data) {
        this.jsonData = data;
    }

    /**
     * Loads local expenses for nroSol and the current login, then appends portal entries from
     * jsonData that are not already on the device, and finally refreshes the adapter and clears
     * its selection. It can be called again to refresh the list.
     */
    public void reloadOSExpenses(){

        new ExpenseManager().getLocalOSExpenses(nroSol, new DataHelper(getContext()).getLogin(), getContext(), new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle resultData) {
                hasWebExpense = false;
                ArrayList<Expense> items;
                ArrayList<Expense> solExpenses = new ArrayList<>();

                // RESULT_FIRST_USER means no local expenses came back, so the list starts empty
                // and there is nothing to match portal entries against.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    items = new ArrayList<>();
                } else {
                    items = (ArrayList<Expense>) resultData.getSerializable(Configurations.EXTRA_ITEMS);
                    solExpenses.addAll(items);
                }

                try {
                    if(jsonData.has("SolReembolso") && jsonData.get("SolReembolso") instanceof JSONArray){
                        JSONArray solReembolso = jsonData.getJSONArray("SolReembolso");
                        for(int i = 0; i < solReembolso.length(); i++){
                            // Skip portal entries already present as local expenses
                            if(solReembolso.getJSONObject(i).has("TransacaoMobileId")){
                                boolean alreadyLocal = false;
                                for (Expense expense : solExpenses){
                                    // Matching is by substring: an extGuid containing the portal
                                    // TransacaoMobileId counts as the same expense, and entries
                                    // without that id are never de-duplicated.
                                    if(expense.getExtGuid() != null && expense.getExtGuid().contains(solReembolso.getJSONObject(i).getString("TransacaoMobileId"))){
                                        alreadyLocal = true;
                                        break;
                                    }
                                }
                                if(alreadyLocal)
                                    continue;
                            }
                            try{
                                Expense webExpense = new Expense();
                                // Portal entries are flagged corporate, already synced and web, so
                                // the sync getters never return them and onClickExpense refuses to
                                // edit them.
                                webExpense.setCorporate(true);
                                webExpense.setSync(true);
                                webExpense.setWeb(true);

                                webExpense.setCurrency(solReembolso.getJSONObject(i).getString("Moeda"));
                                webExpense.setRefundable(solReembolso.getJSONObject(i).getBoolean("Reembolsado"));
                                // The stored value is unit price times quantity; for example,
                                // Valor 12.5 with Quantidade 3 gives 37.5.
                                webExpense.setValue(solReembolso.getJSONObject(i).getDouble("Valor") * solReembolso.getJSONObject(i).getInt("Quantidade"));
                                webExpense.setDescription(solReembolso.getJSONObject(i).getString("ContaContabil"));
                                webExpense.setCategory(new Category(solReembolso.getJSONObject(i).getString("Despesa")));

                                Calendar cal = DateUtils.parseDate(solReembolso.getJSONObject(i).getString("DataDespesaIni"));
                                webExpense.setDate(cal.getTimeInMillis());
                                items.add(webExpense);
                                hasWebExpense = true;
                            } catch (Exception ex){
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    }
                } catch (Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                listItems.clear();
                listItems.addAll(items);

                // An empty list replaces the selection, so nothing chosen before the reload stays
                // selected.
                expenseAdapter.setSelectedItems(new ArrayList<Expense>());
                expenseAdapter.notifyDataSetChanged();

                // The alert is only made visible here; a reload without portal entries leaves it
                // in its previous state.
                if(hasWebExpense){
                    alerta.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClickExpense(int position, Expense expense) {
        // Portal entries are read-only, and the toast tells the user they are for display only.
        if (expense.isWeb()){
            Toast.makeText(getContext(), "Despesas cadastradas pelo portal são apenas para exibição.", Toast.LENGTH_LONG).show();
            return;
        }
        if(getActivity() != null)
            ((DetalheSolicitacaoActivity) getActivity()).editExpense(expense, nroSol);
    }

    public ExpenseAdapter getAdapter(){
        return expenseAdapter;
    }

    /**
     * Pending expenses from the whole list: non-null, not yet synced and corporate; portal entries
     * are excluded by their sync flag.
     */
    public ArrayList<Expense> getAllItemsToSync() {
        ArrayList<Expense> syncItems = new ArrayList<>();
        for (Expense expense : expenseAdapter.getItems()) {
            if(expense != null && !expense.isSync() && expense.isCorporate())
                syncItems.add(expense);
        }
        return syncItems;
    }

    /**
     * Same filter as getAllItemsToSync, applied to the adapter's current selection.
     */
    public ArrayList<Expense> getSelectedItemsToSync() {

        ArrayList<Expense> syncItems = new ArrayList<>();
        for (Expense expense : expenseAdapter.getSelectedItems()) {
            if(expense != null && !expense.isSync() && expense.isCorporate())
                syncItems.add(expense);
        }

        return syncItems;
    }

}
