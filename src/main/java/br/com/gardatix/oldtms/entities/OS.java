/*
 * Represents one row of the SQLite oss table and orders these rows by date. The constants give the
 * table, the column names, the creation script and the projection, and setFromCursor copies a
 * positioned cursor row into the persisted fields. Ordering comes in three forms: compareTo for
 * the natural ascending order, and two Object-typed comparators for ascending and descending
 * sorts. Each parses the text date through DateUtils.parseDate, compares epoch milliseconds and
 * breaks ties on the os string.
 */
package br.com.gardatix.oldtms.entities;

import android.database.Cursor;

import br.com.gardatix.tms.utils.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

public class OS implements Serializable, Comparable<OS> {

    // table and column names
    public static final String TABLE_NAME = "oss";
    public static final String COLUMN_ID = "os_id";
    public static final String COLUMN_EXT_ID = "os_ext_id";
    public static final String COLUMN_OS = "os_os";
    public static final String COLUMN_CITY = "os_city";
    public static final String COLUMN_DATE = "os_date";
    public static final String COLUMN_FLIGHT = "os_flight";
    public static final String COLUMN_HOTEL = "os_hotel";
    public static final String COLUMN_CAR = "os_car";
    public static final String COLUMN_EMPRESA = "os_empresa";

    /**
     * os_date is TEXT, not a number, so rows are ordered only after the date is parsed in Java; an
     * ORDER BY on this column would sort the raw text instead.
     */
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY, " +
            COLUMN_EXT_ID + " TEXT, " +
            COLUMN_OS + " TEXT, " +
            COLUMN_CITY + " TEXT, " +
            COLUMN_DATE + " TEXT, " +
            COLUMN_EMPRESA + " TEXT, " +
            COLUMN_FLIGHT + " INTEGER, " +
            COLUMN_HOTEL + " INTEGER, " +
            COLUMN_CAR + " INTEGER );";

    /**
     * Same columns as the script in a different order; setFromCursor reads by name, so only which
     * columns are listed matters.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_EXT_ID,
            COLUMN_OS,
            COLUMN_CITY,
            COLUMN_DATE,
            COLUMN_FLIGHT,
            COLUMN_HOTEL,
            COLUMN_CAR,
            COLUMN_EMPRESA
    };

    private long id;
    private String extId;
    private String os;
    /**
     * viajante, timelimit, centroDeCusto, justificativa, motivoViagem and valorTotal have no
     * column and are not read by setFromCursor. They hold only what their setters put there.
     */
    private String viajante;
    private String timelimit;
    private String city;
    private String date;
    private boolean hasFlight;
    private boolean hasHotel;
    private boolean hasCar;
    private String centroDeCusto;
    private String justificativa;
    private String motivoViagem;
    private double valorTotal;
    private String empresa;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getViajante() {
        return viajante;
    }

    public void setViajante(String viajante) {
        this.viajante = viajante;
    }

    public String getTimelimit() {
        return timelimit;
    }

    public void setTimelimit(String timelimit) {
        this.timelimit = timelimit;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isHasFlight() {
        return hasFlight;
    }

    public void setHasFlight(boolean hasFlight) {
        this.hasFlight = hasFlight;
    }

    public boolean isHasHotel() {
        return hasHotel;
    }

    public void setHasHotel(boolean hasHotel) {
        this.hasHotel = hasHotel;
    }

    public boolean isHasCar() {
        return hasCar;
    }

    public void setHasCar(boolean hasCar) {
        this.hasCar = hasCar;
    }

    public String getCentroDeCusto() {
        return centroDeCusto;
    }

    public void setCentroDeCusto(String centroDeCusto) {
        this.centroDeCusto = centroDeCusto;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public String getMotivoViagem() {
        return motivoViagem;
    }

    public void setMotivoViagem(String motivoViagem) {
        this.motivoViagem = motivoViagem;
    }

    public double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    /**
     * Fills only id, extId, city, date, empresa, the three flags and os; the other fields keep
     * whatever they held. Each flag reads as true only for a stored 1. An exception is printed and
     * swallowed, leaving the fields after the failing one unset.
     */
    public void setFromCursor(Cursor cursor) {
        try {
            id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
            extId = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_ID));
            city = cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
            date = cursor.getString(cursor.getColumnIndex(COLUMN_DATE));
            empresa = cursor.getString(cursor.getColumnIndex(COLUMN_EMPRESA));
            hasFlight = cursor.getInt(cursor.getColumnIndex(COLUMN_FLIGHT)) == 1;
            hasHotel = cursor.getInt(cursor.getColumnIndex(COLUMN_HOTEL)) == 1;
            hasCar = cursor.getInt(cursor.getColumnIndex(COLUMN_CAR)) == 1;
            os = cursor.getString(cursor.getColumnIndex(COLUMN_OS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Typed on Object so it can sort untyped lists. Equal dates are ordered by order number. The
     * comparison returns 0 when an element is not an OS, its date fails to parse or its order
     * number is null.
     */
    public static final Comparator<Object> COMPARATOR_ASC = new Comparator<Object>() {
        public int compare(Object v1, Object v2) {

            try {
                // Worked case: with equal dates, os values "A12" and "A3" give a negative result,
                // because String.compareTo compares character by character and '1' precedes '3'.
                Calendar d1 = DateUtils.parseDate(((OS) v1).date);
                long timeD1 = d1.getTimeInMillis();
                Calendar d2 = DateUtils.parseDate(((OS) v2).date);
                long timeD2 = d2.getTimeInMillis();
                // Comparing the two longs with < and > avoids the overflow that subtracting them
                // and casting to int could cause.
                if (timeD1 < timeD2)
                    return -1;
                if (timeD1 > timeD2)
                    return +1;
                return ((OS) v1).os.compareTo(((OS) v2).os);
            } catch (Exception e) {
                return 0;
            }

        }
    };

    /**
     * Mirrors COMPARATOR_ASC: a later date sorts first and, on equal dates, the larger os string
     * sorts first, since the arguments are swapped in the tie-break. It returns 0 in the same
     * cases.
     */
    public static final Comparator<Object> COMPARATOR_DESC = new Comparator<Object>() {
        public int compare(Object v1, Object v2) {

            try {
                Calendar d1 = DateUtils.parseDate(((OS) v1).date);
                long timeD1 = d1.getTimeInMillis();
                Calendar d2 = DateUtils.parseDate(((OS) v2).date);
                long timeD2 = d2.getTimeInMillis();
                if (timeD1 < timeD2)
                    return +1;
                if (timeD1 > timeD2)
                    return -1;
                return ((OS) v2).os.compareTo(((OS) v1).os);
            } catch (Exception e) {
                return 0;
            }

        }
    };

    /**
     * Unlike the comparators, nothing is caught here, so any exception from parsing either date,
     * or a null other, reaches the caller. A null os sorts before a non-null one and two nulls
     * tie; for example, null against "A1" gives -1.
     */
    @Override
    public int compareTo(OS other) {

        Calendar d1 = DateUtils.parseDate(date);
        long timeD1 = d1.getTimeInMillis();
        Calendar d2 = DateUtils.parseDate(other.date);
        long timeD2 = d2.getTimeInMillis();
        if (timeD1 < timeD2)
            return -1;
        if (timeD1 > timeD2)
            return +1;
        return os == null ? (other.os == null ? 0 : -1) : (other.os == null ? +1 : os.compareTo(other.os));

    }
}
