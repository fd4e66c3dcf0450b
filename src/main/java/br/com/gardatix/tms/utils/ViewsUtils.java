/*
 * Sizes a ListView to show every row at once by summing each adapter item's measured height plus
 * the dividers between items and storing the total as the layout height; with no adapter it
 * returns false and changes nothing.
 */
package br.com.gardatix.tms.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewsUtils {


    public static boolean setListViewHeightBasedOnItems(ListView listview) {

        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listview);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listview.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set listview height.
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            // Example: three 40px rows with 2px dividers give 120 + 2 * 2 = 124.
            params.height = totalItemsHeight + totalDividersHeight;
            listview.setLayoutParams(params);
            listview.requestLayout();

            return true;

        } else {
            return false;
        }
    }

}
