package br.com.gardatix.tms.utils;

public class NumbersUtil {

    /**
     * Reads text written by FormatterUtil.formatCurrency or Mask.currencyMask, in any locale: both
     * always end in two decimals, so the digits are the amount in cents ("1.234,56" and "1,234.56"
     * give 1234.56). Text without digits, such as an empty field, gives 0.
     */
    public static double parseDoubleString(String text) {
        double cents = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                if (Character.isDigit(text.charAt(i))) {
                    cents = cents * 10 + Character.digit(text.charAt(i), 10);
                }
            }
        }
        return cents / 100;
    }
}
