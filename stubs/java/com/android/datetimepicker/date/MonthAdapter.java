// Stand-in for MonthAdapter of the com.android.datetimepicker library (not served): only the
// CalendarDay value that DatePickerDialog.getSelectedDay() hands to the app.
package com.android.datetimepicker.date;

public class MonthAdapter {

    public static class CalendarDay {
        private final int year;
        private final int month;
        private final int day;

        /** month is 0-based, as Calendar.MONTH. */
        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
