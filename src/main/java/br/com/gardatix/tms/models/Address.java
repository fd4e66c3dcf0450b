/*
 * Maps a place to one row of ADDRESSES and to JSON. getContentValues and setFromCursor move the
 * same seven fields named in COLUMNS, and the Jackson annotations give them JSON names in that
 * order, leaving null strings out. equals compares guids only, so an object holding just a guid
 * matches the full stored row.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.interfaces.DatabaseModel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.UUID;

/**
 * A place of the ADDRESSES table, referenced by guid from vendors and expenses. Every new
 * instance starts with a random guid, which setFromCursor or setGuid overwrite.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "guid", "lat", "lng", "address", "city", "state", "country" })
public class Address implements DatabaseModel, Serializable {

    public static final String TABLE_NAME = "ADDRESSES";

    // Expense stores this guid in its COL_ADDRESS_GUID column.
    public static final String COL_GUID = "COL_GUID";
    public static final String COL_LAT = "COL_LAT";
    public static final String COL_LNG = "COL_LNG";
    public static final String COL_ADDRESS = "COL_ADDRESS";
    public static final String COL_CITY = "COL_CITY";
    public static final String COL_STATE = "COL_STATE";
    public static final String COL_COUNTRY = "COL_COUNTRY";

    // Returned as is by getColumns, so a caller that writes into it changes it for every Address;
    // it must stay in step with getContentValues and setFromCursor.
    public static final String[] COLUMNS = new String[]{COL_GUID, COL_LAT, COL_LNG, COL_ADDRESS, COL_CITY, COL_STATE, COL_COUNTRY};

    // The initializer runs for both constructors, so even new Address(text) gets a fresh random
    // guid.
    @JsonProperty("guid")
    private String guid = UUID.randomUUID().toString();
    // Primitive, so NON_NULL never drops lat or lng from JSON; an unset coordinate is written as
    // 0.0.
    @JsonProperty("lat")
    private double lat;
    @JsonProperty("lng")
    private double lng;
    @JsonProperty("address")
    private String address;
    @JsonProperty("city")
    private String city;
    @JsonProperty("state")
    private String state;
    @JsonProperty("country")
    private String country;

    public Address() {
    }

    // Only the text is set; the coordinates stay 0.0 and city, state and country stay null.
    public Address(String address) {
        this.address = address;
    }

    public String getGuid() {
        return guid;
    }

    // Expense.setFromCursor uses this to build an address that carries only a stored guid.
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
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
    public ContentValues getContentValues() {
        // Null fields are put as NULL, so an update with these values clears them in the row.
        ContentValues values = new ContentValues();
        values.put(COL_GUID, guid);
        values.put(COL_LAT, lat);
        values.put(COL_LNG, lng);
        values.put(COL_ADDRESS, address);
        values.put(COL_CITY, city);
        values.put(COL_STATE, state);
        values.put(COL_COUNTRY, country);
        return values;
    }

    @Override
    public void setFromCursor(Cursor c) {
        // The cursor must be on a row that includes every name in COLUMNS; all seven fields are
        // overwritten, the generated guid included.
        guid = c.getString(c.getColumnIndex(COL_GUID));
        lat = c.getDouble(c.getColumnIndex(COL_LAT));
        lng = c.getDouble(c.getColumnIndex(COL_LNG));
        address = c.getString(c.getColumnIndex(COL_ADDRESS));
        city = c.getString(c.getColumnIndex(COL_CITY));
        state = c.getString(c.getColumnIndex(COL_STATE));
        country = c.getString(c.getColumnIndex(COL_COUNTRY));
    }

    // Identity is the guid alone; two null guids are equal.
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof Address))
            return false;
        String other = ((Address) obj).guid;
        return guid == null ? other == null : guid.equals(other);
    }
}
