/*
 * An expense report with a name, a start and end time in epoch milliseconds and a sent flag, kept
 * in the REPORTS table and mapped to JSON with lower-case keys. Each instance gets a random guid
 * from the field initializer, which runs before any constructor body. Both constructors then set
 * both dates to the current time, and later setters, JSON values or setFromCursor overwrite them.
 * The guid alone decides equals.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "guid",
        "startdate",
        "enddate",
        "name",
        "issent"
})
public class Report implements DatabaseModel, Serializable {

    public static final String TABLE_NAME = "REPORTS";

    public static final String COL_GUID = "COL_GUID";
    public static final String COL_START_DATE = "COL_START_DATE";
    public static final String COL_END_DATE = "COL_END_DATE";
    public static final String COL_NAME = "COL_NAME";
    public static final String COL_IS_SENT = "COL_IS_SENT";

    // The date columns are declared DATE, which SQLite gives NUMERIC affinity, so the long
    // millisecond values are stored as integers and read back unchanged with getLong.
    public static final String CREATE_TABLE_SCRIPT =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COL_GUID + " TEXT, " +
                    COL_START_DATE + " DATE, " +
                    COL_END_DATE + " DATE, " +
                    COL_NAME + " TEXT, " +
                    COL_IS_SENT + " INTEGER" +
                    ");";

    public static final String[] COLUMNS = new String[]{
            COL_GUID,
            COL_START_DATE,
            COL_END_DATE,
            COL_NAME,
            COL_IS_SENT
    };

    // Assigned before either constructor runs, so every new Report has a guid, even when a
    // deserializer uses the no-argument constructor and the JSON lacks guid.
    @JsonProperty("guid")
    private String guid = UUID.randomUUID().toString();

    @JsonProperty("startdate")
    private long startdate;

    @JsonProperty("enddate")
    private long enddate;

    @JsonProperty("name")
    private String name;

    @JsonProperty("issent")
    private boolean issent;

    public Report(){
        // Two separate clock reads, so start and end may differ slightly.
        this.startdate = System.currentTimeMillis();
        this.enddate = System.currentTimeMillis();
    }

    public Report(String name){
        this.name = name;
        this.startdate = System.currentTimeMillis();
        this.enddate = System.currentTimeMillis();
    }

    @JsonProperty("guid")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("guid")
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonProperty("startdate")
    public long getStartdate() {
        return startdate;
    }

    @JsonProperty("startdate")
    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    @JsonProperty("enddate")
    public long getEnddate() {
        return enddate;
    }

    @JsonProperty("enddate")
    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    // The methods are named isSent and setSent, but the annotation keeps the JSON key issent,
    // matching the order list.
    @JsonProperty("issent")
    public boolean isSent() {
        return issent;
    }

    @JsonProperty("issent")
    public void setSent(boolean issent) {
        this.issent = issent;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GUID, this.guid);
        contentValues.put(COL_START_DATE, this.startdate);
        contentValues.put(COL_END_DATE, this.enddate);
        contentValues.put(COL_NAME, this.name);
        // Android binds the Boolean as 1 or 0, and setFromCursor maps only 1 back to true.
        contentValues.put(COL_IS_SENT, this.issent);
        return contentValues;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // Needs the cursor on a row with every name in COLUMNS; the guid read here replaces the
        // random one made at construction.
        guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        startdate = cursor.getLong(cursor.getColumnIndex(COL_START_DATE));
        enddate = cursor.getLong(cursor.getColumnIndex(COL_END_DATE));
        name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        issent = cursor.getInt(cursor.getColumnIndex(COL_IS_SENT)) == 1;
    }

    @Override
    public boolean equals(Object obj){
        // Equality uses the guid alone: two null guids count as equal, and one null against one
        // set counts as unequal.
        if ( obj == null || !( obj instanceof Report ) ){
            return false;
        }
        else if ( guid == null && ((Report) obj).guid == null ){
            return true;
        }
        else if ( guid != null && ((Report) obj).guid != null ){
            return guid.equals(((Report) obj).guid);
        }
        else{
            return false;
        }
    }

}
