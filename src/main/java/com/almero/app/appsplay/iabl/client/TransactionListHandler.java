/*
 * Turns the Cursor from a transaction query into a list holding one decrypted ContentData per row,
 * closes the cursor, and hands the list to CheckerCallback.resultTransactionList; a message
 * without a Cursor produces no callback.
 */
package com.almero.app.appsplay.iabl.client;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class TransactionListHandler extends Handler {
    final LicenseCache cache;
    private final CheckerCallback callback;

    TransactionListHandler(LicenseCache licenseCache, CheckerCallback checkerCallback) {
        cache = licenseCache;
        callback = checkerCallback;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        ArrayList contentDataList;
        if (message.obj instanceof Cursor) {
            Cursor cursor = (Cursor) message.obj;
            contentDataList = new ArrayList();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Rows keep cursor order; a cursor with no rows still reaches the callback, as
                    // an empty list.
                    while (cursor.moveToNext()) {
                        contentDataList.add(cache.makeContentData(cursor));
                    }
                }
                cursor.close();
            }
            callback.resultTransactionList(contentDataList);
        }
    }
}
