package br.com.gardatix.tms.utils;

import java.util.ArrayList;
import java.util.List;

import br.com.gardatix.tms.interfaces.StringListItem;

public class StringUtils {

    /** The items' texts, in a list that adapters may add to; null gives an empty list. */
    public static ArrayList<String> parseListString(List<? extends StringListItem> items) {
        ArrayList<String> list = new ArrayList<>();
        if (items != null) {
            for (StringListItem item : items) {
                list.add(item.getStringValue());
            }
        }
        return list;
    }

    public static String removeSpaces(String text) {
        return text.replaceAll("\\s", "");
    }

    /**
     * 1 minus the edit (Levenshtein) distance over the longer length: 1 for equal texts, 0 for
     * texts with nothing in common. Used to match OCR misreads such as "VAL0R TOTAL".
     */
    public static double similarity(String first, String second) {
        int longest = Math.max(first.length(), second.length());
        if (longest == 0) {
            return 1;
        }
        int[] distances = new int[second.length() + 1];
        for (int j = 0; j <= second.length(); j++) {
            distances[j] = j;
        }
        for (int i = 1; i <= first.length(); i++) {
            int diagonal = distances[0];
            distances[0] = i;
            for (int j = 1; j <= second.length(); j++) {
                int above = distances[j];
                int substitution = diagonal + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1);
                distances[j] = Math.min(substitution, Math.min(above, distances[j - 1]) + 1);
                diagonal = above;
            }
        }
        return (longest - distances[second.length()]) / (double) longest;
    }
}
