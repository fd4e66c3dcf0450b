/*
 * Models an expense category that is stored in the CATEGORIES SQLite table and sent as JSON
 * through Jackson. The DatabaseModel methods form a pair: getContentValues writes every column for
 * an insert or update, and setFromCursor reads the same columns back from a row. The table name,
 * column names, create script and upgrade statements are public constants, so the database code
 * can build and migrate the table. Two categories are equal when their guid is equal, which lets
 * one category be looked up in lists and hash sets by its guid.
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
import java.util.UUID;

/**
 * NON_NULL leaves out null reference fields when serializing, such as a null name. The int, double
 * and boolean fields can never be null, so they are always written. Only guid, name and userId
 * have a fixed order; the remaining properties are written after them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "guid", "name", "userId" })
public class Category implements DatabaseModel, StringListItem, Serializable  {
    //region Propriedades
    @JsonProperty("guid")
    private String guid;

    @JsonProperty("name")
    private String name;

    @JsonProperty("userId")
    private String userId;

    @JsonProperty("color")
    private String color;

    // This JSON key and the two below start with a capital letter, unlike guid, name, userId and
    // color. The names must match the remote JSON exactly for Jackson to map them.
    @JsonProperty("CategoriaId")
    private int categoriaId;

    @JsonProperty("ValorKm")
    private double valorKm;

    @JsonProperty("ComprovanteObrigatorio")
    private boolean comprovanteObrigatorio;
    //endregion

    //region Propriedades constantes
    public static final String TABLE_NAME = "CATEGORIES";
    // These strings are also the keys used in getContentValues and setFromCursor, so renaming one
    // changes both the insert and the read.
    public static final String COL_GUID = "COL_GUID";
    public static final String COL_NAME = "COL_NAME";
    public static final String COL_USER_ID = "COL_USER_ID";
    public static final String COL_COLOR = "COL_COLOR";
    public static final String COL_CATEGORIA_ID = "COL_CATEGORIA_ID";
    public static final String COL_VALOR_KM = "COL_VALOR_KM";
    public static final String COL_COMPROVANTE_OBRIGATORIO = "COL_COMPROVANTE_OBRIGATORIO";
    // getColumns returns this array and it holds all seven columns, so a query built from it gives
    // setFromCursor every index it looks up.
    public static final String[] COLUMNS = {
        COL_GUID, COL_NAME, COL_USER_ID, COL_COLOR, COL_CATEGORIA_ID, COL_VALOR_KM, COL_COMPROVANTE_OBRIGATORIO
    };

    // The create script already holds every column. SQLite gives each column a type affinity, so
    // valorKm is stored as NUMERIC and the boolean as INTEGER.
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE " + TABLE_NAME + " " +
            "(" +
            COL_GUID + " TEXT, " +
            COL_NAME + " TEXT, " +
            COL_USER_ID + " TEXT, " +
            COL_COLOR + " TEXT, " +
            COL_CATEGORIA_ID + " INTEGER, " +
            COL_VALOR_KM + " NUMERIC, " +
            COL_COMPROVANTE_OBRIGATORIO + " INTEGER " +
            ");";

    // Each ALTER statement adds one column to an existing table. The create script already
    // includes all of these columns, so one of them run against a freshly created table fails
    // because the column already exists.
    public static final String UPDATE_TABLE_V2_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_USER_ID + " TEXT;";
    public static final String UPDATE_TABLE_V2_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_COLOR + " TEXT;";
    public static final String UPDATE_TABLE_V3_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_CATEGORIA_ID + " INTEGER;";
    public static final String UPDATE_TABLE_V3_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_VALOR_KM + " NUMERIC;";
    public static final String UPDATE_TABLE_V4_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COL_COMPROVANTE_OBRIGATORIO + " INTEGER;";
    //endregion

    public Category() {
        // A new category gets a random UUID as guid, an empty userId and a fixed default color
        // string. Its name stays null, so NON_NULL leaves it out of the JSON until it is set.
        this.guid = UUID.randomUUID().toString();
        this.userId = "";
        this.color = "#95A5A6";
    }

    // Takes the guid as given and sets no generated id, so a null guid passed here leaves the
    // category equal only to other categories with a null guid.
    public Category(String guid, String name) {
        this.guid = guid;
        this.name = name;
        this.userId = "";
        this.color = "#95A5A6";
    }

    // Like the default constructor, but with a name: the guid is still a random UUID.
    public Category(String name) {
        this.guid = UUID.randomUUID().toString();
        this.name = name;
        this.userId = "";
        this.color = "#95A5A6";
    }

    public Category(String guid, String name, String userId) {
        this.guid = guid;
        this.name = name;
        this.userId = userId;
        this.color = "#95A5A6";
    }

    // The only constructor that takes a color. Every other one fills in the same default color
    // string.
    public Category(String guid, String name, String userId, String color) {
        this.guid = guid;
        this.name = name;
        this.userId = userId;
        this.color = color;
    }

    //region Getters e Setters
    @JsonProperty("guid")
    public String getGuid() {
        return guid;
    }
    @JsonProperty("guid")
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("userId")
    public String getUserId() {
        return userId;
    }
    @JsonProperty("userId")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("color")
    public void setColor(String color) {
        this.color = color;
    }

    @JsonProperty("CategoriaId")
    public int getCategoriaId() {
        return categoriaId;
    }

    @JsonProperty("CategoriaId")
    public void setCategoriaId(int categoriaId) {
        this.categoriaId = categoriaId;
    }

    @JsonProperty("ValorKm")
    public double getValorKm() {
        return valorKm;
    }

    @JsonProperty("ValorKm")
    public void setValorKm(double valorKm) {
        this.valorKm = valorKm;
    }

    @JsonProperty("ComprovanteObrigatorio")
    public boolean getComprovanteObrigatorio() {
        return comprovanteObrigatorio;
    }

    @JsonProperty("ComprovanteObrigatorio")
    public void setComprovanteObrigatorio(boolean comprovanteObrigatorio) {
        this.comprovanteObrigatorio = comprovanteObrigatorio;
    }
    //endregion

    //region Interface DatabaseModel
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GUID, this.guid);
        contentValues.put(COL_NAME, this.name);
        contentValues.put(COL_USER_ID, this.userId);
        contentValues.put(COL_COLOR, this.color);
        contentValues.put(COL_CATEGORIA_ID, this.categoriaId);
        contentValues.put(COL_VALOR_KM, this.valorKm);
        // Android binds a Boolean value as the integer 1 or 0. setFromCursor depends on this,
        // because it treats only 1 as true.
        contentValues.put(COL_COMPROVANTE_OBRIGATORIO, this.comprovanteObrigatorio);
        return contentValues;
    }

    @Override
    public String[] getColumns() {
        return Category.COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // getColumnIndex returns -1 when a column is absent from the cursor, so the cursor must
        // have been queried with all the columns in COLUMNS.
        this.guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        this.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        this.userId = cursor.getString(cursor.getColumnIndex(COL_USER_ID));
        this.color = cursor.getString(cursor.getColumnIndex(COL_COLOR));
        this.categoriaId = cursor.getInt(cursor.getColumnIndex(COL_CATEGORIA_ID));
        this.valorKm = cursor.getDouble(cursor.getColumnIndex(COL_VALOR_KM));
        // Only a stored 1 becomes true; 0, or any other integer, becomes false.
        this.comprovanteObrigatorio = cursor.getInt(cursor.getColumnIndex(COL_COMPROVANTE_OBRIGATORIO)) == 1;
    }
    //endregion

    //region Interface StringListItem
    @Override
    public String getStringValue() {
        return name;
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, so the explicit null check changes nothing. Only
        // guid is compared: a category with the same guid but a different name or color still
        // counts as equal.
        if (o == null || !(o instanceof Category))
            return false;
        // Two categories whose guids are both null count as equal. If only one guid is null, they
        // are not equal.
        if (this.guid == null && ((Category) o).guid == null)
            return true;
        if (this.guid == null || ((Category) o).guid == null)
            return false;
        return this.guid.equals(((Category) o).guid);
    }

    @Override
    public int hashCode() {
        // The hash comes only from guid, with 0 for a null guid, so it stays consistent with
        // equals. Changing the guid of a category already held in a hash set or map makes it
        // impossible to find there.
        return guid == null ? 0 : guid.hashCode();
    }
}
