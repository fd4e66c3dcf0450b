/*
 * Maps an icon code string to a drawable resource id through exact, case-sensitive comparisons
 * against eighteen fixed codes, each returning the drawable named after the code with a leading
 * underscore.
 */
package br.com.gardatix.tms.utils;

import br.com.gardatix.tms.R;

public class WeatherUtils {

    /**
     * Example: "10n" returns R.drawable._10n, while an unlisted code such as "10N" falls through
     * to R.drawable._02d. A null argument throws NullPointerException, since equals is called on
     * it. A new code needs its own branch ahead of the final else.
     */
    public final static int getIcon(String icon){
        if(icon.equals("01d")){
            return R.drawable._01d;
        }else if(icon.equals("02d")){
            return R.drawable._02d;
        }else if(icon.equals("03d")){
            return R.drawable._03d;
        }else if(icon.equals("04d")){
            return R.drawable._04d;
        }else if(icon.equals("09d")){
            return R.drawable._09d;
        }else if(icon.equals("10d")){
            return R.drawable._10d;
        }else if(icon.equals("11d")){
            return R.drawable._11d;
        }else if(icon.equals("13d")){
            return R.drawable._13d;
        }else if(icon.equals("50d")){
            return R.drawable._50d;
        }else if(icon.equals("01n")){
            return R.drawable._01n;
        }else if(icon.equals("02n")){
            return R.drawable._02n;
        }else if(icon.equals("03n")){
            return R.drawable._03n;
        }else if(icon.equals("04n")){
            return R.drawable._04n;
        }else if(icon.equals("09n")){
            return R.drawable._09n;
        }else if(icon.equals("10n")){
            return R.drawable._10n;
        }else if(icon.equals("11n")){
            return R.drawable._11n;
        }else if(icon.equals("13n")){
            return R.drawable._13n;
        }else if(icon.equals("50n")){
            return R.drawable._50n;
        }else{
            return R.drawable._02d;
        }

    }
}
