/*
 * Maps one row of the SQLite expense_types table to a serializable object holding an id, a name,
 * an enterprise and an external id. The static constants give the table, the column names, the
 * creation script and the projection. Each constructor fills the leading fields of that list and
 * leaves the rest null, and setFromCursor fills all four from the current cursor row by column
 * name.
 */
package br.com.gardatix.oldtms.entities;

import android.database.Cursor;

import java.io.Serializable;

public class ExpenseType implements Serializable {

    public static final String TABLE_NAME = "expense_types";
    public static final String COLUMN_ID = "expense_id";
    public static final String COLUMN_EXT_ID = "expense_ext_id";
    public static final String COLUMN_NAME = "expense_name";
    public static final String COLUMN_ENTERPRISE = "expense_enterprise";

    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_EXT_ID + " TEXT, " +
            COLUMN_ENTERPRISE + " TEXT);";

    /**
     * The order differs from the CREATE statement, which does not matter because setFromCursor
     * finds each column by name.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_ENTERPRISE,
            COLUMN_EXT_ID
    };

    private long id;
    private String name;
    private String enterprise;
    private String extId;

    /**
     * Used before setFromCursor or the setters; the id starts at 0 and the strings at null.
     */
    public ExpenseType(){}

    public ExpenseType(long id, String name){
        this.id = id;
        this.name = name;
    }

    public ExpenseType(long id, String name, String enterprise){
        this.id = id;
        this.name = name;
        this.enterprise = enterprise;
    }

    public ExpenseType(long id, String name, String enterprise, String extId){
        this.id = id;
        this.name = name;
        this.enterprise = enterprise;
        this.extId = extId;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /**
     * Expects the cursor to sit on a row whose projection includes all four columns. A thrown
     * exception is printed and swallowed, leaving the fields from the failing one onward
     * unchanged.
     */
    public void setFromCursor(Cursor cursor) {
        try {
            id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
            name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            enterprise = cursor.getString(cursor.getColumnIndex(COLUMN_ENTERPRISE));
            extId = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
