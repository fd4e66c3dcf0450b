/*
 * Builds, saves, loads, exports and deletes expense reports in the local database. Each public
 * method does its work on a new background thread and hands a Bundle back through
 * returnOnMainThread when a callback is given. A report is tied to its expenses through
 * ReportExpense link rows, keyed by report GUID and expense GUID. The two getExpenseData overloads
 * turn a link row or a bare expense into an expense whose category, payment method, vendor,
 * receipt picture and route are full records. Saving rewrites the link rows, PDF export marks the
 * report as sent, and deletion removes the links, the PDF file and the report row.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.PDFReportHelper;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.PaymentMethod;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.models.ReportExpense;
import br.com.gardatix.tms.models.Route;
import br.com.gardatix.tms.models.Vendor;
import br.com.gardatix.tms.utils.FormatterUtil;

import com.lowagie.text.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class ReportManager extends Manager {

    /**
     * Looks up the expense named by the link row's expense GUID and passes it to the other
     * overload to fill in its references; if the lookup yields null, null is returned.
     */
    private Expense getExpenseData(Context context, ReportExpense reportExpense) {
        return getExpenseData(context, (Expense) getDatabase(context).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{reportExpense.getExpenseguid()}));
    }

    // Replaces the expense's referenced objects with the full records from the database
    private Expense getExpenseData(Context context, Expense exp) {
        // The expense is changed in place and the same object is returned, and a null input gives
        // null. Each of the five reference objects must be non-null because getGuid is called on
        // each directly; a reference whose GUID is null is left as loaded.
        Expense expense = null;
        if (exp != null) {
            if (exp.getCategory().getGuid() != null) {
                exp.setCategory(getDatabase(context).selectFirstWhere(new Category(), "COL_GUID=?", new String[]{exp.getCategory().getGuid()}));
            }
            if (exp.getPaymentMethod().getGuid() != null) {
                exp.setPaymentMethod(getDatabase(context).selectFirstWhere(new PaymentMethod(), "COL_GUID=?", new String[]{exp.getPaymentMethod().getGuid()}));
            }
            if (exp.getVendor().getGuid() != null) {
                exp.setVendor(getDatabase(context).selectFirstWhere(new Vendor(), "COL_GUID=?", new String[]{exp.getVendor().getGuid()}));
            }
            if (exp.getReceiptPicture().getGuid() != null) {
                exp.setReceiptPicture(getDatabase(context).selectFirstWhere(new ReceiptPicture(), "COL_GUID=?", new String[]{exp.getReceiptPicture().getGuid()}));
            }
            if (exp.getRoute().getGuid() != null) {
                exp.setRoute(getDatabase(context).selectFirstWhere(new Route(), "COL_GUID=?", new String[]{exp.getRoute().getGuid()}));
            }
            expense = exp;
        }
        return expense;
    }

    public void createNewReportData(final String name, final long startDate, final long endDate, final Context context, final Manager.Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                Bundle extras = new Bundle();
                // Both date bounds are exclusive, so an expense dated exactly at startDate or
                // endDate is left out, and the results come newest first.
                ArrayList<Expense> expenseList = getDatabase(context).selectWhere(new Expense(), "COL_DATE > ? AND COL_DATE < ?", new String[]{String.valueOf(startDate), String.valueOf(endDate)}, "COL_DATE DESC");
                // Each expense is filled in place, so the list itself ends up carrying the full
                // records without being reassigned.
                for (Expense expense : expenseList) {
                    getExpenseData(context, expense);
                }
                // The report is only built here, not stored; saveReportData is the call that
                // writes it and its links.
                Report report = new Report();
                report.setStartdate(startDate);
                report.setEnddate(endDate);
                report.setName(name);
                extras.putSerializable(Configurations.EXTRA_ITEMS, expenseList);
                // EXTRA_ITEMS_CHANGED carries the number of expenses found, for example 3 for
                // three matching rows, or 0 when none fall in the range.
                extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, expenseList.size());
                extras.putSerializable(Configurations.EXTRA_SELECTED_ITEM, report);
                if (callback != null) {
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        }).start();
    }

    public void saveReportData(final Report report, final ArrayList<Expense> expenses, final Context context, final Manager.Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                Bundle extras = new Bundle();
                // All existing links for this report are removed first, so saving again replaces
                // the expense set instead of adding to it. A report linked to A, B and C and then
                // saved with A and D ends up with exactly two links.
                getDatabase(context).delete(new ReportExpense(), "COL_REPORT_GUID=?", new String[]{report.getGuid()});
                ArrayList<ReportExpense> reportExpenses = new ArrayList();
                Iterator it = expenses.iterator();
                while (it.hasNext()) {
                    // Only the two GUIDs go into a link row, and each element must be an Expense
                    // or the cast fails.
                    reportExpenses.add(new ReportExpense(report.getGuid(), ((Expense) it.next()).getGuid()));
                }
                // Inserts the report when no row has its GUID yet; otherwise the stored row is
                // overwritten.
                if (getDatabase(context).selectFirstWhere(report, "COL_GUID=?", new String[]{report.getGuid()}) == null) {
                    getDatabase(context).insert(report);
                } else {
                    getDatabase(context).update(report, "COL_GUID=?", new String[]{report.getGuid()});
                }
                getDatabase(context).insert(reportExpenses);
                // The caller gets back the same list and report it passed in, with the list size
                // as the change count.
                extras.putSerializable(Configurations.EXTRA_ITEMS, expenses);
                extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, expenses.size());
                extras.putSerializable(Configurations.EXTRA_SELECTED_ITEM, report);
                if (callback != null) {
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        }).start();
    }

    public void generateReportPdf(final Report report, final Context context, final Manager.Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                PDFReportHelper pdfHelper = new PDFReportHelper(context);
                // The report GUID is passed as the document's identifier, and the header shows the
                // name and both dates formatted by FormatterUtil.
                pdfHelper.startNewDocument(report.getGuid());
                pdfHelper.setDocumentHeader(report.getName(), FormatterUtil.formatDate(report.getStartdate()), FormatterUtil.formatDate(report.getEnddate()));
                ArrayList<Expense> expenses = new ArrayList();
                // Expenses are rebuilt from the link rows that saveReportData wrote, each with its
                // references filled in, in the order the query returns them.
                Iterator it = ((ArrayList) getDatabase(context).selectWhere(new ReportExpense(), "COL_REPORT_GUID=?", new String[]{report.getGuid()})).iterator();
                while (it.hasNext()) {
                    expenses.add(getExpenseData(context, (ReportExpense) it.next()));
                }
                pdfHelper.setExpenses(expenses);
                Document document = pdfHelper.finishDocument();
                // Only a report whose document was written is marked as sent.
                if (document != null) {
                    report.setSent(true);
                    getDatabase(context).update(report, "COL_GUID=?", new String[]{report.getGuid()});
                }
                // A null document gives RESULT_FIRST_USER. Either way the Bundle is empty, so the
                // caller learns only success or failure.
                if (callback != null) {
                    returnOnMainThread(callback, document != null ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, new Bundle());
                }
            }
        }).start();
    }

    public void getReportData(final Report report, final Context context, final Manager.Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                Bundle extras = null;
                // A null report skips every query and hands the callback a null Bundle with
                // RESULT_FIRST_USER. A report with no links still succeeds, with an empty list.
                if (report != null) {
                    ArrayList<Expense> expenseList = new ArrayList();
                    Iterator it = ((ArrayList) getDatabase(context).selectWhere(new ReportExpense(), "COL_REPORT_GUID=?", new String[]{report.getGuid()})).iterator();
                    while (it.hasNext()) {
                        expenseList.add(getExpenseData(context, (ReportExpense) it.next()));
                    }
                    extras = new Bundle();
                    extras.putSerializable(Configurations.EXTRA_ITEMS, expenseList);
                }
                if (callback != null) {
                    returnOnMainThread(callback, extras != null ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, extras);
                }
            }
        }).start();
    }

    public void getReportList(final Context context, final Manager.Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                // Every report is returned in query order with no filtering, and no expense data
                // is loaded.
                ArrayList<Report> reports = getDatabase(context).selectAll(new Report());
                Bundle extras = new Bundle();
                extras.putSerializable(Configurations.EXTRA_ITEMS, reports);
                if (callback != null) {
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        }).start();
    }

    public void deleteReport(final Report report, final Context context, final Manager.Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                // Link rows go first, then the PDF named after the report GUID in the storage
                // folder, then the report row itself. When no such file exists, only the rows are
                // removed.
                getDatabase(context).delete(new ReportExpense(), "COL_REPORT_GUID=?", new String[]{report.getGuid()});
                File f = new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH + report.getGuid() + ".pdf");
                if (f.exists()) {
                    f.delete();
                }
                getDatabase(context).delete(report, "COL_GUID=?", new String[]{report.getGuid()});
                if (callback != null) {
                    returnOnMainThread(callback, Activity.RESULT_OK, new Bundle());
                }
            }
        }).start();
    }
}
