/*
 * Creates a local SQLite database with three tables (expenses, oss, expense_types) the first time
 * it is opened, and runs query, insert, update and delete through one writable connection opened
 * lazily and held in a field. Insert, update and delete open the connection, run their statement
 * and close it again. select opens it and returns a live Cursor without closing it, so the caller
 * calls closeDatabase once the cursor is read. Since the connection is shared, a write call made
 * while a select cursor is still being read closes the connection that cursor uses.
 */
package br.com.gardatix.oldtms.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Responsavel pela criação de base de dados e provimento de CRUD
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * The shared connection, null whenever it is closed; openDatabase and closeDatabase keep that
     * rule so the null check alone tells whether it is open.
     */
    private SQLiteDatabase database;
    /**
     * onCreate runs only when the database file is first created; with onUpgrade empty, raising
     * this number leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "tms_db";

    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // expense_id is INTEGER PRIMARY KEY, an alias for the rowid, so an insert that omits it
        // gets an id assigned by SQLite, and insert returns that id.
        db.execSQL("CREATE TABLE IF NOT EXISTS expenses (" +
                "expense_id INTEGER PRIMARY KEY, " +
                "expense_value NUMERIC DEFAULT(0), " +
                "expense_type TEXT, " +
                "expense_name TEXT, " +
                "expense_date INTEGER, " +
                "expense_quantity INTEGER, " +
                "expense_os TEXT, " +
                "expense_reembolsado INTEGER, " +
                "expense_comprovado INTEGER, " +
                "expense_moeda TEXT," +
                "expense_descr TEXT," +
                "expense_image TEXT," +
                "expense_status INTEGER," +
                "expense_ext_id TEXT," +
                "expense_type_id TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS oss (" +
                "os_id INTEGER PRIMARY KEY, " +
                "os_ext_id TEXT, " +
                "os_os TEXT, " +
                "os_city TEXT, " +
                "os_date TEXT, "+
                "os_empresa TEXT, "+
                "os_flight INTEGER, "+
                "os_hotel INTEGER, "+
                "os_car INTEGER "+
                ");");

        // Reuses the expense_id and expense_name column names, but as a separate table whose rows
        // are independent of the expenses table.
        db.execSQL("CREATE TABLE IF NOT EXISTS expense_types (" +
                "expense_id INTEGER PRIMARY KEY, " +
                "expense_name TEXT, " +
                "expense_ext_id TEXT, "+
                "expense_enterprise TEXT"+
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Query (SELECT)
     */
    public Cursor select(boolean distinct, String table, String columns[], String where, String values[], String groupBy,
                            String having, String orderBy, String limit) {

        openDatabase();

        // Returns before any close so the Cursor stays readable; the caller calls closeDatabase
        // when done with it, or the connection stays open.
        return database.query(distinct, table, columns, where, values, groupBy, having, orderBy, limit);
    }

    /**
     * Insert
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {

        openDatabase();

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
        // value is passed through unchanged.
        long id = database.insert(table, nullColumnHack, values);

        closeDatabase();

        return id;
    }

    /**
     * Update
     */
    public int update(String table, ContentValues values, String where, String whereArgs[]) {

        openDatabase();

        // Returns the number of rows changed; a null where clause updates every row of the table.
        int updatedRows = database.update(table, values, where, whereArgs);

        closeDatabase();

        return updatedRows;
    }

    /**
     * Delete
     */
    public int delete(String table, String where, String values[]) {

        openDatabase();

        // A null where clause deletes every row, and the count of deleted rows is still returned.
        int deletedRows = database.delete(table, where, values);

        closeDatabase();

        return deletedRows;
    }

    /**
     * Abrimos nossa conexão com a base
     */
    private void openDatabase() {
        // Reuses an open connection, so a select followed by more calls does not open a second
        // one.
        if (database == null) {
            database = this.getWritableDatabase();
        }
    }

    /**
     * Fechamos nossa conexao com a base
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            // Resetting to null lets the next openDatabase call open a fresh connection instead of
            // using the closed one.
            database = null;
        }
    }

}
