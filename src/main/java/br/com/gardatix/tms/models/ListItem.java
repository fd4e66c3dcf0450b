package br.com.gardatix.tms.models;

/**
 * Holder of the ListItemParser contract: what ListSelectActivity shows for each selectable item.
 */
public class ListItem {

    public interface ListItemParser {
        String getListItemTitle();

        String getListItemSubtitle();

        /**
         * Path of an image file, or null for none.
         */
        String getListItemImage();

        String getListItemGuid();
    }
}
