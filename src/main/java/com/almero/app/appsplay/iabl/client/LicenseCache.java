/*
 * Stores purchase records as database rows in which each column holds one field encrypted by the
 * StringCipher, and rebuilds ContentData objects from rows by decrypting them. Reads and the
 * use-flag update are passed to TransactionDatabase together with a Handler
 * (TransactionListHandler or PurchaseHandler). That handler keeps a reference to this cache, calls
 * makeContentData on each row of the Cursor it receives and then reports to the CheckerCallback.
 * hasValidLicense depends on the static cachedEntries list and on a flag in RequestPreferences,
 * and cacheContentDataList sets both.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.almero.app.appsplay.iabl.client.util.DebugPrint;
import com.almero.app.appsplay.iabl.client.util.RequestException;
import com.almero.app.appsplay.iabl.client.util.RequestPreferences;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class LicenseCache {
    /**
     * Raw list shared by all instances. It starts empty in each process and is replaced by
     * reference, not copied, in cacheContentDataList, so later changes the caller makes to the
     * list it passed show up here.
     */
    private static ArrayList cachedEntries = new ArrayList();
    private Context context;
    private StringCipher obfuscator;

    public LicenseCache(Context _context, StringCipher _obfuscator) {
        context = _context;
        obfuscator = _obfuscator;
    }

    /**
     * True only when the shared list is non-empty and the checked-transaction flag is set. For
     * example, a new process starts with an empty list, so this returns false until
     * cacheContentDataList has run in it, whatever the flag holds. RequestPreferences is opened
     * with this context before the flag is read.
     */
    public final boolean hasValidLicense() {
        RequestPreferences.getInstance().open(context);
        if (cachedEntries.size() <= 0
                || RequestPreferences.getInstance().isCheckedTransactionList() == false) {
            return false;
        }

        return true;
    }

    /**
     * Returns at once; the rows reach checkerCallback.resultTransactionList through the
     * TransactionListHandler, which decrypts each row with makeContentData. Nothing here touches
     * cachedEntries or the checked flag.
     */
    public final void queryTransactions(CheckerCallback checkerCallback) {
        TransactionListHandler transactionListHandler = new TransactionListHandler(this, checkerCallback);
        TransactionDatabase.getInstance(context).queryTransactions(transactionListHandler);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved it onto
     * a row. Every column is decrypted on its own. If any decrypt throws RequestException, the
     * error is logged and the object is returned with only the fields set before the failure, the
     * rest left at ContentData's defaults.
     */
    ContentData makeContentData(Cursor a_oCursor) {
        ContentData contentData = new ContentData();

        try {
            // These log lines decrypt IID, title and purchase type a second time just for output;
            // a failure in them jumps to the catch before any setter runs, leaving contentData
            // empty.
            DebugPrint.print("============decryptContentData==============");
            DebugPrint.print("decryptContentData::cryptCID="
                    + TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                            "m_sIID") + ";decrypt="
                    + obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                            "m_sIID")));
            DebugPrint.print("decryptContentData::cryptTitle="
                    + TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                            "m_sTitle")
                    + ";decrypt="
                    + obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                            "m_sTitle")));
            DebugPrint.print("decryptContentData::cryptPurchaseType="
                    + TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                            "m_sPurchaseType")
                    + ";decrypt="
                    + obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                            "m_sPurchaseType")));

            contentData.setIID(obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sIID")));
            contentData.setTitle(obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sTitle")));
            contentData.setPrice(obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sPrice")));
            contentData.setPurchaseDeviceId(obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sPurchaseDeviceId")));
            contentData.setPurchaseType(obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sPurchaseType")));
            contentData.setOrderId(obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sOrderId")));

            // The device ids come back as one '|'-joined string. Pattern.quote is needed because
            // TextUtils.split treats its separator as a regular expression, in which a bare '|'
            // means alternation. Example: "a|b" becomes ["a", "b"].
            ArrayList deviceList = new ArrayList();
            String decryptedDeviceIdList = obfuscator.decrypt(TransactionColumns.INSTANCE.getColumnString(a_oCursor,
                    "m_sDeviceIdList"));
            String[] deviceIdList = null;

            // An empty decrypted string skips the split and leads to an empty device list.
            if (decryptedDeviceIdList.length() > 0) {
                deviceIdList = TextUtils.split(decryptedDeviceIdList, Pattern.quote("|"));
            }
            if (deviceIdList != null && deviceIdList.length > 0) {
                for (int i = 0; i < deviceIdList.length; i++) {
                    deviceList.add(deviceIdList[i]);
                }
            }
            contentData.setDeviceIdList(deviceList);

        } catch (RequestException e) {
            DebugPrint.print("makeContentDataFormCursor ValidationException !!!");
            e.printStackTrace();
        }

        return contentData;
    }

    /**
     * Each element must be a ContentData, or the cast throws before anything is written. The
     * stored rows are replaced as one set, not merged, and the list is kept in cachedEntries so that
     * hasValidLicense lets getTransactionList answer from the database while a request is running.
     */
    public final void cacheContentDataList(ArrayList contentDataList) {
        ArrayList encryptedContentDataList = new ArrayList();
        for (int i = 0; i < contentDataList.size(); i++) {
            encryptedContentDataList
                    .add(encryptContentData((ContentData) contentDataList.get(i)));
        }
        TransactionDatabase.getInstance(context).replaceAllTransactions(encryptedContentDataList);
        cachedEntries = contentDataList;
        // The flag is set last, after both the stored rows and the shared list are updated, so on
        // this thread hasValidLicense sees the flag only once the list is in place.
        RequestPreferences.getInstance().open(context);
        RequestPreferences.getInstance().setCheckedTransactionList();
    }

    private ContentValues encryptContentData(ContentData a_oContentData) {
        ContentValues contentValues = new ContentValues();

        DebugPrint.print("============encryptContentData==============");
        DebugPrint.print("encryptContentData:: a_oContentData.getCID()="
                + a_oContentData.getIID() + ";m_oObfuscator="
                + obfuscator.encrypt(a_oContentData.getIID()));
        DebugPrint.print("encryptContentData:: a_oContentData.getTitle()="
                + a_oContentData.getTitle() + ";m_oObfuscator="
                + obfuscator.encrypt(a_oContentData.getTitle()));
        DebugPrint.print("encryptContentData:: a_oContentData.getPrice()="
                + a_oContentData.getPrice() + ";m_oObfuscator="
                + obfuscator.encrypt(a_oContentData.getPrice()));
        DebugPrint.print("encryptContentData:: a_oContentData.getPurchaseType()="
                + a_oContentData.getPurchaseType()
                + ";m_oObfuscator="
                + obfuscator.encrypt(""+a_oContentData.getPurchaseType()));
        // Logging only: each id is encrypted here just for the printed text, then encrypted again
        // further down as part of the joined string.
        for (int i = 0; i < a_oContentData.getDeviceIdList().size(); i++) {
            DebugPrint.print("encryptContentData:: a_oContentData.getDeviceIdList("+i+")="
                    + a_oContentData.getDeviceIdList().get(i) + ";m_oObfuscator="
                    + obfuscator.encrypt(a_oContentData.getDeviceIdList().get(i)));
        }

        contentValues.put("m_sIID",
                obfuscator.encrypt(a_oContentData.getIID()));
        contentValues.put("m_sTitle",
                obfuscator.encrypt(a_oContentData.getTitle()));
        contentValues.put("m_sPrice",
                obfuscator.encrypt(a_oContentData.getPrice()));
        contentValues.put("m_sPurchaseType",
                obfuscator.encrypt(a_oContentData.getPurchaseType()));
        contentValues.put("m_sPurchaseDeviceId",
                obfuscator.encrypt(a_oContentData.getPurchaseDeviceId()));
        contentValues.put("m_sOrderId", obfuscator.encrypt(a_oContentData.getOrderId()));

        // Device ids are stored as one '|'-separated string
        String deviceIdList = "";
        // Appends '|' after every id except the last. Example: ["a", "b", "c"] gives "a|b|c" and a
        // single id gives "a". An empty list leaves "", which is still encrypted and stored.
        for (int i = 0; i < a_oContentData.getDeviceIdList().size(); i++) {
            deviceIdList += a_oContentData.getDeviceIdList().get(i);
            if (i != a_oContentData.getDeviceIdList().size() - 1) {
                deviceIdList += "|";
            }
        }
        contentValues.put("m_sDeviceIdList", obfuscator.encrypt(deviceIdList));

        return contentValues;
    }

    /**
     * Adds one encrypted row beside the existing ones instead of replacing them. It leaves
     * cachedEntries and the checked flag alone, so hasValidLicense is unaffected.
     */
    public final void cacheLicense(ContentData a_oContentData) {
        DebugPrint.print("IABL",
                "cacheLicense rawData" + a_oContentData.getIID());
        DebugPrint.print("IABL",
                "cacheLicense rawData" + a_oContentData.getTitle());
        DebugPrint.print("IABL",
                "cacheLicense rawData" + a_oContentData.getPrice());

        TransactionDatabase.getInstance(context).insertTransaction(
                encryptContentData(a_oContentData));
    }

    /**
     * Stores the encrypted a_sUseFlag in m_sUseFlag of the row matched by IID and order id, both
     * encrypted as they are stored. The resulting Cursor reaches checkerCallback through
     * PurchaseHandler.
     */
    public final void updateUseFlag(String a_sPurchasedIID, String a_sPurchasedOrderId,
            String a_sUseFlag, CheckerCallback checkerCallback) {
        PurchaseHandler purchaseHandler = new PurchaseHandler(this, checkerCallback);
        ContentValues contentValues = new ContentValues();
        contentValues.put("m_sUseFlag",
                obfuscator.encrypt(a_sUseFlag));
        DebugPrint.print("updateTransactionUseFlag a_sUseFlag=" + a_sUseFlag);
        TransactionDatabase.getInstance(context).updateTransaction(contentValues,
         obfuscator.encrypt(a_sPurchasedIID), obfuscator.encrypt(a_sPurchasedOrderId), purchaseHandler);
    }
}
