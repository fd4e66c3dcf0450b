/*
 * Represents a vendor that is read and written as JSON through Jackson, stored as one row of the
 * VENDORS SQLite table through the DatabaseModel methods, and shown in lists through the
 * StringListItem and ListItem.ListItemParser methods. Address and Category are stored only by
 * guid: getContentValues writes their guids, and setFromCursor rebuilds them as new objects
 * holding nothing but that guid. Equality and hashing both depend only on guid.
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
        "name",
        "address",
        "category",
})
public class Vendor implements DatabaseModel, StringListItem, Serializable, ListItem.ListItemParser{

    public static final String TABLE_NAME = "VENDORS";

    public static final String COL_GUID = "COL_GUID";
    public static final String COL_NAME = "COL_NAME";
    public static final String COL_ADDRESS_GUID = "COL_ADDRESS_GUID";
    public static final String COL_CATEGORY_GUID = "COL_CATEGORY_GUID";

    // All four columns are untyped TEXT with no key or constraint, so the table itself does not
    // reject two rows with the same guid; the literal "VENDORS" must stay in step with TABLE_NAME.
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE VENDORS (" +
            COL_GUID + " TEXT, " +
            COL_NAME + " TEXT, " +
            COL_ADDRESS_GUID + " TEXT, " +
            COL_CATEGORY_GUID + " TEXT " +
            ");";


    // The same four column names that setFromCursor reads, so a query using getColumns() returns
    // every column that method needs.
    public static final String[] COLUMNS = new String[]{COL_GUID, COL_NAME, COL_ADDRESS_GUID, COL_CATEGORY_GUID};

    @JsonProperty("guid")
    private String guid = UUID.randomUUID().toString();
    @JsonProperty("name")
    private String name;
    @JsonProperty("address")
    private Address address;
    @JsonProperty("category")
    private Category category;

    public Vendor(){
    }

    public Vendor(String name){
        this.name = name;
    }

    public Vendor(String name, Category category){
        this.category = category;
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

    @JsonProperty("address")
    public Address getAddress() {
        return address;
    }

    @JsonProperty("address")
    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_GUID, guid);
        values.put(COL_NAME, name);

        // When address is null its key is left out of the values, so an insert made from them
        // stores NULL in COL_ADDRESS_GUID; category below behaves the same way.
        if(address != null){
            values.put(COL_ADDRESS_GUID, address.getGuid());
        }

        if(category != null){
            values.put(COL_CATEGORY_GUID, category.getGuid());
        }

        return values;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void setFromCursor(Cursor c) {
        // The cursor must contain all four columns, because getColumnIndex returns -1 for a column
        // it lacks.
        guid = c.getString(c.getColumnIndex(COL_GUID));
        name = c.getString(c.getColumnIndex(COL_NAME));
        // Address and Category are always created, even when the stored guid is null, so a loaded
        // vendor never has a null address and getListItemSubtitle will call getAddress() on this
        // guid-only object.
        address = new Address();
        address.setGuid(c.getString(c.getColumnIndex(COL_ADDRESS_GUID)));
        category = new Category();
        category.setGuid(c.getString(c.getColumnIndex(COL_CATEGORY_GUID)));
    }

    @Override
    public String getStringValue() {
        return name;
    }


    @Override
    public boolean equals(Object obj) {
        // Two vendors whose guids are both null count as equal; if only one guid is null the
        // checks fall through to false. For example, guids "x" and "x" are equal and "x" and null
        // are not, which agrees with hashCode returning 0 for null.
        if(obj != null && obj instanceof Vendor){

            if(this.guid == null && ((Vendor) obj).guid == null) {
                return true;
            }

            if(this.guid != null && ((Vendor) obj).guid != null) {
                return this.guid.equals(((Vendor) obj).guid);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return guid == null ? 0 : guid.hashCode();
    }

    @Override
    public String getListItemTitle() {
        return name;
    }

    @Override
    public String getListItemSubtitle() {
        // Returns null only when no Address object is attached at all.
        return address == null ? null : address.getAddress();
    }

    @Override
    public String getListItemGuid() {
        return guid;
    }

    @Override
    public String getListItemImage() {
        return null;
    }
}
