/*
 * Converts between Calendar values and "yyyy-MM-ddTHH:mm" text, plus a day/month/year display
 * format.
 */
package br.com.gardatix.tms.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {

    /**
     * Reads year, month and day from the part before "T" and hour and minute from the part after
     * it; seconds in the input are ignored and set to 0. Input with no "T" keeps the current time
     * of day, and any missing field, non-number or null input returns null.
     */
    public static Calendar parseDate( String date ){
        Calendar calendar = null;

        try {
            calendar = Calendar.getInstance();
            String[] dateAndTime = date.split("T");

            if( dateAndTime.length > 0 )
            {
                String[] dateFields = dateAndTime[0].split( "-" );

                calendar.set(Calendar.DATE, Integer.parseInt(dateFields[2]) );
                // Calendar months start at 0, so "03" is stored as 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(dateFields[1]) - 1 );
                calendar.set(Calendar.YEAR, Integer.parseInt(dateFields[0]) );
            }

            if( dateAndTime.length > 1 )
            {
                String[] timeFields = dateAndTime[1].split( ":" );

                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeFields[0]) );
                calendar.set(Calendar.MINUTE, Integer.parseInt(timeFields[1]) );

                calendar.set(Calendar.SECOND, 0 );
                calendar.set(Calendar.MILLISECOND, 0 );
            }

        } catch( Exception e )
        {
            return null;
        }

        return calendar;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDateSimple( Calendar calendar )
    {
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
        return fmt.format( calendar.getTime() );
    }

    public static String formatIsoDateTime( long time )
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return formatIsoDateTime( calendar );
    }

    /**
     * Pads month, day, hour and minute to two digits, so month index 2 becomes "03" and hour 9
     * becomes "09"; seconds are always written as 00. A two-digit year gets a "20" prefix, so 24
     * becomes "2024", and any exception returns an empty string.
     */
    public static String formatIsoDateTime( Calendar calendar )
    {
        String data = "";

        try {
            String yy = String.valueOf( calendar.get( Calendar.YEAR ) );
            String MM = String.valueOf( calendar.get( Calendar.MONTH ) + 1 );
            String dd = String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) );

            String hh = String.valueOf( calendar.get( Calendar.HOUR_OF_DAY ) );
            String mm = String.valueOf( calendar.get( Calendar.MINUTE ) );

            if( yy.length() == 2)
                yy = "20" + yy;

            if( MM.length() == 1 )
                MM = '0' + MM;

            if( dd.length() == 1 )
                dd = '0' + dd;

            if( hh.length() == 1 )
                hh = '0' + hh;

            if( mm.length() == 1 )
                mm = '0' + mm;

            data = yy + '-' + MM + '-' + dd + 'T' + hh + ':' + mm + ":00";
        }
        catch (Exception e){}

        return data;
    }

}
