/*
 * Models a currency by its code, stored in the CURRENCIES SQLite table and serialized with
 * Jackson. getContentValues and setFromCursor write and read the same two columns, and
 * getStringValue shows the code in lists. Equality and hashing use only the code, so one code
 * counts once in a set whatever its userId.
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

/**
 * userId has no getter or setter, so Jackson reads and writes it only through the annotated field.
 * NON_NULL leaves out a null code or userId.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "code", "userId" })
public class Currency implements DatabaseModel, StringListItem, Serializable {
    //region Propriedades
    @JsonProperty("code")
    private String code;

    @JsonProperty("userId")
    private String userId;
    //endregion

    //region Propriedades constantes
    public static final String TABLE_NAME = "CURRENCIES";
    public static final String COL_CODE = "COL_CODE";
    public static final String COL_USER_ID = "COL_USER_ID";
    // The column names match those of the other tables, such as COL_USER_ID in Category, but each
    // is qualified by its own table.
    public static final String[] COLUMNS = { COL_CODE, COL_USER_ID };

    // No ALTER statements exist for this table, so the create script is its full shape.
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE " + TABLE_NAME + " " +
            "(" +
            COL_CODE + " TEXT, " +
            COL_USER_ID + " TEXT " +
            ");";
    //endregion

    //region Construtores
    public Currency() {
        // Both fields start as empty strings rather than null, so the default object is still
        // written with both keys.
        this.code = "";
        this.userId = "";
    }

    public Currency(String code) {
        this.code = code;
        this.userId = "";
    }

    public Currency(String code, String userId) {
        this.code = code;
        this.userId = userId;
    }
    //endregion

    //region Getters e Setters
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    //endregion

    //region Interface DatabaseModel
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return Currency.COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // The cursor must contain both columns. getColumnIndex returns -1 for a missing one.
        this.code = cursor.getString(cursor.getColumnIndex(COL_CODE));
        this.userId = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_CODE, this.code);
        contentValues.put(COL_USER_ID, this.userId);
        return contentValues;
    }
    //endregion

    //region Interface StringListItem
    @Override
    public String getStringValue() {
        return this.code;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        // Two currencies are equal when their codes are equal; userId is ignored. Two null codes
        // count as equal, and one null code makes them unequal.
        if (o == null || !(o instanceof Currency))
            return false;
        if (this.code == null && ((Currency) o).code == null)
            return true;
        if (this.code == null || ((Currency) o).code == null)
            return false;
        return this.code.equals(((Currency) o).code);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0. The hash is built from the same field that equals compares.
        return code == null ? 0 : code.hashCode();
    }
}
