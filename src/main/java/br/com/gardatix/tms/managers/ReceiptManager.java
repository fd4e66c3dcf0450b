/*
 * Saves, deletes and lists ReceiptPicture rows in the local database, matching records by the
 * receipt's GUID. Each method starts its own thread, uses getDatabase(context) from Manager, and
 * reports a result code plus a Bundle through returnOnMainThread when a callback is given. With a
 * null callback the work still runs but nothing is reported. Deleting also removes the picture
 * file named after the GUID in the storage folder.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.models.ReceiptPicture;

import java.io.File;
import java.util.ArrayList;

/**
 * Manager reponsible to handle Receipt like CRUD.
 */
public class ReceiptManager extends Manager {

    /**
     * Updates the row with the same COL_GUID if one exists, otherwise inserts the receipt. A null
     * receipt or a null or empty GUID skips the database, leaves rowsAffected at 0, and reports
     * RESULT_FIRST_USER.
     */
    public void save(final ReceiptPicture receipt, final Context context, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int opResult = Activity.RESULT_FIRST_USER;
                long rowsAffected = 0;
                if (receipt != null && receipt.getGuid() != null && receipt.getGuid().length() > 0) {
                    if (getDatabase(context).selectFirstWhere(
                            receipt, "COL_GUID=?", new String[]{receipt.getGuid()}) != null) {
                        rowsAffected = getDatabase(context).update(receipt, "COL_GUID=?", new String[]{receipt.getGuid()});
                    } else {
                        rowsAffected = getDatabase(context).insert(receipt);
                    }
                }
                if (callback != null) {
                    // Any positive count is success; for example, an update touching 1 row gives
                    // RESULT_OK. The receipt is returned in the bundle either way.
                    if (rowsAffected > 0) {
                        opResult = Activity.RESULT_OK;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong(Configurations.EXTRA_ITEMS_CHANGED, rowsAffected);
                    bundle.putSerializable(Configurations.EXTRA_ITEMS, receipt);
                    returnOnMainThread(callback, opResult, bundle);
                }
            }
        }).start();
    }

    public void delete(final ReceiptPicture receipt, final Context context, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int opResult = Activity.RESULT_FIRST_USER;
                long rowsAffected = 0;
                if (receipt != null && receipt.getGuid() != null && receipt.getGuid().length() > 0) {
                    // The file is removed before the row, and the boolean from File.delete is
                    // ignored, so a missing file does not stop the row deletion.
                    new File(Configurations.STORAGE_FOLDER_ABSOLUTE_PATH, receipt.getGuid() + Configurations.PICTURES_EXTENSION).delete();
                    rowsAffected = getDatabase(context).delete(receipt, "COL_GUID=?", new String[]{receipt.getGuid()});
                }
                if (callback != null) {
                    // Only exactly one deleted row counts as success. A count of 0, or 2 if the
                    // GUID were stored twice, reports RESULT_FIRST_USER.
                    if (rowsAffected == 1) {
                        opResult = Activity.RESULT_OK;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong(Configurations.EXTRA_ITEMS_CHANGED, rowsAffected);
                    returnOnMainThread(callback, opResult, bundle);
                }
            }
        }).start();
    }

    public void getLocalReceipts(final Context context, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Selects receipts whose COL_IS_ATTACHED is "0", newest COL_DATE first. It reports
                // RESULT_OK even for an empty list, with the list's size under
                // EXTRA_ITEMS_CHANGED.
                ArrayList<ReceiptPicture> receiptPictures = getDatabase(context).selectWhere(new ReceiptPicture(), "COL_IS_ATTACHED=?", new String[]{"0"}, "COL_DATE desc");
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong(Configurations.EXTRA_ITEMS_CHANGED, receiptPictures.size());
                    bundle.putSerializable(Configurations.EXTRA_ITEMS, receiptPictures);
                    returnOnMainThread(callback, Activity.RESULT_OK, bundle);
                }
            }
        }).start();
    }
}
