/*
 * A named refund category stored in REFUND_TYPES, with a guid as its identity and the name shown
 * wherever it is used as a string list item. Rows are written with getContentValues and read back
 * with setFromCursor, and JSON uses the keys guid and name.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "guid",
        "name"
})
public class RefundType implements DatabaseModel, StringListItem, Serializable {

    public static final String TABLE_NAME = "REFUND_TYPES";

    public static final String COL_GUID = "COL_GUID";
    public static final String COL_NAME = "COL_NAME";

    public static final String CREATE_TABLE_SCRIPT =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COL_GUID + " TEXT, " +
                    COL_NAME + " TEXT " +
                    ");";

    public static final String[] COLUMNS = new String[]{
            COL_GUID,
            COL_NAME
    };

    @JsonProperty("guid")
    private String guid;

    @JsonProperty("name")
    private String name;

    // The no-argument and name-only constructors each draw a new random guid, so two types built
    // with the same name still differ under equals.
    public RefundType(){
        guid = UUID.randomUUID().toString();
    }

    public RefundType(String name){
        guid = UUID.randomUUID().toString();
        this.name = name;
    }

    // For rebuilding an existing type whose guid is already known.
    public RefundType(String guid, String name){
        this.guid = guid;
        this.name = name;
    }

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

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GUID, this.guid);
        contentValues.put(COL_NAME, this.name);
        return contentValues;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // Reads the cursor's current row, which must include both columns.
        guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        name = cursor.getString(cursor.getColumnIndex(COL_NAME));
    }

    @Override
    public String getStringValue() {
        // The list text is the name alone, so a null name gives a null value.
        return name;
    }

    @Override
    public boolean equals(Object obj){
        // Identity is the guid only: names are ignored, two null guids count as equal, and a null
        // guid never equals a set one.
        if ( obj == null || !( obj instanceof RefundType ) ){
            return false;
        }
        else if ( guid == null && ((RefundType) obj).guid == null ){
            return true;
        }
        else if ( guid != null && ((RefundType) obj).guid != null ){
            return guid.equals(((RefundType) obj).guid);
        }
        else{
            return false;
        }
    }

}
