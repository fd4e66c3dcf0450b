/*
 * Shows one travel request. It downloads the request for the id passed in the intent and parses
 * its JSON into pages for a ViewPager with a circle indicator: a summary, one page per quoted
 * flight segment, bus trip, hotel and car rental, then an expenses page. The expenses page reports
 * selection changes through ExpenseAdapterListener, and those changes toggle the sync and delete
 * menu items. Both actions handle one expense at a time, and each request starts only from the
 * previous request's callback. An expense screen opened for create or edit reloads the expenses
 * page when it returns RESULT_OK.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.gardatix.argomobile.tasks.ArgoTask;
import br.com.gardatix.argomobile.tasks.GetCategoriesTask;
import br.com.gardatix.argomobile.tasks.GetItineraryTask;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.FragmentTitledAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.SolicitacaoParser;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorMerito;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.Solicitacao;
import br.com.gardatix.tms.modules.aprovacoes.AprovacaoResumoFragment;
import br.com.gardatix.tms.modules.expense.ExpenseActivity;
import br.com.gardatix.tms.utils.AlertUtils;
import br.com.gardatix.tms.utils.BitmapsUtil;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.NetworkUtils;
import br.com.gardatix.tms.views.TextView;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalheSolicitacaoActivity extends Activity implements ExpenseAdapterListener {

    /**
     * Public so the generated ViewBinder can assign them; they are null until ButterKnife.bind
     * runs in onCreate.
     */
    public Toolbar toolbar;
    public ViewPager viewPager;
    public CircleIndicator indicator;
    public TextView alert;
    /**
     * Null when the activity is created; set from the GetItineraryTask result and read by
     * displayData, which treats null as no data.
     */
    Solicitacao solicitacao;

    /**
     * Summary kept after displayData has built it and handed it to the summary page.
     */
    JSONObject resumo;

    ExpenseManager expenseManager;
    /**
     * Size of the expense list when a sync run starts; it stays fixed during the run so the
     * counter in the dialog message is measured against the original list.
     */
    private int expensesCount;
    /**
     * Non-null only while a sync run is in progress; syncExpenses uses null to detect the first
     * call of a run.
     */
    private ProgressDialog progressDialog;

    /**
     * True while the expenses page is in selection mode; it decides whether sync takes the
     * selected items or every item.
     */
    private boolean isSelectingExpenses;
    /**
     * Captured in onCreateOptionsMenu so onSelectingExpenses can change item visibility later.
     */
    private Menu menu;
    /**
     * Created by displayData; menu actions, activity results and the sync and delete chains all
     * act through this page.
     */
    ListOSExpensesFragment expenseFragment;

    FragmentTitledAdapter pagerAdapter;

    /**
     * Passed unchanged to each syncExpense call.
     */
    private ArrayList<ReceiptPicture> receiptDocumentsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_solicitacao);
        ButterKnife.bind(this);
        this.setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            // The bar colour comes from the agency colour string in DataHelper, and
            // Color.parseColor throws IllegalArgumentException if that string is not a recognised
            // colour.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Navigation goes through onBackPressed, so leaving the screen ends in finish and its
            // exit animation.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        expenseManager = new ExpenseManager();
        toolbar.setTitle(getString(R.string.label_request));
        String id = getIntent().getStringExtra(Configurations.EXTRA_SOLICITACAO_ID);
        // solicitacao is still null on a fresh creation, so an id in the intent starts the
        // download, which calls displayData when it finishes. Without an id, displayData shows the
        // empty-state alert.
        if (solicitacao == null && id != null) {
            recuperarSolicitacao(id, false);
        } else {
            displayData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not only on creation.
        Application.trackScreen("Solicitacao");
        // The title is reset on each resume; displayData replaces it with the request number when
        // data is shown.
        toolbar.setTitle(getString(R.string.label_request));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing uses the left-to-right animation pair.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the expense screen reload the expenses page; cancelled
        // results leave the page as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Configurations.REQUEST_CODE_NEW_EXPENSE:
                case Configurations.REQUEST_CODE_EDIT_EXPENSE:
                    expenseFragment.reloadOSExpenses();
                    break;
            }
        }
    }

    @Override
    public void onSelectingExpenses(boolean isSelecting, boolean syncEnabled) {
        // Does nothing until the menu with the sync item is inflated, or while the expenses page
        // has no adapter; isSelectingExpenses then keeps its old value.
        if (menu.findItem(R.id.action_sync) != null) {
            if (this.expenseFragment == null || this.expenseFragment.getAdapter() == null) {
                return;
            }
            isSelectingExpenses = isSelecting;
            // While selecting, delete is always shown and sync only when the caller reports
            // syncable items; leaving selection hides both.
            if (isSelectingExpenses) {
                menu.findItem(R.id.action_sync).setVisible(syncEnabled);
                menu.findItem(R.id.action_delete).setVisible(true);
            } else {
                menu.findItem(R.id.action_sync).setVisible(false);
                menu.findItem(R.id.action_delete).setVisible(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expense, menu);
        this.menu = menu;
        // Both actions start hidden and become visible only through onSelectingExpenses.
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_sync).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sync) {
            // Sync sends the selected items while in selection mode, and otherwise every item the
            // expenses page offers for sync.
            if (isSelectingExpenses) {
                syncExpenses(expenseFragment.getSelectedItemsToSync());
            } else {
                syncExpenses(expenseFragment.getAllItemsToSync());
            }
            return true;
        } else if (id == R.id.action_delete) {
            showDeleteExpensesDialog();
            return true;
        }

        return false;
    }

    // Syncs the first expense and recurses on the rest until the list is empty or a sync fails.
    private void syncExpenses(final ArrayList<Expense> expenses) {
        // An empty or null list ends the run: the dialog closes, the success toast shows, the page
        // reloads and selection mode ends. A first call with nothing to sync shows the same toast.
        if (expenses == null || expenses.size() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            Toast.makeText(this, getString(R.string.message_expenses_sync), Toast.LENGTH_SHORT).show();
            expenseFragment.reloadOSExpenses();
            onSelectingExpenses(false, false);
            return;
        }

        // The first call of a run records the list size; later calls only update the message. The
        // counter is expensesCount - (size - 1), so 3 expenses show 1 de 3, then 2 de 3 after one
        // is removed, then 3 de 3.
        if (progressDialog == null) {
            expensesCount = expenses.size();
            progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait),
                    getString(R.string.message_synchronizing)+" \n" + (expensesCount - (expenses.size() - 1)) + " de " + expensesCount, true);
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setMessage(getString(R.string.message_synchronizing) + "\n" + (expensesCount - (expenses.size() - 1)) + " de " + expensesCount);
        }

        // Only the head of the list is sent. Its callback either stops the run or removes the head
        // and recurses, so requests go out one after another and the list passed in is consumed in
        // place.
        expenseManager.syncExpense(expenses.get(0), receiptDocumentsList, this, new Manager.Callback() {
            @Override
            public void onComplete(int status, final Bundle data) {

                // RESULT_FIRST_USER marks a failed sync: the run stops, the rest of the list stays
                // unsynced, the page reloads and selection mode ends.
                if(status==Activity.RESULT_FIRST_USER){
                    progressDialog.dismiss();
                    progressDialog=null;
                    Toast.makeText(DetalheSolicitacaoActivity.this, getString(R.string.message_internet_fail), Toast.LENGTH_SHORT).show();
                    expenseFragment.reloadOSExpenses();
                    onSelectingExpenses(false, false);
                    if (data != null) {
                        // The error is recorded to Crashlytics only when a connectivity check
                        // reports the device online. The record holds the failed expense's fields
                        // as custom keys, plus the exception and status code from the result
                        // bundle.
                        NetworkUtils.checkActiveInternetConnection(DetalheSolicitacaoActivity.this, new NetworkUtils.Callback() {
                            @Override
                            public void isOnline(boolean isOnline) {
                                if (isOnline) {
                                    Exception exception = (Exception) data.getSerializable("BUNDLE_ERROR");
                                    int statusCode = data.getInt("BUNDLE_STATUS_CODE");
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    FirebaseCrashlytics.getInstance().setCustomKey("Descricao", expenses.get(0).getDescription());
                                    // getDate is read as epoch milliseconds and formatted as
                                    // year-month-day.
                                    FirebaseCrashlytics.getInstance().setCustomKey("DataDespesa", sdf.format(new Date(expenses.get(0).getDate())));
                                    FirebaseCrashlytics.getInstance().setCustomKey("Valor", expenses.get(0).getValue());
                                    FirebaseCrashlytics.getInstance().setCustomKey("Reembolsado", expenses.get(0).isRefundable());
                                    FirebaseCrashlytics.getInstance().setCustomKey("Moeda", expenses.get(0).getCurrency());
                                    FirebaseCrashlytics.getInstance().setCustomKey("Comprovado", expenses.get(0).isAttached());
                                    FirebaseCrashlytics.getInstance().setCustomKey("Error domain", "SYNC_ERROR");
                                    FirebaseCrashlytics.getInstance().setCustomKey("Error code", statusCode);
                                    FirebaseCrashlytics.getInstance().recordException(exception);
                                }
                            }
                        });
                    }
                }else{
                    expenses.remove(0);
                    syncExpenses(expenses);
                }

            }

        });
    }



    /**
     * The negative button has no listener and only dismisses the dialog; the positive button
     * starts the deletion chain.
     */
    public void showDeleteExpensesDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_msg_expenses_delete)).create();
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), (DialogInterface.OnClickListener)null);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.label_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteExpenses();
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes only the first selected expense, and handleDeletedExpense calls back here for the
     * next one, so deletes run one at a time until the selection is empty. With no selection,
     * nothing happens and no toast is shown.
     */
    public void deleteExpenses(){
        if(expenseFragment.getAdapter().getSelectedItems()!=null&&
                expenseFragment.getAdapter().getSelectedItems().size()>0){
            expenseManager.delete(expenseFragment.getAdapter().getSelectedItems().get(0), DetalheSolicitacaoActivity.this, new Manager.Callback() {
                @Override
                public void onComplete(int status, Bundle data) {
                    handleDeletedExpense(status);
                }
            });
        }
    }

    private void handleDeletedExpense(int statusCode){
        // RESULT_FIRST_USER stops the chain, and expenses not yet deleted stay selected.
        if(statusCode== Activity.RESULT_FIRST_USER){
            //delete failed
            expenseFragment.getAdapter().notifyDataSetChanged();
            Toast.makeText(this, getString(R.string.error_msg_expense_delete), Toast.LENGTH_SHORT).show();
        }else{
            // The deleted head of the selection is removed from the adapter's items as well.
            expenseFragment.getAdapter().getItems().remove(expenseFragment.getAdapter().getSelectedItems().remove(0));
            // Example: with three expenses selected there are three delete calls, and the success
            // toast and exit from selection mode come only after the third.
            if(expenseFragment.getAdapter().getSelectedItems().size()>0) {
                deleteExpenses();
            }else{
                expenseFragment.getAdapter().setSelecting(false);
                expenseFragment.getAdapter().notifyDataSetChanged();
                Toast.makeText(this, getString(R.string.success_msg_expense_delete), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the expense screen for an existing expense; its result returns to onActivityResult
     * under the edit request code.
     */
    public void editExpense(Expense expense, int nroSol) {
        DeviceUtil.vibrate(this);
        Application.trackAction("Click", "ViewExpense");
        Intent intent = new Intent(this, ExpenseActivity.class);
        intent.putExtra(Configurations.EXTRA_EXPENSE, expense);
        intent.putExtra(Configurations.EXTRA_NRO_SOL, nroSol);
        startActivityForResult(intent, Configurations.REQUEST_CODE_EDIT_EXPENSE);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    /**
     * Like editExpense but with no expense extra and the new-expense flag set, so the result
     * arrives under the new-expense request code.
     */
    public void newExpense(int nroSol) {
        DeviceUtil.vibrate(this);

        Application.trackAction("Click", "NewExpense");
        Intent intent = new Intent(this, ExpenseActivity.class);
        intent.putExtra(Configurations.EXTRA_NRO_SOL, nroSol);
        intent.putExtra(Configurations.EXTRA_IS_NEW_EXPENSE, true);
        startActivityForResult(intent, Configurations.REQUEST_CODE_NEW_EXPENSE);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    /**
     * Shows a non-cancelable progress dialog while GetItineraryTask runs with the id and the FORCE
     * argument.
     */
    private void recuperarSolicitacao(String id, boolean force) {
        showProgressDialog(getString(R.string.message_please_wait), getString(R.string.message_downloading_request), false);
        new GetItineraryTask(this, new ArgoTask.TaskCallback() {
            @Override
            public Void onTaskFinished(String result, Bundle resultBundle) {
                closeProgressDialog();
                // A non-null result string is an error: the dialog is already closed, an alert
                // shows the message in parentheses, and the screen stays as it was.
                if (result != null) {
                    AlertUtils.alert(DetalheSolicitacaoActivity.this, getString(R.string.message_itinerary_download_error ) + "(" + result + ")", "Ok", null);
                    return null;
                }

                solicitacao = (Solicitacao) resultBundle.getSerializable(Configurations.EXTRA_SOLICITACAO);
                if (DeviceUtil.isInternetAvailable(DetalheSolicitacaoActivity.this)) {
                    // Categories are prefetched with the login and request number only when the
                    // device reports internet; no callback is given.
                    new GetCategoriesTask(DetalheSolicitacaoActivity.this, null).execute(new String[]{new DataHelper(DetalheSolicitacaoActivity.this).getLogin(), String.valueOf(solicitacao.getNroSolic())});
                }
                // displayData changes views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        displayData();
                    }
                });

                return null;
            }

        }).execute(new String[]{id, "FORCE"});
    }

    private void displayData(){

        // Data shorter than two characters counts as missing, the same as a null request, so the
        // alert replaces the pager and indicator.
        if (solicitacao == null || solicitacao.getData() == null || solicitacao.getData().length() < 2) {
            alert.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        } else {
            alert.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            toolbar.setTitle("OS " + solicitacao.getNroSolic());

            JSONObject dadosSolicitacao = null;

            JSONArray aereos = new JSONArray();
            JSONArray rodoviarios = new JSONArray();
            JSONArray hoteis = new JSONArray();
            JSONArray locacoes = new JSONArray();
            JSONObject resumo = new JSONObject();

            ArrayList<Locator> locators = new ArrayList<Locator>();

            // Invalid JSON returns before any page is built, with the pager and indicator already
            // made visible.
            try {
                dadosSolicitacao = new JSONObject(solicitacao.getData());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }


            // Each category parser has its own try, so a malformed section drops only that
            // section's pages.
            parseResumo(dadosSolicitacao, resumo, locators);
            try {
                SolicitacaoParser.parseAereos(dadosSolicitacao, aereos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                SolicitacaoParser.parseRodoviarios(dadosSolicitacao, rodoviarios);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                SolicitacaoParser.parseHoteis(dadosSolicitacao, hoteis);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                SolicitacaoParser.parseLocacoes(dadosSolicitacao, locacoes);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int total = aereos.length() + hoteis.length() + locacoes.length() + rodoviarios.length();

            // One extra page for the summary and one for the expenses
            int totalCount = total + 2;
            // Example: two flight segments and one hotel give total 3 and five slots: summary,
            // Aéreo, Aéreo, Hotel, expenses.
            Fragment[] fragments = new Fragment[totalCount];
            String[] titles = new String[totalCount];

            int index = 0;

            AprovacaoResumoFragment fragment = new AprovacaoResumoFragment();

            fragment.setViewData(resumo, locators, null, new ArrayList<>());

            fragments[index] = fragment;
            titles[index] = getString(R.string.label_resume);
            index++;

            this.resumo = resumo;


            // index advances only after a page is stored, so a segment whose fragment fails is
            // skipped and later pages move up. Page order is flights, bus trips, hotels, then
            // rentals, and each page logs its own Amplitude event.
            for (int i = 0; i < aereos.length(); i++) {
                try {
                    Amplitude.getInstance().logEvent("itinerario_aereo_mobile");
                    AereoFragment frag = new AereoFragment();
                    frag.setViewData(aereos.getJSONObject(i));
                    // Only flight and hotel pages turn on showPrevisao.
                    frag.showPrevisao(true);
                    fragments[index] = frag;
                    titles[index] = "Aéreo";
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < rodoviarios.length(); i++) {
                try {
                    Amplitude.getInstance().logEvent("itinerario_rodoviario_mobile");
                    RodoviarioFragment frag = new RodoviarioFragment();
                    frag.setViewData(rodoviarios.getJSONObject(i));
                    fragments[index] = frag;
                    titles[index] = "Rodoviário";
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < hoteis.length(); i++) {
                try {
                    Amplitude.getInstance().logEvent("itinerario_hospedagem_mobile");
                    HotelFragment frag = new HotelFragment();
                    frag.setViewData(hoteis.getJSONObject(i));
                    frag.showPrevisao(true);
                    fragments[index] = frag;
                    titles[index] = "Hotel";
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            for (int i = 0; i < locacoes.length(); i++) {
                try {
                    Amplitude.getInstance().logEvent("itinerario_locacao_mobile");
                    LocacaoFragment frag = new LocacaoFragment();
                    frag.setViewData(locacoes.getJSONObject(i));
                    fragments[index] = frag;
                    titles[index] = "Locação";
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            try{

                // The expenses page takes the slot after the last itinerary page. If NroSolic is
                // missing, expenseFragment is not created and that slot stays empty.
                int nroSol = dadosSolicitacao.getInt("NroSolic");
                expenseFragment = new ListOSExpensesFragment();
                expenseFragment.setNroSol(nroSol);
                expenseFragment.setData(dadosSolicitacao);
                fragments[index] = expenseFragment;
                titles[index] = getString(R.string.screen_label_expenses);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (totalCount > 0) {

                // The adapter gets the arrays as built, and the indicator follows the pager's
                // pages.
                pagerAdapter = new FragmentTitledAdapter(getSupportFragmentManager(), fragments, titles);
                viewPager.setAdapter(pagerAdapter);
                indicator.setViewPager(viewPager);
            }


        }
    }

    /**
     * Fills resumo and locators from the raw request. All of it sits in one try, so the first
     * missing required key stops parsing there, and the keys and locators added before it remain.
     */
    private void parseResumo(JSONObject dadosSolicitacao, JSONObject resumo, ArrayList<Locator> locators) {
        try {
            resumo.put("SolicitacaoId", dadosSolicitacao.getString("SolicitacaoId"));
            resumo.put("NroSolic", dadosSolicitacao.getInt("NroSolic"));
            resumo.put("MotivoViagem", dadosSolicitacao.getString("MotivoViagem"));
            resumo.put("DataIniViagem", dadosSolicitacao.getString("DataSolicitacao"));
            resumo.put("Agencia", dadosSolicitacao.getString("Agencia"));
            resumo.put("Viajante", dadosSolicitacao.getJSONObject("Viajante").getString("NomeCompleto"));
            // QtdDespesas is set only when SolReembolso is an array; otherwise the key is absent.
            if (dadosSolicitacao.has("SolReembolso") && dadosSolicitacao.get("SolReembolso") instanceof JSONArray)
                resumo.put("QtdDespesas", dadosSolicitacao.getJSONArray("SolReembolso").length());
            // Cost centre: more than one split gives Rateado, none gives Não informado, and
            // exactly one gives code - description. A null or missing SolRateio leaves the key
            // unset.
            if (dadosSolicitacao.has("SolRateio") && !dadosSolicitacao.isNull("SolRateio")) {
                JSONArray rateios = dadosSolicitacao.getJSONArray("SolRateio");
                if (rateios.length() > 1) {
                    resumo.put("CentroDeCusto", "Rateado");
                } else if (rateios.length() == 0) {
                    resumo.put("CentroDeCusto", "Não informado");
                } else {
                    resumo.put("CentroDeCusto", rateios.getJSONObject(0).getString("CodCentroCusto") + " - " + rateios.getJSONObject(0).getString("DescCentroCusto"));
                }
            }

            // Each requested flight becomes a locator of type 0. Its justification comes from the
            // quoted flight with the same Id, the last match winning, and stays empty when no
            // match has JustificativasTrecho.
            if (dadosSolicitacao.has("SolAereaSolicitado")) {
                JSONArray aereas = dadosSolicitacao.getJSONArray("SolAereaSolicitado");
                for (int i = 0; i < aereas.length(); i++) {
                    String justification = "";
                    if (dadosSolicitacao.has("SolAereaCotado")) {
                        JSONArray aereasCotadas = dadosSolicitacao.getJSONArray("SolAereaCotado");
                        for (int j = 0; j < aereasCotadas.length(); j++) {
                            if (aereasCotadas.getJSONObject(j).getInt("Id") == aereas.getJSONObject(i).getInt("Id")) {
                                if (aereasCotadas.getJSONObject(j).has("JustificativasTrecho"))
                                    justification = SolicitacaoParser.getJustificativasTrecho(aereasCotadas.getJSONObject(j).getJSONArray("JustificativasTrecho"));
                            }
                        }
                    }
                    locators.add(new LocatorMerito(getString(R.string.label_flight), 0, justification, FormatterUtil.formatDate(DateUtils.parseDate(aereas.getJSONObject(i).getString("Data")).getTimeInMillis()), aereas.getJSONObject(i).getString("OrigemDescricao") + " - " + aereas.getJSONObject(i).getString("DestinoDescricao")));
                }
            }

            // Hotels (type 1), rentals (2), bus trips (3), services (4) and advances (5) follow
            // the same shape: label, type, observation, a formatted date or date range, and a
            // place or amount. optString gives an empty observation when the key is missing.
            if (dadosSolicitacao.has("SolHospedagemSolicitado")) {
                JSONArray hoteis = dadosSolicitacao.getJSONArray("SolHospedagemSolicitado");
                for (int i = 0; i < hoteis.length(); i++) {
                    locators.add(new LocatorMerito(getString(R.string.label_hotel), 1, hoteis.getJSONObject(i).optString("Observacao"), FormatterUtil.formatDate(DateUtils.parseDate(hoteis.getJSONObject(i).getString("DataEntrada")).getTimeInMillis()) + " - " + FormatterUtil.formatDate(DateUtils.parseDate(hoteis.getJSONObject(i).getString("DataSaida")).getTimeInMillis()), hoteis.getJSONObject(i).getString("Hotel") + " - " + hoteis.getJSONObject(i).getString("Cidade")));
                }
            }

            if (dadosSolicitacao.has("SolLocacaoSolicitado")) {
                JSONArray carros = dadosSolicitacao.getJSONArray("SolLocacaoSolicitado");
                for (int i = 0; i < carros.length(); i++) {
                    locators.add(new LocatorMerito(getString(R.string.label_rent), 2, carros.getJSONObject(i).optString("Observacao"), FormatterUtil.formatDate(DateUtils.parseDate(carros.getJSONObject(i).getString("DataRetirada")).getTimeInMillis()) + " - " + FormatterUtil.formatDate(DateUtils.parseDate(carros.getJSONObject(i).getString("DataDevolucao")).getTimeInMillis()), carros.getJSONObject(i).getString("LocalRetirada")));
                }
            }

            if (dadosSolicitacao.has("SolRodoviarioSolicitado")) {
                JSONArray onibus = dadosSolicitacao.getJSONArray("SolRodoviarioSolicitado");
                for (int i = 0; i < onibus.length(); i++) {
                    locators.add(new LocatorMerito(getString(R.string.label_bus), 3, onibus.getJSONObject(i).optString("Observacao"), FormatterUtil.formatDate(DateUtils.parseDate(onibus.getJSONObject(i).getString("DataTrecho")).getTimeInMillis()), onibus.getJSONObject(i).getString("CidadeOrigem") + " - " + onibus.getJSONObject(i).getString("CidadeDestino")));
                }
            }

            if (dadosSolicitacao.has("SolServicoSolicitado")) {
                JSONArray servicos = dadosSolicitacao.getJSONArray("SolServicoSolicitado");
                for (int i = 0; i < servicos.length(); i++) {
                    String observation = "";
                    // Observacao is optional and defaults to an empty string, as for the other
                    // categories.
                    if (servicos.getJSONObject(i).has("Observacao")) {
                        observation = servicos.getJSONObject(i).getString("Observacao");
                    }
                    locators.add(new LocatorMerito(getString(R.string.label_service), 4, observation, FormatterUtil.formatDate(DateUtils.parseDate(servicos.getJSONObject(i).getString("Data")).getTimeInMillis()), servicos.getJSONObject(i).getString("Servico")));
                }
            }

            if (dadosSolicitacao.has("SolAdiantamento")) {
                JSONArray adiantamento = dadosSolicitacao.getJSONArray("SolAdiantamento");
                for (int i = 0; i < adiantamento.length(); i++) {
                    // The advance label adds the expense name, and the last field is the currency
                    // code followed by the formatted amount.
                    locators.add(new LocatorMerito(getString(R.string.label_advance) + " - " + adiantamento.getJSONObject(i).getString("Despesa"), 5, adiantamento.getJSONObject(i).optString("Observacao"), FormatterUtil.formatDate(DateUtils.parseDate(adiantamento.getJSONObject(i).getString("DataInclusao")).getTimeInMillis()), adiantamento.getJSONObject(i).getString("Moeda") + " " + FormatterUtil.formatCurrency(adiantamento.getJSONObject(i).getDouble("Valor"))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens the segments of every quoted ticket into aereos. The first pass maps each
     * TrechoIdPai to the DestinoCidade of a segment that points to it. The second pass copies the
     * ticket number onto each segment and sets DestinoFinal from that map. Example: segments B and
     * C both have parent X, with destinations Rio then Recife; X maps to Recife, so both get
     * DestinoFinal Recife.
     */
    private void parseAereos(JSONObject dadosSolicitacao, JSONArray aereos) throws JSONException {
        if (dadosSolicitacao == null || aereos == null || !dadosSolicitacao.has("SolAereaCotado"))
            return;

        JSONArray array = dadosSolicitacao.getJSONArray("SolAereaCotado");
        int arraySize = array.length();
        for (int i = 0; i < arraySize; i++) {
            JSONObject bilhete = array.getJSONObject(i);
            HashMap<String, String> nomesTrechos = new HashMap<String, String>();

            int trechosSize = bilhete.getJSONArray("AereaCotadoTrecho").length();

            for (int j = 0; j < trechosSize; j++) {
                JSONObject trecho = bilhete.getJSONArray("AereaCotadoTrecho").getJSONObject(j);
                if (!trecho.has("TrechoIdPai") || trecho.getString("TrechoIdPai").equals("")) continue;
                nomesTrechos.put(trecho.getString("TrechoIdPai"), trecho.getString("DestinoCidade"));
            }

            for (int j = 0; j < trechosSize; j++) {
                JSONObject trecho = bilhete.getJSONArray("AereaCotadoTrecho").getJSONObject(j);
                if (bilhete.has("Bilhete"))
                    trecho.put("Bilhete", bilhete.getString("Bilhete"));
                if (trecho.has("TrechoIdPai") && !trecho.getString("TrechoIdPai").equals(""))
                    trecho.put("DestinoFinal", nomesTrechos.get(trecho.getString("TrechoIdPai")));
                aereos.put(trecho);
            }
        }
    }

    /**
     * Copies each quoted bus entry into rodoviarios unchanged.
     */
    private void parseRodoviarios(JSONObject dadosSolicitacao, JSONArray rodoviarios) throws JSONException {
        if (dadosSolicitacao == null || rodoviarios == null || !dadosSolicitacao.has("SolRodoviarioCotado"))
            return;

        JSONArray array = dadosSolicitacao.getJSONArray("SolRodoviarioCotado");
        int arraySize = array.length();
        for (int i = 0; i < arraySize; i++) {
            rodoviarios.put(array.getJSONObject(i));
        }
    }

    /**
     * Joins quoted hotels to requested ones by Id, adding check-in and check-out dates and a
     * static-map string. A quoted hotel with no requested match is left out, and one that matches
     * several requested entries is added once per match. SolHospedagemSolicitado must exist
     * whenever quoted hotels do, or getJSONArray throws.
     */
    private void parseHoteis(JSONObject dadosSolicitacao, JSONArray hoteis) throws JSONException {
        if (dadosSolicitacao == null || hoteis == null || !dadosSolicitacao.has("SolHospedagemCotado"))
            return;

        JSONArray solCotados = dadosSolicitacao.getJSONArray("SolHospedagemCotado");
        JSONArray solicitados = dadosSolicitacao.getJSONArray("SolHospedagemSolicitado");
        int solicitadosSize = solicitados.length();
        int solCotadosSize = solCotados.length();
        for (int i = 0; i < solCotadosSize; i++) {
            JSONObject hotel = solCotados.getJSONObject(i);

            for (int j = 0; j < solicitadosSize; j++) {
                if (solicitados.getJSONObject(j).getInt("Id") == hotel.getInt("Id")) {
                    hotel.put("Checkin", solicitados.getJSONObject(j).getString("DataEntrada"));
                    hotel.put("Checkout", solicitados.getJSONObject(j).getString("DataSaida"));
                    // getHotelMap downloads an image, once for each matched hotel.
                    hotel.put("StaticMap", getHotelMap(hotel));
                    hoteis.put(hotel);
                }
            }

        }
    }

    /**
     * Pairs quoted and requested rentals by position, not by Id: quoted entry i takes its dates
     * and places from requested entry i. The requested array therefore needs at least as many
     * entries, or getJSONObject throws.
     */
    private void parseLocacoes(JSONObject dadosSolicitacao, JSONArray locacoes) throws JSONException {
        if (dadosSolicitacao == null || locacoes == null || !dadosSolicitacao.has("SolLocacaoCotado"))
            return;

        JSONArray array = dadosSolicitacao.getJSONArray("SolLocacaoCotado");
        JSONArray locacaoSolicitado = dadosSolicitacao.getJSONArray("SolLocacaoSolicitado");
        int arraySize = array.length();
        for (int i = 0; i < arraySize; i++) {
            JSONObject locacao = array.getJSONObject(i);
            locacao.put("DataDevolucao", locacaoSolicitado.getJSONObject(i).getString("DataDevolucao"));
            locacao.put("LocalDevolucao", locacaoSolicitado.getJSONObject(i).getString("LocalDevolucao"));
            locacao.put("DataRetirada", locacaoSolicitado.getJSONObject(i).getString("DataRetirada"));
            locacao.put("LocalRetirada", locacaoSolicitado.getJSONObject(i).getString("LocalRetirada"));
            locacoes.put(locacao);
        }
    }


    /**
     * Returns null without HotelDados. Returns an empty string when a coordinate is missing or has
     * three characters or fewer, or when the image cannot be fetched or decoded. Otherwise returns
     * the string BitmapsUtil makes from the downloaded map image.
     */
    private String getHotelMap(JSONObject hotel) throws JSONException {
        if (!hotel.has("HotelDados"))
            return null;

        String latitude = null;
        String langitude = null;

        if (hotel.getJSONObject("HotelDados").has("Latitude"))
            latitude = hotel.getJSONObject("HotelDados").getString("Latitude");

        if (hotel.getJSONObject("HotelDados").has("Langitude"))
            langitude = hotel.getJSONObject("HotelDados").getString("Langitude");

        if (latitude != null && latitude.length() > 3 && langitude != null && langitude.length() > 3) {
            // The request centres a 300x200 roadmap at zoom 15 on the coordinates and places a red
            // marker at the same point.
            String imageRemotePath = "http://maps.googleapis.com/maps/api/staticmap?format=png8&center=" + latitude + "," + langitude +
                    "&zoom=15&size=300x200&maptype=roadmap&sensor=false&markers=color:red%7C" + latitude + "," + langitude;
            try {
                URL url = new URL(imageRemotePath);
                // The content is read through FirebasePerfUrlConnection, so Firebase Performance
                // also measures the fetch; the read blocks the calling thread.
                InputStream content = (InputStream) FirebasePerfUrlConnection.getContent(url);
                Bitmap imagem = BitmapFactory.decodeStream(content);
                if (imagem == null)
                    return "";
                else
                    return BitmapsUtil.convertBitmapToString(imagem);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
