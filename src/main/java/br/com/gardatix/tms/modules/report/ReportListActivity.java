/*
 * Shows the user's reports in a list where a report can be opened, a new one created through the
 * floating button, or several selected by long press and deleted after confirmation. ReportManager
 * loads the list asynchronously into the reports field and the adapter. The adapter reports
 * selection changes through onSelectingReport, which switches the toolbar, the delete menu item
 * and the button between the agency colour and a graphite selecting look. The floating button adds
 * a report when isSelecting is false and deletes when it is true. Deletion sends one selected
 * report at a time, starting each next request from the previous callback.
 */
package br.com.gardatix.tms.modules.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ReportListAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ReportAdapterListener;
import br.com.gardatix.tms.interfaces.ReportItemClickListener;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.ReportManager;
import br.com.gardatix.tms.models.Report;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class ReportListActivity extends Activity implements ReportItemClickListener, ReportAdapterListener, View.OnClickListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    FloatingActionButton fab;

    /**
     * Replaced wholesale on each load and handed to the adapter through setItems; it becomes null
     * when a load returns no items.
     */
    private ArrayList<Report> reports;
    private ReportListAdapter adapter;
    private ReportManager reportManager;

    /**
     * Mirrors the adapter's selection mode; it decides what the floating button does and stops the
     * colour switch from repeating.
     */
    private boolean isSelecting;
    /**
     * Kept from onCreateOptionsMenu so setSelectingColor can toggle the delete item; it is null
     * until the menu has been created.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reports_list);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Habilitar o botão voltar no toolbar
        if (getSupportActionBar() != null) {
            // The agency colour string is parsed by Color.parseColor, which throws
            // IllegalArgumentException for a value it cannot parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Coloca uma ação ao clicar no botão voltar do toolbar
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        Amplitude.getInstance().logEvent("relatorio_mobile");

        reportManager = new ReportManager();

        reports = new ArrayList<>();
        // The adapter starts with an empty list, which updateReportsList fills once the manager
        // answers.
        adapter = new ReportListAdapter(reports, this);
        // Enables long-press selection; the adapter then reports mode changes through
        // onSelectingReport.
        adapter.setCanSelect(true);
        adapter.setReportAdapterListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        fab.setOnClickListener(this);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(new DataHelper(this).getCorAgencia())));

        updateReportsList();

        Application.trackScreen("ReportList");
    }

    @Override
    protected void onResume() {
        super.onResume();

        toolbar.setTitle(getString(R.string.screen_label_reports));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_list, menu);
        this.menu = menu;
        // Delete stays hidden until selection mode starts.
        menu.findItem(R.id.action_delete).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_delete:
                Application.trackAction("Click", "DeleteReport");
                showDeleteReportsDialog();
                return true;
            default:
                // Any other item returns false, so the framework keeps looking for a handler.
                return false;
        }
    }

    @Override
    public void onClickReportListItem(int position) {
        Application.trackAction("Click", "ViewReport");
        Intent intent = new Intent(this, ReportExpenseListActivity.class);
        // Position indexes the adapter's current items, so it matches what is on screen even after
        // deletions.
        intent.putExtra(Configurations.EXTRA_REPORT, adapter.getItems().get(position));
        startActivityForResult(intent, Configurations.REQUEST_CODE_EDIT_REPORT);
        overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
    }

    private void updateReportsList() {
        // The call is asynchronous; the callback replaces reports with the bundle's EXTRA_ITEMS
        // list, and when that list is absent the adapter keeps the items it already shows.
        reportManager.getReportList(this, new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle dataBundle) {
                reports = (ArrayList<Report>) dataBundle.get(Configurations.EXTRA_ITEMS);
                if (reports != null) {
                    adapter.setItems(reports);
                }
            }
        });
    }

    @Override
    public void onSelectingReport(boolean selecting) {
        // Repeated notifications with the same state are ignored, so colours change and tracking
        // fires only on real transitions.
        if (isSelecting == selecting) {
            return;
        }

        isSelecting = selecting;
        setSelectingColor(selecting);

        if (selecting) {
            Application.trackAction("LongClick", "SelectReports");
        }
    }

    /**
     * Requires the action bar and the menu from onCreateOptionsMenu to exist; selecting swaps to
     * graphite with a delete icon, and deselecting restores the agency colour with an add icon.
     */
    public void setSelectingColor(boolean selecting) {
        if (selecting) {
            getSupportActionBar().setBackgroundDrawable((new ColorDrawable(getResources().getColor(R.color.grafite))));
            menu.findItem(R.id.action_delete).setVisible(true);
            fab.setBackgroundTintList(getResources().getColorStateList(R.color.grafite));
            fab.setImageResource(R.drawable.ic_delete_white_36dp);
        } else {
            getSupportActionBar().setBackgroundDrawable((new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia()))));
            menu.findItem(R.id.action_delete).setVisible(false);
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(new DataHelper(this).getCorAgencia())));
            fab.setImageResource(R.drawable.ic_add_white_36dp);
        }
    }

    @Override
    public void onClick(View v) {
        // The same button deletes in selection mode and creates a report otherwise.
        if (isSelecting) {
            Application.trackAction("Click", "DeleteReport");
            Amplitude.getInstance().logEvent("delete_relatorio_mobile");
            showDeleteReportsDialog();
        } else {
            Application.trackAction("Click", "NewReport");
            startActivityForResult(new Intent(ReportListActivity.this, ReportActivity.class), Configurations.REQUEST_CODE_CREATE_REPORT);
            overridePendingTransition(R.anim.right_left_in, R.anim.right_left_out);
            Amplitude.getInstance().logEvent("novo_relatorio_mobile");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a create result with RESULT_OK triggers a reload, so a cancelled creation leaves
        // the list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Configurations.REQUEST_CODE_CREATE_REPORT:
                    updateReportsList();
                    break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so closing uses the left-to-right animation, the reverse of the
        // one used when this screen opens others.
        overridePendingTransition(R.anim.left_right_in, R.anim.left_right_out);
    }

    public void showDeleteReportsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_msg_expenses_delete))
                .create();

        // A null listener makes Cancel simply dismiss the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.label_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteReports();
            }
        });

        alertDialog.show();
    }

    private void deleteReports() {
        // A null or empty selection sends nothing.
        if (adapter.getSelectedItems() != null && adapter.getSelectedItems().size() > 0) {
            // Only the first selected report is sent; handleDeletedReport starts the request for
            // the next one.
            reportManager.deleteReport(adapter.getSelectedItems().get(0), this, new Manager.Callback() {
                @Override
                public void onComplete(int resultCode, Bundle dataBundle) {
                    handleDeletedReport(resultCode);
                }
            });
        }
    }

    /**
     * Example: with A, B and C selected, A is deleted and then removed from both lists, and B is
     * then sent; after C the selection is empty, so selection mode ends and a success toast shows.
     * A failure stops the chain and leaves the remaining reports selected.
     */
    private void handleDeletedReport(int resultCode) {
        // 1 means the deletion failed
        if (resultCode == RESULT_FIRST_USER) {
            adapter.notifyDataSetChanged();
            Toast.makeText(this, getString(R.string.error_msg_report_delete_fail), Toast.LENGTH_SHORT).show();
        } else {
            // The selected report is removed from the displayed items by object before its entry
            // at index 0 leaves the selection.
            adapter.getItems().remove(adapter.getSelectedItems().get(0));
            adapter.getSelectedItems().remove(0);
            if (adapter.getSelectedItems().size() > 0) {
                deleteReports();
            } else {
                adapter.setSelecting(false);
                Toast.makeText(this, getString(R.string.success_msg_expense_delete), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
