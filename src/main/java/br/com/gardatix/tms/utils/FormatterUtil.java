package br.com.gardatix.tms.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text for dates, money and measures. Dates are epoch milliseconds read in the default time zone;
 * numbers follow the locale of the context given by Application (the device locale before that).
 */
public class FormatterUtil {

    private static Context context;

    public static void setContext(Context context) {
        FormatterUtil.context = context;
    }

    private static Locale getLocale() {
        return context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
    }

    /**
     * "dd/MM/yyyy", with no time: the timeline groups expenses by this text and the server reads it
     * in the itinerary list's date filter.
     */
    public static String formatDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return DateUtils.formatDateSimple(calendar);
    }

    /** "dd/MM/yyyy HH:mm". */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long time) {
        return formatDate(time) + " " + new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * Two decimals with grouping and no currency symbol, e.g. "1.234,56" in pt-BR; callers put the
     * currency code in front. NumbersUtil.parseDoubleString reads it back.
     */
    public static String formatCurrency(double value) {
        return formatDouble(value, 2);
    }

    /** A null value (no recognised amount) is written as 0. */
    public static String formatCurrency(Double value) {
        return formatCurrency(value == null ? 0d : value);
    }

    public static String formatDouble(double value, int decimals) {
        NumberFormat format = NumberFormat.getNumberInstance(getLocale());
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    /** Whole minutes of a duration in milliseconds, without the unit. */
    public static String formatMinutes(long duration) {
        return String.valueOf(Math.round(duration / 60000d));
    }

    /** A duration in milliseconds as hours and minutes, e.g. "1h 05min". */
    public static String formatDuration(long duration) {
        long minutes = Math.round(duration / 60000d);
        return String.format(Locale.US, "%dh %02dmin", minutes / 60, minutes % 60);
    }
}
