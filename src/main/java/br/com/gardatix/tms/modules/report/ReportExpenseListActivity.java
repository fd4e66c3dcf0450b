/*
 * Shows the expenses of one report in a list with totals per currency, and switches between a view
 * mode and an edit mode. Opening with an expense list extra starts a new report in edit mode.
 * Without that extra, the report's saved expenses are loaded through ReportManager. The activity
 * and the adapter share the expenses list. Menu visibility, the adapter's delete listener and
 * isEditing are toggled together whenever the mode changes. Adding expenses goes through a
 * selection screen whose result is appended in onActivityResult. Sending generates a PDF named by
 * the report guid and shares it through FileProvider once a valid e-mail is stored.
 */
package br.com.gardatix.tms.modules.report;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ExpenseAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ExpenseAdapterDeleteListener;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.ReportManager;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.modules.listselect.ExpenseSelectActivity;
import br.com.gardatix.tms.utils.EmailsUtil;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.widgets.Dialog;
import br.com.gardatix.tms.widgets.Loader;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportExpenseListActivity extends Activity implements View.OnClickListener,
        ExpenseAdapterListener, ExpenseAdapterDeleteListener {
    /**
     * These view fields are package-private so the binder class in this package can assign them
     * during ButterKnife.bind in onCreate.
     */
    Toolbar toolbar;
    TextView textViewStartDate;
    TextView textViewEndDate;
    TextView textViewName;
    TextView textViewTotals;
    RecyclerView recyclerView;
    /**
     * This is the same list instance that is given to ExpenseAdapter in onCreate, so changes made
     * here appear after a notify call. getReportData swaps in a new list and passes it on with
     * setItems.
     */
    private ArrayList<Expense> expenses;
    private ExpenseAdapter expenseAdapter;
    private ExpenseManager expenseManager;
    private ReportManager reportManager;
    private Loader loader;
    private Report report;
    /**
     * Captured in onCreateOptionsMenu. The mode switches later change item visibility through it
     * and expect it to be set by then.
     */
    private Menu menu;
    /**
     * True only when the activity was opened with an expense list. It is never reset afterwards.
     */
    private boolean isNewReport;
    /**
     * Set by the edit action on an existing report. It is cleared by back or by a successful save.
     */
    private boolean isEditing;
    /**
     * Path of the report PDF, built from the storage folder, the report guid and ".pdf".
     * sendReport rebuilds it before sharing.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_expense_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            DataHelper dataHelper = new DataHelper(this);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataHelper.getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The up arrow goes through onBackPressed, so in edit mode it leaves edit mode instead
            // of closing the screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        expenseManager = new ExpenseManager();
        reportManager = new ReportManager();
        loader = new Loader(this);

        Amplitude.getInstance().logEvent("relatorio_mobile");


        // With no report extra, report stays null, and sendReport returns without doing anything.
        if (getIntent().hasExtra(Configurations.EXTRA_REPORT)) {
            report = (Report) getIntent().getExtras().get(Configurations.EXTRA_REPORT);
            textViewName.setText(report.getName());
            textViewStartDate.setText(FormatterUtil.formatDate(report.getStartdate()));
            textViewEndDate.setText(FormatterUtil.formatDate(report.getEnddate()));
            file = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + report.getGuid() + ".pdf");
        }

        // A new report keeps the passed expenses and starts editable. Otherwise the list starts
        // empty, and the getReportData callback replaces it.
        if (getIntent().hasExtra(Configurations.EXTRA_EXPENSE_LIST)) {
            Application.trackScreen("ReportEdit");
            isNewReport = true;
            expenses = (ArrayList<Expense>) getIntent().getExtras().get(Configurations.EXTRA_EXPENSE_LIST);
        } else {
            Application.trackScreen("ReportView");
            expenses = new ArrayList<>();
            getReportData();
        }

        expenseAdapter = new ExpenseAdapter(expenses, this);
        expenseAdapter.setCanSelect(false);

        // Deleting rows is only possible while the adapter has a delete listener, so a new report
        // gets one from the start.
        if (isNewReport) {
            expenseAdapter.setExpenseAdapterDeleteListener(this);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(expenseAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_expense_list, menu);
        this.menu = menu;

        // View mode shows email and edit, while edit mode shows save and add. The same four-item
        // toggle is repeated in the edit action, in onBackPressed and after a save.
        if (isNewReport) {
            menu.findItem(R.id.action_email).setVisible(false);
            this.menu.findItem(R.id.action_edit).setVisible(false);
        } else {
            menu.findItem(R.id.action_save).setVisible(false);
            this.menu.findItem(R.id.action_add).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Email, add and save return true. Edit breaks out and reaches the final return false.
        switch (item.getItemId()) {
            case R.id.action_email:

                Amplitude.getInstance().logEvent("mail_relatorio_mobile");

                Application.trackAction("Click", "SendReport");
                sendReport();
                return true;
            case R.id.action_add:

                Application.trackAction("Click", "AddExpenses");

                Amplitude.getInstance().logEvent("add_despesas_relatorio_mobile");


                addExpenses();
                return true;
            case R.id.action_save:
                Application.trackAction("Click", "SaveReport");

                Amplitude.getInstance().logEvent("salvar_relatorio_mobile");

                saveReport();
                return true;
            case R.id.action_edit:
                Application.trackScreen("ReportEdit");
                Application.trackAction("Click", "EditReport");

                isEditing = true;
                menu.findItem(R.id.action_email).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_save).setVisible(true);
                menu.findItem(R.id.action_add).setVisible(true);

                Amplitude.getInstance().logEvent("editar_relatorio_mobile");

                // Setting the listener and notifying rebinds every row, so existing rows pick up
                // the delete listener.
                expenseAdapter.setExpenseAdapterDeleteListener(this);
                expenseAdapter.notifyDataSetChanged();
                break;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so expenses appended there are already counted
        // when the totals are recomputed here.
        toolbar.setTitle(getString(R.string.screen_label_report));
        updateTotals();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the selection screen is handled. The selected items are
        // appended after the current ones. Expenses already in the report were filtered out in
        // addExpenses before the screen opened.
        if (resultCode == RESULT_OK) {
            // 1005: expense selection request
            if (requestCode == Configurations.REQUEST_CODE_SELECT_LIST_ITEM) {
                ArrayList<Expense> selectedExpenses = (ArrayList<Expense>)
                        data.getExtras().get(Configurations.EXTRA_SELECTED_ITEMS);

                if (selectedExpenses != null && selectedExpenses.size() > 0) {
                    expenses.addAll(selectedExpenses);
                    expenseAdapter.notifyDataSetChanged();

                    // Scroll to end of list
                    if (expenses.size() > 0) {
                        // Example: 3 existing rows plus 2 selected gives 5 rows, so the list
                        // scrolls to position 4.
                        recyclerView.scrollToPosition(expenses.size() - 1);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving edit mode reloads the saved data, which discards unsaved additions and removals.
        // It also drops the delete listener and restores the view-mode menu. A new report never
        // sets isEditing, so back closes it without saving.
        if (isEditing) {
            getReportData();

            expenseAdapter.setExpenseAdapterDeleteListener(null);
            menu.findItem(R.id.action_email).setVisible(true);
            menu.findItem(R.id.action_edit).setVisible(true);
            menu.findItem(R.id.action_save).setVisible(false);
            menu.findItem(R.id.action_add).setVisible(false);

            isEditing = false;
        } else {
            // The caller always receives RESULT_OK when the screen closes this way.
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation is applied on every path that finishes this activity, including
        // back.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    @Override
    public void onClick(View v) {
        // Any click routed to this listener saves the report.
        saveReport();
    }

    /**
     * Loads the report's expenses asynchronously. The callback ignores the status, takes the list
     * from EXTRA_ITEMS, hands it to the adapter and refreshes the totals.
     */
    private void getReportData() {
        reportManager.getReportData(report, this, new Manager.Callback() {
            @Override
            public void onComplete(int status, Bundle data) {
                expenses = (ArrayList<Expense>) data.get(Configurations.EXTRA_ITEMS);
                expenseAdapter.setItems(expenses);
                updateTotals();
            }
        });
    }

    private void saveReport() {
        // Persists the current expenses for the report. A status of RESULT_FIRST_USER means
        // failure and shows an error toast. Any other status switches back to view mode and
        // disables deleting.
        reportManager.saveReportData(report, expenses, this, new Manager.Callback() {
            @Override
            public void onComplete(int status, Bundle data) {
                if (status == RESULT_FIRST_USER) {
                    loader.show(false, null);

                    Toast.makeText(ReportExpenseListActivity.this, getString
                            (R.string.error_msg_report_file_create_fail), Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(ReportExpenseListActivity.this, getString
                            (R.string.success_msg_report_save), Toast.LENGTH_SHORT).show();

                    menu.findItem(R.id.action_email).setVisible(true);
                    menu.findItem(R.id.action_edit).setVisible(true);
                    menu.findItem(R.id.action_save).setVisible(false);
                    menu.findItem(R.id.action_add).setVisible(false);

                    expenseAdapter.setExpenseAdapterDeleteListener(null);
                    expenseAdapter.notifyDataSetChanged();
                    isEditing = false;

                    updateTotals();

                    Application.trackScreen("ReportView");
                }

            }
        });
    }

    /**
     * Sending needs a report and a valid stored e-mail. With both, it shows the loader while the
     * PDF is generated, then shares the file only if it exists and is readable.
     */
    private void sendReport() {
        if (report == null)
            return;

        DataHelper dataHelper = new DataHelper(this);
        String email = dataHelper.getEmail();

        if (EmailsUtil.validate(email)) {
            loader.show(true, getString(R.string.message_file_generating));

            reportManager.generateReportPdf(report, this, new Manager.Callback() {
                @Override
                public void onComplete(int status, Bundle data) {
                    loader.show(false, null);

                    if (status == RESULT_FIRST_USER) {
                        Toast.makeText(ReportExpenseListActivity.this, getString
                                (R.string.error_msg_report_file_create_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        // The file is looked up again at the guid-based path after generation. Any
                        // failure to find or read it ends in the same error toast.
                        file = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + report.getGuid() + ".pdf");

                        if (file.exists() && file.canRead()) {
                            sendReportEmail();
                        } else {
                            Toast.makeText(ReportExpenseListActivity.this, getString
                                    (R.string.error_msg_report_file_create_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // Without a valid stored e-mail, a dialog asks for one. Only a valid entry is saved.
            new Dialog(this)
                    .setTitle(getString(R.string.label_report_send))
                    .setMessage(getString(R.string.error_msg_report_send_email_request))
                    .setInputTextHint("(e-mail)")
                    .enableEditText(true)
                    .setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .setPositive(getString(R.string.label_send), new br.com.gardatix.tms.widgets.Dialog.Callback() {
                        @Override
                        public void onClick(br.com.gardatix.tms.widgets.Dialog dialog) {
                            String email = dialog.getInputText();

                            if (EmailsUtil.validate(email)) {
                                new DataHelper(ReportExpenseListActivity.this).setEmail(email);
                            } else {
                                Toast.makeText(ReportExpenseListActivity.this,
                                        getString(R.string.error_msg_email_invalid), Toast.LENGTH_SHORT).show();
                            }

                            // sendReport runs again in both cases. For example, an invalid entry
                            // shows a toast, the check still fails, and the dialog reappears.
                            sendReport();
                        }
                    })
                    .setNeutral(getString(R.string.label_cancel), null)
                    .show(true);
        }
    }

    /**
     * The position is read before removing the expense, because after removal indexOf would return
     * -1. The wrong value would then be passed to notifyItemRemoved.
     */
    @Override
    public void onDeleteExpense(Expense expense) {
        // Atualiza items
        expenseAdapter.notifyItemRemoved(expenseAdapter.getItems().indexOf(expense));
        expenses.remove(expense);

        Application.trackAction("Click", "RemoveExpense");
    }

    /**
     * Nothing happens here, because selection is turned off on the adapter in onCreate.
     */
    @Override
    public void onSelectingExpenses(boolean isSelecting, boolean isSelectedAll) {
    }

    /**
     * Loads the logged-in user's local expenses and offers those not yet in the report on a
     * multi-select screen. The chosen items come back in onActivityResult under
     * REQUEST_CODE_SELECT_LIST_ITEM. A failure status returns silently.
     */
    private void addExpenses() {
        DataHelper dataHelper = new DataHelper(this);
        String user = dataHelper.getLogin();

        expenseManager.getLocalExpenses(user, this, new Manager.Callback() {
            @Override
            public void onComplete(int status, Bundle data) {
                if (status == RESULT_FIRST_USER)
                    return;

                ArrayList<Expense> expensesList = (ArrayList<Expense>) data.get(Configurations.EXTRA_ITEMS);

                // An empty result is checked before the filtering step, so it only covers the case
                // where the user has no local expenses at all.
                if (expensesList == null || expensesList.size() == 0) {
                    Toast.makeText(ReportExpenseListActivity.this, getString
                                    (R.string.error_msg_expense_not_found),
                            Toast.LENGTH_SHORT).show();

                    return;
                }

                // Remove items que já estão no relatório
                for (Expense expense : expenses) {
                    if (expensesList.contains(expense)) {
                        expensesList.remove(expense);
                    }
                }


                Intent intent = new Intent(ReportExpenseListActivity.this, ExpenseSelectActivity.class);
                intent.putExtra(Configurations.EXTRA_IS_MULTIPLE_SELECT, true);
                intent.putExtra(Configurations.EXTRA_ITEMS, expensesList);

                startActivityForResult(intent, Configurations.REQUEST_CODE_SELECT_LIST_ITEM);
                overridePendingTransition(R.anim.bottom_up_in, R.anim.stay_stopped);
            }
        });
    }

    private void sendReportEmail() {
        // Installs an empty VM policy, which turns off any StrictMode VM checks for the process
        // from here on.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intentEmail = new Intent(Intent.ACTION_SEND);
        intentEmail.setType("text/plain");
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_email_subject));

        Intent shareIntent = Intent.createChooser(intentEmail, getString(R.string.label_send));
        // The content URI uses the authority made of the package name plus ".fileprovider" for the
        // report file. The file must lie in a path that this provider exposes.
        Uri reportUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", file);

        // Read and write access to the URI is granted to each package that the query returns for
        // the chooser intent.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, reportUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intentEmail.putExtra(Intent.EXTRA_STREAM, reportUri);
        startActivity(shareIntent);
    }

    /**
     * Hides the totals view when there are no expenses. Otherwise it sums values per currency,
     * skipping null entries.
     */
    private void updateTotals() {
        if (expenses == null || expenses.size() == 0) {
            textViewTotals.setVisibility(View.GONE);
            return;
        }

        HashMap<String, Double> mapTotals = new HashMap<>();

        for (Expense expense : this.expenses) {
            if (expense == null) {
                continue;
            }

            if (mapTotals.containsKey(expense.getCurrency())) {
                // Example: BRL 10, USD 5 and BRL 2.5 produce the entries BRL 12.5 and USD 5.
                mapTotals.put(expense.getCurrency(), mapTotals.get(expense.getCurrency()) + expense.getValue());
            } else {
                mapTotals.put(expense.getCurrency(), expense.getValue());
            }
        }

        int i = 0;
        StringBuilder text = new StringBuilder();

        // The result has one line per currency, in the form of the code followed by the formatted
        // amount. The counter adds a newline after every entry except the last. HashMap iteration
        // order is not fixed, so the order of the lines can vary.
        for (Map.Entry<String, Double> entry : mapTotals.entrySet()) {
            i++;
            text.append(entry.getKey() + " " + FormatterUtil.formatCurrency(entry.getValue()));

            if (i < mapTotals.size()) {
                text.append("\n");
            }
        }

        textViewTotals.setText(text.toString());
        textViewTotals.setVisibility(View.VISIBLE);
    }
}
