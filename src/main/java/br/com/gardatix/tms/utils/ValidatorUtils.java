package br.com.gardatix.tms.utils;

public class ValidatorUtils {

    /**
     * A fiscal note (NF-e) access key: 44 digits once spaces are removed, the last one being the
     * modulo 11 check digit of the other 43 (weights 2 to 9 from the right, repeated; a remainder
     * of 0 or 1 gives 0).
     */
    public static boolean isCodigoNotaFiscal(String text) {
        String key = StringUtils.removeSpaces(text);
        if (!key.matches("[0-9]{44}")) {
            return false;
        }
        int sum = 0;
        int weight = 2;
        for (int i = 42; i >= 0; i--) {
            sum += (key.charAt(i) - '0') * weight;
            weight = weight == 9 ? 2 : weight + 1;
        }
        int remainder = sum % 11;
        int checkDigit = remainder < 2 ? 0 : 11 - remainder;
        return key.charAt(43) - '0' == checkDigit;
    }
}
