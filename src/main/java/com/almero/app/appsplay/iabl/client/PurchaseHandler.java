/*
 * Turns the Cursor sent after a use-flag update into one ContentData for
 * CheckerCallback.successPurchase, closing the cursor first; messages whose obj is not a Cursor
 * are ignored.
 */
package com.almero.app.appsplay.iabl.client;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

final class PurchaseHandler extends Handler {
    final LicenseCache cache;
    private final CheckerCallback callback;

    PurchaseHandler(LicenseCache _cache, CheckerCallback _callback) {
        cache = _cache;
        callback = _callback;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        ContentData contentData;
        if (message.obj instanceof Cursor) {
            Cursor cursor = (Cursor) message.obj;
            contentData = new ContentData();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Each row overwrites contentData, so only the last row is reported; with no
                    // rows the callback gets an empty ContentData.
                    while (cursor.moveToNext()) {
                        contentData = cache.makeContentData(cursor);
                    }
                }
                cursor.close();
            }
            callback.successPurchase(contentData);
        }
    }
}
