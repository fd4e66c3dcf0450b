/*
 * Maps one row of the SQLite expenses table to a serializable object. The static constants give
 * the table name, the column names, the CREATE TABLE statement and the full projection. A query
 * can pass that projection so the cursor holds every column setFromCursor reads. The getters and
 * setters hold values in memory, and setFromCursor fills every field from the cursor's current
 * row, finding each column by name.
 */
package br.com.gardatix.oldtms.entities;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

public class Expense implements Serializable {

    // table and column names
    public static final String TABLE_NAME = "expenses";
    public static final String COLUMN_ID = "expense_id";
    public static final String COLUMN_EXT_ID = "expense_ext_id";
    public static final String COLUMN_VALUE = "expense_value";
    public static final String COLUMN_TYPE = "expense_type";
    public static final String COLUMN_TYPE_ID = "expense_type_id";
    public static final String COLUMN_NAME = "expense_name";
    public static final String COLUMN_OS = "expense_os";
    public static final String COLUMN_DATE = "expense_date";
    public static final String COLUMN_QUANTITY = "expense_quantity";
    public static final String COLUMN_STATUS = "expense_status";

    public static final String COLUMN_REEMBOLSADO = "expense_reembolsado";
    public static final String COLUMN_COMPROVADO = "expense_comprovado";
    public static final String COLUMN_MOEDA = "expense_moeda";
    public static final String COLUMN_DESCR = "expense_descr";
    public static final String COLUMN_IMAGE = "expense_image";

    /**
     * IF NOT EXISTS lets the statement run on each database creation or open without failing when
     * the table already exists. INTEGER PRIMARY KEY makes expense_id the SQLite rowid, so an
     * insert that omits it gets a new id. expense_value defaults to 0 when an insert leaves it
     * out.
     */
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_VALUE + " NUMERIC DEFAULT(0), " +
            COLUMN_TYPE + " TEXT, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_DATE + " INTEGER, " +
            COLUMN_QUANTITY + " INTEGER, " +
            COLUMN_OS + " TEXT, " +
            COLUMN_REEMBOLSADO + " INTEGER, " +
            COLUMN_COMPROVADO + " INTEGER, " +
            COLUMN_MOEDA + " TEXT," +
            COLUMN_DESCR + " TEXT," +
            COLUMN_IMAGE + " TEXT," +
            COLUMN_STATUS + " INTEGER," +
            COLUMN_EXT_ID + " TEXT," +
            COLUMN_TYPE_ID + " TEXT);";

    /**
     * Lists every column in the same order as the CREATE statement. setFromCursor reads columns by
     * name, so a query projection must include each of them. A new column has to be added here, to
     * the script and to setFromCursor together.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_VALUE,
            COLUMN_TYPE,
            COLUMN_NAME,
            COLUMN_DATE,
            COLUMN_QUANTITY,
            COLUMN_OS,
            COLUMN_REEMBOLSADO,
            COLUMN_COMPROVADO,
            COLUMN_MOEDA,
            COLUMN_DESCR,
            COLUMN_IMAGE,
            COLUMN_STATUS,
            COLUMN_EXT_ID,
            COLUMN_TYPE_ID
    };

    private long expenseId;
    private double value;
    private String type, typeId;
    private String name;
    /**
     * Kept as a Date in memory but stored in expense_date as an INTEGER of epoch milliseconds,
     * which setFromCursor turns back into a Date.
     */
    private Date date;
    private int quantity;
    private String os;
    private boolean reembolsado, comprovado;
    private String moeda, descr, image;
    private int status;
    private String externalId;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public long getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(long expenseId) {
        this.expenseId = expenseId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public boolean isReembolsado() {
        return reembolsado;
    }

    public void setReembolsado(boolean reembolsado) {
        this.reembolsado = reembolsado;
    }

    public boolean isComprovado() {
        return comprovado;
    }

    public void setComprovado(boolean comprovado) {
        this.comprovado = comprovado;
    }

    public String getMoeda() {
        return moeda;
    }

    public void setMoeda(String moeda) {
        this.moeda = moeda;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Copies the row the cursor currently points at into this object, so the caller must first
     * move the cursor onto a row. Any exception is caught and printed, and the copy stops part
     * way: fields assigned before the failing column keep their new values, the rest keep their
     * old ones, and the caller is not told.
     */
    public void setFromCursor(Cursor cursor) {
        try {
            expenseId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
            value = cursor.getDouble(cursor.getColumnIndex(COLUMN_VALUE));
            type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
            typeId = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE_ID));
            name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
            moeda = cursor.getString(cursor.getColumnIndex(COLUMN_MOEDA));
            descr = cursor.getString(cursor.getColumnIndex(COLUMN_DESCR));
            quantity = cursor.getInt(cursor.getColumnIndex(COLUMN_QUANTITY));
            status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
            os = cursor.getString(cursor.getColumnIndex(COLUMN_OS));
            // Only a stored 1 reads as true, so a stored 2, for example, gives false; the same
            // holds for comprovado below.
            reembolsado = cursor.getInt(cursor.getColumnIndex(COLUMN_REEMBOLSADO)) == 1;
            comprovado = cursor.getInt(cursor.getColumnIndex(COLUMN_COMPROVADO)) == 1;
            // The long is read as epoch milliseconds: a stored 0 becomes the epoch instant itself,
            // and 86400000 becomes one day after it.
            date = new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_DATE)));
            image = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE));
            externalId = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
