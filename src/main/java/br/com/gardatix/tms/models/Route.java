/*
 * Describes one recorded route. It maps the route to JSON through Jackson annotations and to a row
 * of the local ROUTES table through the DatabaseModel methods. Both forms use the same ten fields.
 * Jackson reads and writes them through the annotated accessors. getContentValues copies them into
 * a row for saving, and setFromCursor copies a queried row back into them. CREATE_TABLE_SCRIPT,
 * COLUMNS and both conversion methods use the same COL_ constants, so a new field must be added to
 * each of them and to the JSON order list.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.interfaces.DatabaseModel;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * NON_NULL leaves null Strings out of the JSON. The double and long fields can never be null, so
 * they are always written, as 0 when never set. The order list only fixes the sequence in which
 * properties are written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "guid",
        "distance",
        "duration",
        "kmvalue",
        "polyline",
        "startdate",
        "enddate",
        "startaddress",
        "endaddress",
        "units"
})
public class Route implements DatabaseModel, Serializable
{

    // Each property uses the same JsonProperty name on its field and on both accessors, so
    // changing a JSON key means changing all three.
    @JsonProperty("guid")
    private String guid;
    @JsonProperty("distance")
    private double distance;
    @JsonProperty("duration")
    private long duration;
    @JsonProperty("kmvalue")
    private double kmvalue;
    @JsonProperty("polyline")
    private String polyline;
    // startdate and enddate are plain long numbers with no date conversion here or in the cursor
    // and ContentValues code, so whatever unit the caller sets is what the JSON and the table
    // hold.
    @JsonProperty("startdate")
    private long startdate;
    @JsonProperty("enddate")
    private long enddate;
    @JsonProperty("startaddress")
    private String startaddress;
    @JsonProperty("endaddress")
    private String endaddress;
    @JsonProperty("units")
    private String units;

    @JsonProperty("guid")
    public String getGuid() {
        return guid;
    }

    @JsonProperty("guid")
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonProperty("distance")
    public double getDistance() {
        return distance;
    }

    @JsonProperty("distance")
    public void setDistance(double distance) {
        this.distance = distance;
    }

    @JsonProperty("duration")
    public long getDuration() {
        return duration;
    }

    @JsonProperty("duration")
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @JsonProperty("kmvalue")
    public double getKmvalue() {
        return kmvalue;
    }

    @JsonProperty("kmvalue")
    public void setKmvalue(double kmvalue) {
        this.kmvalue = kmvalue;
    }

    @JsonProperty("polyline")
    public String getPolyline() {
        return polyline;
    }

    @JsonProperty("polyline")
    public void setPolyline(String polyline) {
        this.polyline = polyline;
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

    @JsonProperty("startaddress")
    public String getStartaddress() {
        return startaddress;
    }

    @JsonProperty("startaddress")
    public void setStartaddress(String startaddress) {
        this.startaddress = startaddress;
    }

    @JsonProperty("endaddress")
    public String getEndaddress() {
        return endaddress;
    }

    @JsonProperty("endaddress")
    public void setEndaddress(String endaddress) {
        this.endaddress = endaddress;
    }

    @JsonProperty("units")
    public String getUnits() {
        return units;
    }

    @JsonProperty("units")
    public void setUnits(String units) {
        this.units = units;
    }

    //Tabela de rotas no aplicativo
    public static final String COL_GUID = "COL_GUID";
    public static final String COL_DISTANCE = "COL_DISTANCE";
    public static final String COL_DURATION = "COL_DURATION";
    public static final String COL_POLYLINE = "COL_POLYLINE";
    public static final String COL_KMVALUE = "COL_KMVALUE";
    public static final String COL_START_DATE = "COL_START_DATE";
    public static final String COL_END_DATE = "COL_END_DATE";
    public static final String COL_START_ADDRESS = "COL_START_ADDRESS";
    public static final String COL_END_ADDRESS = "COL_END_ADDRESS";
    public static final String COL_UNITS = "COL_UNITS";

    // Lists the ten columns in the order CREATE_TABLE_SCRIPT declares them, which differs from the
    // JSON order because polyline comes before kmvalue. setFromCursor finds each column by name,
    // so this order does not affect reading a row.
    public static final String[] COLUMNS = {
            COL_GUID,
            COL_DISTANCE,
            COL_DURATION,
            COL_POLYLINE,
            COL_KMVALUE,
            COL_START_DATE,
            COL_END_DATE,
            COL_START_ADDRESS,
            COL_END_ADDRESS,
            COL_UNITS
    };

    public static final String TABLE_NAME = "ROUTES";

    // Builds the table with no primary key or constraints, so inserting the same guid twice stores
    // two rows. The DATETIME columns receive the long values from getContentValues as numbers, not
    // as date text.
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE "
            + TABLE_NAME + " ("
            + COL_GUID + " TEXT, "
            + COL_DISTANCE + " NUMERIC, "
            + COL_DURATION + " NUMERIC, "
            + COL_POLYLINE + " TEXT, "
            + COL_KMVALUE + " NUMERIC, "
            + COL_START_DATE + " DATETIME, "
            + COL_END_DATE + " DATETIME, "
            + COL_START_ADDRESS + " TEXT, "
            + COL_END_ADDRESS + " TEXT, "
            + COL_UNITS + " TEXT "
            + ");";

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    // Reads the row at the cursor's current position, so the cursor must contain every name in
    // COLUMNS. getColumnIndex returns -1 for a missing name, and reading at -1 fails. Nothing here
    // checks or catches that, so the failure reaches the caller.
    @Override
    public void setFromCursor(Cursor cursor) {
        this.guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        this.distance = cursor.getDouble(cursor.getColumnIndex(COL_DISTANCE));
        this.duration = cursor.getLong(cursor.getColumnIndex(COL_DURATION));
        this.polyline = cursor.getString(cursor.getColumnIndex(COL_POLYLINE));
        this.kmvalue = cursor.getDouble(cursor.getColumnIndex(COL_KMVALUE));
        this.startdate = cursor.getLong(cursor.getColumnIndex(COL_START_DATE));
        this.enddate = cursor.getLong(cursor.getColumnIndex(COL_END_DATE));
        this.startaddress = cursor.getString(cursor.getColumnIndex(COL_START_ADDRESS));
        this.endaddress = cursor.getString(cursor.getColumnIndex(COL_END_ADDRESS));
        this.units = cursor.getString(cursor.getColumnIndex(COL_UNITS));
    }

    // Returns a new ContentValues that holds all ten fields under their column names. A null
    // String is put as a null value, so that column is stored as NULL.
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_GUID, guid);
        values.put(COL_DISTANCE, distance);
        values.put(COL_DURATION, duration);
        values.put(COL_POLYLINE, polyline);
        values.put(COL_KMVALUE, kmvalue);
        values.put(COL_START_DATE, startdate);
        values.put(COL_END_DATE, enddate);
        values.put(COL_START_ADDRESS, startaddress);
        values.put(COL_END_ADDRESS, endaddress);
        values.put(COL_UNITS, units);
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
