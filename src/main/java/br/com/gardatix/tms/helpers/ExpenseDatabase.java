/*
 * Keeps the app's expense data in a local SQLite database and offers generic read and write calls
 * over it. onCreate builds every table at once when no database file exists. onUpgrade brings an
 * existing file forward from its stored version by running each later step in order. Every read
 * and write takes a DatabaseModel, which supplies the table name, the column list and the
 * ContentValues, and which fills itself from a Cursor. The select methods use the model's runtime
 * class to build one new object per row. One shared instance is handed out by getInstance and
 * dropped again by close.
 */
package br.com.gardatix.tms.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.interfaces.DatabaseModel;

import java.util.ArrayList;
import java.util.List;

public class ExpenseDatabase extends SQLiteOpenHelper {

    /**
     * Shared helper returned by getInstance; it is null until the first call and again after
     * close, so the next getInstance then builds a fresh helper.
     */
    private static ExpenseDatabase INSTANCE = null;

    /**
     * Creates the helper on first use from the given Context and returns that same object
     * afterwards; the Context passed on later calls is ignored while an instance exists.
     */
    public static ExpenseDatabase getInstance(Context context) {
        if (INSTANCE == null) INSTANCE = new ExpenseDatabase(context);

        return INSTANCE;
    }

    /**
     * Name and schema version come from Configurations. On first open SQLiteOpenHelper calls
     * onCreate when no file exists, or onUpgrade when the stored version is lower than this one.
     */
    public ExpenseDatabase(Context context) {
        super(context, Configurations.EXPENSE_DATABASE_NAME, null, Configurations.EXPENSE_DATABASE_VERSION);
    }

    /**
     * Clears the shared reference before closing, so the next getInstance creates a new helper
     * instead of returning this one.
     */
    @Override
    public synchronized void close() {
        INSTANCE = null;
        super.close();
    }

    /**
     * Runs only for a new database file and creates every table in its latest form. No column is
     * declared as key, unique or referencing another table, so the uniqueness of COL_GUID and any
     * link between tables depend entirely on the callers.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE CATEGORIES (" +
                "COL_GUID TEXT, " +
                "COL_NAME TEXT, " +
                "COL_USER_ID TEXT, " +
                "COL_COLOR TEXT, " +
                "COL_CATEGORIA_ID INTEGER, " +
                "COL_VALOR_KM NUMERIC, " +
                "COL_COMPROVANTE_OBRIGATORIO INTEGER " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE PAYMENT_METHODS (" +
                "COL_GUID TEXT, " +
                "COL_NAME TEXT " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE REFUND_TYPES (" +
                "COL_GUID TEXT, " +
                "COL_NAME TEXT " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE ADDRESSES (" +
                "COL_GUID TEXT, " +
                "COL_LAT NUMERIC, " +
                "COL_LNG NUMERIC, " +
                "COL_ADDRESS TEXT, " +
                "COL_CITY TEXT, " +
                "COL_STATE TEXT, " +
                "COL_COUNTRY TEXT " +
                ");");
        // COL_EXTENSION is NOT NULL with a default, so an insert whose ContentValues leave it out
        // stores ".jpg".
        sqLiteDatabase.execSQL("CREATE TABLE RECEIPT_PICTURES (" +
                "COL_GUID TEXT, " +
                "COL_DATE NUMERIC, " +
                "COL_DESCRIPTION TEXT, " +
                "COL_IS_ATTACHED INTEGER, " +
                "COL_EXPENSE_GUID TEXT, " +
                "COL_EXTENSION TEXT DEFAULT \".jpg\" NOT NULL " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE VENDORS (" +
                "COL_GUID TEXT, " +
                "COL_NAME TEXT, " +
                "COL_ADDRESS_GUID TEXT, " +
                "COL_CATEGORY_GUID TEXT " +
                ");");
        // Besides the expense's own values, this table holds the GUIDs of its address, vendor,
        // category, payment method, receipt picture and route rows, plus the auto-complete and
        // METADADOS columns that the later upgrade steps add to older files.
        sqLiteDatabase.execSQL("CREATE TABLE EXPENSES (" +
                "COL_GUID TEXT, " +
                "COL_EXT_GUID TEXT, " +
                "COL_VALUE NUMERIC, " +
                "COL_DATE DATETIME, " +
                "COL_CREATION_DATE DATETIME, " +
                "COL_ALTER_DATE DATETIME, " +
                "COL_CURRENCY TEXT, " +
                "COL_DESCRIPTION TEXT, " +
                "COL_ADDRESS_GUID TEXT, " +
                "COL_VENDOR_GUID TEXT, " +
                "COL_CATEGORY_GUID TEXT, " +
                "COL_PAYMENT_METHOD_GUID TEXT, " +
                "COL_RECEIPT_PICTURE_GUID TEXT, " +
                "COL_ROUTE_GUID TEXT, " +
                "COL_CORPORATE INTEGER, " +
                "COL_REFUNDABLE INTEGER, " +
                "COL_USER_ID TEXT, " +
                "COL_SYNC INTEGER, " +
                "COL_NRO_SOLIC INTEGER, " +
                "COL_INVOICE_NUMBER TEXT, " +
                "COL_INVOICE_NUMBER_AUTO_COMPLETE TEXT, " +
                "COL_DATE_AUTO_COMPLETE DATETIME, " +
                "COL_VALUE_AUTO_COMPLETE NUMERIC, " +
                "COL_METADADOS_SUBJECT TEXT, " +
                "COL_METADADOS_LOCATION TEXT, " +
                "COL_METADADOS_LATITUDE NUMERIC, " +
                "COL_METADADOS_LONGITUDE NUMERIC, " +
                "COL_METADADOS_ISSUER TEXT, " +
                "COL_METADADOS_DOCUMENT_TYPE TEXT, " +
                "COL_STATUS_GIADIG INTEGER " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE CURRENCIES (" +
                "COL_CODE TEXT, " +
                "COL_USER_ID TEXT " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE REPORTS (" +
                "COL_GUID TEXT, " +
                "COL_START_DATE DATE, " +
                "COL_END_DATE DATE, " +
                "COL_NAME TEXT, " +
                "COL_IS_SENT INTEGER" +
                ");");
        // Pairs report GUIDs with expense GUIDs, so one expense can be listed under several
        // reports and one report can hold several expenses.
        sqLiteDatabase.execSQL("CREATE TABLE REPORTS_EXPENSES (" +
                "COL_REPORT_GUID TEXT, " +
                "COL_EXPENSE_GUID TEXT " +
                ");");
        // Must stay identical to the table created in the version-1 upgrade step, so that new and
        // upgraded installs hold the same columns; SOLICITACOES and PREVISOES below pair with the
        // version-2 step in the same way.
        sqLiteDatabase.execSQL("CREATE TABLE ROUTES (" +
                "COL_GUID TEXT, " +
                "COL_DISTANCE NUMERIC, " +
                "COL_DURATION NUMERIC, " +
                "COL_POLYLINE TEXT, " +
                "COL_KMVALUE NUMERIC, " +
                "COL_START_DATE DATETIME, " +
                "COL_END_DATE DATETIME, " +
                "COL_START_ADDRESS TEXT, " +
                "COL_END_ADDRESS TEXT, " +
                "COL_UNITS TEXT " +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE SOLICITACOES (" +
                "COL_NRO_SOLIC INTEGER, " +
                "COL_SOLICITACAO_ID TEXT, " +
                "COL_STATUS_VIAGEM TEXT, " +
                "COL_STATUS_DESPESA TEXT, " +
                "COL_VIAJANTE TEXT, " +
                "COL_VIAJANTE_ID TEXT, " +
                "COL_EMPRESA_ID TEXT, " +
                "COL_TRECHOS TEXT, " +
                "COL_DATA_INICIAL TEXT, " +
                "COL_DATA_EXPIRACAO TEXT, " +
                "COL_DATA_ALTERACAO TEXT, " +
                "COL_QTD_AEREO INTEGER, " +
                "COL_QTD_HOSPEDAGEM INTEGER, " +
                "COL_QTD_LOCACAO INTEGER, " +
                "COL_QTD_SERVICO INTEGER, " +
                "COL_QTD_ADIANTAMENTO INTEGER, " +
                "COL_QTD_REEMBOLSO INTEGER, " +
                "COL_QTD_RODOVIARIO INTEGER, " +
                "COL_DATA TEXT, " +
                "COL_DESTINO TEXT" +
                ");");
        sqLiteDatabase.execSQL("CREATE TABLE PREVISOES (" +
                "COL_GUID TEXT, " +
                "COL_PREVISAO_STRING TEXT, " +
                "COL_NOME_CIDADE TEXT, " +
                "COL_SIGLA_PAIS TEXT, " +
                "COL_DATA_ATUALIZACAO TEXT " +
                ");");
    }

    /**
     * The switch has no break before the last case, so the step for the stored version runs and
     * then every later step in order. For example, a file at version 9 gets
     * COL_DATE_AUTO_COMPLETE, then COL_VALUE_AUTO_COMPLETE, then the six METADADOS columns and
     * finally COL_STATUS_GIADIG. newVersion is not read, and a stored version that matches no case
     * runs nothing. A new step placed after the break would never be reached.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL("CREATE TABLE ROUTES (" +
                        "COL_GUID TEXT, " +
                        "COL_DISTANCE NUMERIC, " +
                        "COL_DURATION NUMERIC, " +
                        "COL_POLYLINE TEXT, " +
                        "COL_KMVALUE NUMERIC, " +
                        "COL_START_DATE DATETIME, " +
                        "COL_END_DATE DATETIME, " +
                        "COL_START_ADDRESS TEXT, " +
                        "COL_END_ADDRESS TEXT, " +
                        "COL_UNITS TEXT " +
                        ");");

                // Version-1 files lack this column, while onCreate already includes it.
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_ROUTE_GUID TEXT;");
            case 2:
                sqLiteDatabase.execSQL("CREATE TABLE SOLICITACOES (" +
                        "COL_NRO_SOLIC INTEGER, " +
                        "COL_SOLICITACAO_ID TEXT, " +
                        "COL_STATUS_VIAGEM TEXT, " +
                        "COL_STATUS_DESPESA TEXT, " +
                        "COL_VIAJANTE TEXT, " +
                        "COL_VIAJANTE_ID TEXT, " +
                        "COL_EMPRESA_ID TEXT, " +
                        "COL_TRECHOS TEXT, " +
                        "COL_DATA_INICIAL TEXT, " +
                        "COL_DATA_EXPIRACAO TEXT, " +
                        "COL_DATA_ALTERACAO TEXT, " +
                        "COL_QTD_AEREO INTEGER, " +
                        "COL_QTD_HOSPEDAGEM INTEGER, " +
                        "COL_QTD_LOCACAO INTEGER, " +
                        "COL_QTD_SERVICO INTEGER, " +
                        "COL_QTD_ADIANTAMENTO INTEGER, " +
                        "COL_QTD_REEMBOLSO INTEGER, " +
                        "COL_QTD_RODOVIARIO INTEGER, " +
                        "COL_DATA TEXT, " +
                        "COL_DESTINO TEXT" +
                        ");");

                sqLiteDatabase.execSQL("CREATE TABLE PREVISOES (" +
                        "COL_GUID TEXT, " +
                        "COL_PREVISAO_STRING TEXT, " +
                        "COL_NOME_CIDADE TEXT, " +
                        "COL_SIGLA_PAIS TEXT, " +
                        "COL_DATA_ATUALIZACAO TEXT " +
                        ");");

                sqLiteDatabase.execSQL("ALTER TABLE CATEGORIES ADD COLUMN " +
                        "COL_USER_ID TEXT;");

                sqLiteDatabase.execSQL("ALTER TABLE CATEGORIES ADD COLUMN " +
                        "COL_COLOR TEXT;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_CORPORATE INTEGER;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_REFUNDABLE INTEGER;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_USER_ID TEXT;");

                // The old refund type is folded into COL_REFUNDABLE before its column is dropped,
                // so these statements must stay in this order. Rows with refund type 1 become
                // refundable 1, rows with 2 become 0, and any other value leaves COL_REFUNDABLE
                // null.
                sqLiteDatabase.execSQL("UPDATE EXPENSES " +
                        "SET COL_REFUNDABLE = 1 " +
                        " WHERE COL_REFUND_TYPE_GUID = 1;");

                sqLiteDatabase.execSQL("UPDATE EXPENSES " +
                        "SET COL_REFUNDABLE = 0 " +
                        " WHERE COL_REFUND_TYPE_GUID = 2;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES DROP COLUMN " +
                        "COL_REFUND_TYPE_GUID;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_SYNC INTEGER;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_EXT_GUID TEXT;");

                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_NRO_SOLIC INTEGER;");

            case 3:
                sqLiteDatabase.execSQL("ALTER TABLE CATEGORIES ADD COLUMN " +
                        "COL_CATEGORIA_ID INTEGER;");

                sqLiteDatabase.execSQL("ALTER TABLE CATEGORIES ADD COLUMN " +
                        "COL_VALOR_KM NUMERIC;");
            // Version 4 has no step of its own and falls through, so files at version 4 and
            // version 5 both start with the COL_COMPROVANTE_OBRIGATORIO step.
            case 4:
            case 5:
                sqLiteDatabase.execSQL("ALTER TABLE CATEGORIES ADD COLUMN " +
                        "COL_COMPROVANTE_OBRIGATORIO INTEGER;");

            case 6:
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_INVOICE_NUMBER TEXT;");
            case 7:
                sqLiteDatabase.execSQL("ALTER TABLE RECEIPT_PICTURES ADD COLUMN " +
                        "COL_EXPENSE_GUID TEXT;");

                // SQLite only allows adding a NOT NULL column when it has a non-null default;
                // existing picture rows receive ".jpg".
                sqLiteDatabase.execSQL("ALTER TABLE RECEIPT_PICTURES ADD COLUMN " +
                        "COL_EXTENSION TEXT DEFAULT \".jpg\" NOT NULL;");
            case 8:
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_INVOICE_NUMBER_AUTO_COMPLETE TEXT;");
            case 9:
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_DATE_AUTO_COMPLETE DATETIME;");
            case 10:
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_VALUE_AUTO_COMPLETE NUMERIC;");
            case 11:
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_METADADOS_SUBJECT TEXT; ");
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_METADADOS_LOCATION TEXT; ");
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_METADADOS_LATITUDE NUMERIC; ");
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_METADADOS_LONGITUDE NUMERIC; ");
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_METADADOS_ISSUER TEXT; ");
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_METADADOS_DOCUMENT_TYPE TEXT; ");
            case 12:
                sqLiteDatabase.execSQL("ALTER TABLE EXPENSES ADD COLUMN " +
                        "COL_STATUS_GIADIG INTEGER; ");

                // Only exit from the switch; every earlier case falls through to here.
                break;
        }
    }

    /**
     * Writes the model's ContentValues as one new row in its table and returns what
     * SQLiteDatabase.insert gives back: the new row id, or -1 when the insert fails.
     */
    public long insert(DatabaseModel model) {
        return getWritableDatabase().insert(
                model.getTableName(),
                null,
                model.getContentValues()
        );
    }

    /**
     * Elements that are not DatabaseModel are skipped without notice. The result adds up the value
     * each insert returns (a row id, or -1 per failure), so an empty list returns 0.
     */
    public long insert(List<?> models) {
        long affectedRows = 0;

        for (Object entity : models) {

            if(entity instanceof DatabaseModel) {
                affectedRows += getWritableDatabase().insert(
                        ((DatabaseModel) entity).getTableName(),
                        null,
                        ((DatabaseModel) entity).getContentValues()
                );
            }

        }

        return affectedRows;
    }

    /**
     * Writes all of the model's ContentValues into every row matching where, with each ? filled
     * from params; a null where changes the whole table. Returns the number of rows changed.
     */
    public long update(DatabaseModel model, String where, String[] params) {
        return getWritableDatabase().update(
                model.getTableName(),
                model.getContentValues(),
                where,
                params
        );
    }

    /**
     * Only the model's table name is used, and its field values play no part in choosing rows, so
     * a null where clears the table. Returns the number of rows deleted.
     */
    public long delete(DatabaseModel model, String where, String[] params) {
        return getWritableDatabase().delete(
                model.getTableName(),
                where,
                params
        );
    }

    /**
     * Reads every row using the model's columns and returns them as an ArrayList of new objects of
     * the model's runtime class. The list is cast unchecked to T, so the caller must assign it to
     * a List type. The class needs an accessible no-argument constructor; if newInstance fails,
     * the trace is printed and that row is left out. An empty table gives an empty list.
     */
    public <T> T selectAll(DatabaseModel model) {
        ArrayList<Object> queryResult = new ArrayList<>();
        Cursor c = getReadableDatabase().query(
                model.getTableName(),
                model.getColumns(),
                null,
                null,
                null,
                null,
                null
        );

        while (c.moveToNext()) {
            Object entity;
            try {
                entity = model.getClass().newInstance();
                ((DatabaseModel) entity).setFromCursor(c);

                queryResult.add(entity);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // The cursor can be closed here because each object has already copied its row's values in
        // setFromCursor.
        c.close();
        return (T) queryResult;
    }

    /**
     * Works like selectAll but keeps only rows matching where and params; with a null where it
     * returns every row.
     */
    public <T> T selectWhere(DatabaseModel model, String where, String[] params) {
        ArrayList<Object> queryResult = new ArrayList<>();
        Cursor c = getReadableDatabase().query(
                model.getTableName(),
                model.getColumns(),
                where,
                params,
                null,
                null,
                null
        );

        while (c.moveToNext()) {
            Object entity;
            try {
                entity = model.getClass().newInstance();
                ((DatabaseModel) entity).setFromCursor(c);

                queryResult.add(entity);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        c.close();
        return (T) queryResult;
    }

    /**
     * The order string is an ORDER BY clause without the keyword, e.g. "COL_DATE DESC"; null
     * leaves the row order to SQLite.
     */
    public <T> T selectWhere(DatabaseModel model, String where, String[] params, String order) {
        ArrayList<Object> queryResult = new ArrayList<>();
        Cursor c = getReadableDatabase().query(
                model.getTableName(),
                model.getColumns(),
                where,
                params,
                null,
                null,
                order
        );

        while (c.moveToNext()) {
            Object entity;
            try {
                entity = model.getClass().newInstance();
                ((DatabaseModel) entity).setFromCursor(c);

                queryResult.add(entity);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        c.close();
        return (T) queryResult;
    }

    /**
     * Returns one object or null. It gives null when model is null, when no row matches, or when
     * the model's class cannot be instantiated. Only the first row is read, and with no order
     * given SQLite decides which row that is.
     */
    public <T> T selectFirstWhere(DatabaseModel model, String where, String[] params) {
        Object entity = null;
        if (model == null)
            return null;
        Cursor c = getReadableDatabase().query(
                model.getTableName(),
                model.getColumns(),
                where,
                params,
                null,
                null,
                null
        );

        if (c.moveToNext()) {
            try {
                entity = model.getClass().newInstance();
                ((DatabaseModel) entity).setFromCursor(c);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        c.close();
        return (T) entity;
    }

    /**
     * Runs SQL written by the caller. The model only supplies the class to build for each row, so
     * the query's result columns must match what that class's setFromCursor expects; getTableName
     * and getColumns are not used here.
     */
    public <T> T selectRaw(DatabaseModel model, String sql, String[] params) {
        ArrayList<Object> queryResult = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(
                sql,
                params
        );

        while (c.moveToNext()) {
            Object entity;
            try {
                entity = model.getClass().newInstance();
                ((DatabaseModel) entity).setFromCursor(c);

                queryResult.add(entity);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        c.close();
        return (T) queryResult;
    }
}
