/*
 * Models a payment method with a guid and a name, stored in the PAYMENT_METHODS SQLite table and
 * sent as JSON through Jackson. getContentValues writes the two columns, and setFromCursor reads
 * them back from a row queried with COLUMNS. getStringValue gives the name for list display.
 * Equality and hashCode depend only on the guid, so two objects with the same guid count as the
 * same method even if their names differ, and a null guid is equal only to another null guid.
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
 * NON_NULL leaves out a null name or guid, so a method built without a name is written with only
 * its guid.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "guid", "name" })
public class PaymentMethod implements DatabaseModel, StringListItem, Serializable {
    //region Propriedades
    @JsonProperty("guid")
    private String guid;

    @JsonProperty("name")
    private String name;
    //endregion

    //region Propriedades constantes
    public static final String TABLE_NAME = "PAYMENT_METHODS";
    // COL_GUID and COL_NAME are the same strings as in Category, but each belongs to its own
    // table, so the two do not clash.
    public static final String COL_GUID = "COL_GUID";
    public static final String COL_NAME = "COL_NAME";
    public static final String[] COLUMNS = { COL_GUID, COL_NAME };

    // Both columns are TEXT and no ALTER statements exist, so this script is the table's full
    // shape.
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE " + TABLE_NAME + " " +
            "(" +
            COL_GUID + " TEXT, " +
            COL_NAME + " TEXT " +
            ");";
    //endregion

    public PaymentMethod() {
        // A new method gets a random UUID as guid and a null name.
        this.guid = UUID.randomUUID().toString();
    }

    public PaymentMethod(String name) {
        this.guid = UUID.randomUUID().toString();
        this.name = name;
    }

    // The guid is used as given and may be null. With a null guid, equals matches only other
    // methods that also have a null guid.
    public PaymentMethod(String guid, String name) {
        this.guid = guid;
        this.name = name;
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
    //endregion

    //region Interface DatabaseModel
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // A null name is stored as NULL in the column, and setFromCursor reads it back as null.
        contentValues.put(COL_GUID, this.guid);
        contentValues.put(COL_NAME, this.name);
        return contentValues;
    }

    @Override
    public String[] getColumns() {
        return PaymentMethod.COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // The cursor must include both columns; getColumnIndex returns -1 for a missing one.
        this.guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        this.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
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
        // instanceof already returns false for null, and subclasses of PaymentMethod also pass
        // this check.
        if (o == null || !(o instanceof PaymentMethod))
            return false;
        if (this.guid == null && ((PaymentMethod) o).guid == null)
            return true;
        if (this.guid == null || ((PaymentMethod) o).guid == null)
            return false;
        // Only the guids are compared; the names play no part in equality.
        return this.guid.equals( ((PaymentMethod) o).guid );
    }

    @Override
    public int hashCode() {
        // A null guid hashes to 0, in line with equals treating two null guids as equal.
        return guid == null ? 0 : guid.hashCode();
    }
}
