/*
 * Gives out category colours by cycling through a fixed list of eight hex values. The list and the
 * position in it are static, so every caller shares the same rotation.
 */
package br.com.gardatix.argomobile.helpers;

import br.com.gardatix.tms.managers.Manager;

import java.util.ArrayList;

public class CategoriesHelper extends Manager {
    private static ArrayList<String> COLOR_PALETTE;
    /**
     * Starts at -1 so the first call raises it to 0 and returns the first colour. The ninth call
     * wraps back to the first colour, because 8 % 8 = 0.
     */
    private static int lastColor = -1;

    public static String getCategoryColor(){
        // The palette is built on the first call and reused by later calls.
        if(COLOR_PALETTE == null){
            COLOR_PALETTE = new ArrayList<>();
            COLOR_PALETTE.add("#1ABC9C");
            COLOR_PALETTE.add("#27AE60");
            COLOR_PALETTE.add("#3498DB");
            COLOR_PALETTE.add("#9B59B6");
            COLOR_PALETTE.add("#F39C12");
            COLOR_PALETTE.add("#D35400");
            COLOR_PALETTE.add("#E74C3C");
            COLOR_PALETTE.add("#95A5A6");
        }
        lastColor++;
        return COLOR_PALETTE.get(lastColor % COLOR_PALETTE.size());
    }
}
