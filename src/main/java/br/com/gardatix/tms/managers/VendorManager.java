/*
 * Saves vendors together with their addresses, and loads all vendors with their addresses filled
 * in from the local database. Each call runs on a new background thread and reports through
 * returnOnMainThread. Vendor and address records are both matched by GUID, and an address is
 * written or read only when its GUID is non-empty.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.models.Vendor;

import java.util.ArrayList;
import java.util.Iterator;

public class VendorManager extends Manager {
    public void save(final Vendor vendor, final Context context, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                long inserted = 0;
                // A null vendor, or one with a null or empty GUID, writes nothing, so the result
                // is RESULT_FIRST_USER with a change count of 0.
                if (!(vendor == null || vendor.getGuid() == null || vendor.getGuid().length() <= 0)) {
                    // Save the vendor's address first so the vendor references an existing record
                    if (!(vendor.getAddress() == null || vendor.getAddress().getGuid() == null || vendor.getAddress().getGuid().length() <= 0)) {
                        if (getDatabase(context).selectFirstWhere(vendor.getAddress(), "COL_GUID=?", new String[]{vendor.getAddress().getGuid()}) != null) {
                            getDatabase(context).update(vendor.getAddress(), "COL_GUID=?", new String[]{vendor.getAddress().getGuid()});
                        } else {
                            getDatabase(context).insert(vendor.getAddress());
                        }
                    }
                    // The outcome of the address write is not captured; only the vendor's update
                    // or insert decides the result.
                    if (getDatabase(context).selectFirstWhere(vendor, "COL_GUID=?", new String[]{vendor.getGuid()}) != null) {
                        inserted = getDatabase(context).update(vendor, "COL_GUID=?", new String[]{vendor.getGuid()});
                    } else {
                        inserted = getDatabase(context).insert(vendor);
                    }
                }
                if (callback != null) {
                    int result = inserted > 0 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER;
                    Bundle extras = new Bundle();
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, inserted);
                    // EXTRA_ITEMS here holds the single vendor passed in, not a list.
                    extras.putSerializable(Configurations.EXTRA_ITEMS, vendor);
                    returnOnMainThread(callback, result, extras);
                }
            }
        }).start();
    }

    public void selectAll(final Context context, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                // No filter is applied and the rows are sorted by name ascending. Afterwards each
                // vendor's address is replaced by the stored record when its GUID is non-empty,
                // and otherwise left as loaded.
                ArrayList<Vendor> vendors = getDatabase(context).selectWhere(new Vendor(), null, null, "COL_NAME asc");
                Iterator it = vendors.iterator();
                while (it.hasNext()) {
                    Vendor vendor = (Vendor) it.next();
                    if (!(vendor.getAddress() == null || vendor.getAddress().getGuid() == null || vendor.getAddress().getGuid().length() <= 0)) {
                        vendor.setAddress(getDatabase(context).selectFirstWhere(vendor.getAddress(), "COL_GUID=?", new String[]{vendor.getAddress().getGuid()}));
                    }
                }
                if (callback != null) {
                    Bundle extras = new Bundle();
                    // RESULT_OK is sent every time, with the vendor count as the change count,
                    // even when the list is empty.
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, vendors.size());
                    extras.putSerializable(Configurations.EXTRA_ITEMS, vendors);
                    returnOnMainThread(callback, Activity.RESULT_OK, extras);
                }
            }
        }).start();
    }
}
