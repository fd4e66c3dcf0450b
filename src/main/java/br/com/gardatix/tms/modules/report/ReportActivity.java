/*
 * Builds a new report from a name and a period. onCreate sets up the toolbar and opens the period
 * dialog at once, with both ends on today. The create button checks the input, then asks
 * ReportManager for the expenses in the widened period. The manager's callback hands the report
 * and its expense list to ReportExpenseListActivity and closes this form with RESULT_OK.
 */
package br.com.gardatix.tms.modules.report;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.ReportManager;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.widgets.DialogDateFilter;

import java.util.Calendar;

/**
 * New report form: a name and a period. The expenses of the period go to ReportExpenseListActivity
 * as a new report, to be reviewed and saved there; this screen then ends with RESULT_OK.
 */
public class ReportActivity extends Activity {

    Toolbar toolbar;
    EditText editTextName;
    DialogDateFilter dateFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        toolbar = findViewById(R.id.toolbar);
        editTextName = findViewById(R.id.edit_text_name);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The bar takes the agency colour stored by DataHelper, parsed as a colour string such
            // as "#RRGGBB".
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.screen_label_new_report);
            // The toolbar's arrow behaves like the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The pickers give days at 00:00, so today starts both ends of the period.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        dateFilter = new DialogDateFilter(this)
                .setTitle(getString(R.string.label_report_period))
                .setStartDate(today.getTimeInMillis())
                .setEndDate(today.getTimeInMillis());
        // The dialog opens together with the screen, so the period is picked before the name is
        // typed.
        dateFilter.show(true);

        findViewById(R.id.button_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReport();
            }
        });

        Application.trackScreen("ReportNew");
    }

    private void createReport() {
        final String name = editTextName.getText().toString().trim();
        final long startDate = dateFilter.getStartDate();
        final long endDate = dateFilter.getEndDate();

        // The name is trimmed first, so a name of only spaces counts as empty and is refused.
        if (name.isEmpty()) {
            editTextName.setError(getString(R.string.error_msg_report_name));
            return;
        }
        // Equal dates pass this check, which gives a one-day report.
        if (endDate < startDate) {
            Toast.makeText(this, getString(R.string.error_msg_report_period), Toast.LENGTH_SHORT).show();
            return;
        }

        // createNewReportData leaves both bounds out: widen them so the first and the last day
        // count whole.
        Calendar dayAfterEnd = Calendar.getInstance();
        dayAfterEnd.setTimeInMillis(endDate);
        // Adding a calendar day, rather than a fixed count of milliseconds, keeps the next
        // midnight right across month ends and daylight-saving changes.
        dayAfterEnd.add(Calendar.DAY_OF_MONTH, 1);

        // For example, a start of day 10 at 00:00 and an end of day 12 at 00:00 are sent as one
        // millisecond before day 10 and day 13 at 00:00. With both bounds excluded, every expense
        // from day 10 at 00:00 through day 12 at 23:59:59.999 is included.
        new ReportManager().createNewReportData(name, startDate - 1, dayAfterEnd.getTimeInMillis(), this, new Manager.Callback() {
            @Override
            public void onComplete(int status, Bundle data) {
                Report report = (Report) data.getSerializable(Configurations.EXTRA_SELECTED_ITEM);
                // The report keeps the midnight dates the user chose, not the widened query
                // bounds.
                report.setStartdate(startDate);
                report.setEnddate(endDate);

                Intent intent = new Intent(ReportActivity.this, ReportExpenseListActivity.class);
                intent.putExtra(Configurations.EXTRA_REPORT, report);
                // The expense list is passed on exactly as the manager returned it under
                // EXTRA_ITEMS.
                intent.putExtra(Configurations.EXTRA_EXPENSE_LIST, data.getSerializable(Configurations.EXTRA_ITEMS));
                startActivity(intent);

                // This form finishes after the list screen starts, so going back from the list
                // skips it.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
