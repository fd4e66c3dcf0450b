/*
 * Links one report to one expense by their guids, either as a row of the REPORTS_EXPENSES table or
 * as a two-key JSON object. It has no guid of its own: the pair of guids is its identity, so
 * equals and hashCode both use the two fields and agree with each other. getStringValue joins the
 * two guids into a single string for use as a string list item.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.interfaces.DatabaseModel;
import br.com.gardatix.tms.interfaces.StringListItem;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "reportguid",
        "expenseguid"
})
public class ReportExpense implements DatabaseModel, StringListItem, Serializable {

    public static final String TABLE_NAME = "REPORTS_EXPENSES";

    public static final String COL_REPORT_GUID = "COL_REPORT_GUID";
    public static final String COL_EXPENSE_GUID = "COL_EXPENSE_GUID";

    // No key or unique constraint is declared, so the table can hold the same pair more than once
    // unless callers check first.
    public static final String CREATE_TABLE_SCRIPT =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COL_REPORT_GUID + " TEXT, " +
                    COL_EXPENSE_GUID + " TEXT " +
                    ");";

    public static final String[] COLUMNS = new String[]{
            COL_REPORT_GUID,
            COL_EXPENSE_GUID
    };

    @JsonProperty("reportguid")
    private String reportguid;

    @JsonProperty("expenseguid")
    private String expenseguid;

    // Leaves both guids null for deserializers and setFromCursor to fill.
    public ReportExpense(){

    }

    public ReportExpense(String reportguid, String expenseguid){
        this.reportguid = reportguid;
        this.expenseguid = expenseguid;
    }

    @JsonProperty("reportguid")
    public String getReportguid() {
        return reportguid;
    }

    @JsonProperty("reportguid")
    public void setReportguid(String reportguid) {
        this.reportguid = reportguid;
    }

    @JsonProperty("expenseguid")
    public String getExpenseguid() {
        return expenseguid;
    }

    @JsonProperty("expenseguid")
    public void setExpenseguid(String expenseguid) {
        this.expenseguid = expenseguid;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_REPORT_GUID, this.reportguid);
        contentValues.put(COL_EXPENSE_GUID, this.expenseguid);
        return contentValues;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // Reads the cursor's current row, which must include both columns.
        reportguid = cursor.getString(cursor.getColumnIndex(COL_REPORT_GUID));
        expenseguid = cursor.getString(cursor.getColumnIndex(COL_EXPENSE_GUID));
    }

    @Override
    public String getStringValue() {
        // Plain concatenation: r1 and e1 give r1e1, and a null side becomes the text null, e.g.
        // null and e1 give nulle1.
        return reportguid + expenseguid;
    }

    @Override
    public boolean equals(Object obj){
        // Both guids must match, each compared null-safely: two links with null report guids are
        // equal when their expense guids are equal, and a null report guid never equals a set one.
        if ( obj == null || !( obj instanceof ReportExpense ) ){
            return false;
        }
        else if ( reportguid == null && ((ReportExpense) obj).reportguid == null ){
            return Objects.equals(expenseguid, ((ReportExpense) obj).expenseguid);
        }
        else if ( reportguid != null && ((ReportExpense) obj).reportguid != null ){
            return reportguid.equals(((ReportExpense) obj).reportguid) && Objects.equals(expenseguid, ((ReportExpense) obj).expenseguid);
        }
        else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal links hash alike.
        return Objects.hash(reportguid, expenseguid);
    }

}
