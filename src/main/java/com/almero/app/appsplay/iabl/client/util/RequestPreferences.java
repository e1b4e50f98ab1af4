/*
 * Keeps one shared instance that wraps the private IABL shared-preferences file. In that file, two
 * boolean flags record that a request has started and that the transaction list has been checked.
 * open must be called with a Context first; until then each getter returns false and each setter
 * does nothing. The setters only ever store true and nothing here resets a flag, so once written
 * it stays set across restarts.
 */
package com.almero.app.appsplay.iabl.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class RequestPreferences {
    private static volatile RequestPreferences instance = null;
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    private final String prefsName = "IABL";
    private final String requestStartKey = "REQUEST_START";
    private final String checkedTransactionListKey = "CHECKED_TRANSACTIONLIST";

    public static RequestPreferences getInstance() {
        if(instance == null) {
            instance = new RequestPreferences();
        }
        return instance;
    }

    /**
     * Later calls keep the file and editor from the first call, whatever Context they pass.
     */
    public final void open(final Context ctx) {
        if(preferences == null) {
            preferences = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        if(editor == null) {
            editor = preferences.edit();
        }
    }

    public final boolean isRequestStart() {
        if(preferences == null) return false;

        return preferences.getBoolean(requestStartKey, false);
    }

    public final void setRequestStart() {
        if(editor == null) return;

        editor.putBoolean(requestStartKey, true);
        editor.commit();

    }

    public final boolean isCheckedTransactionList() {
        if(preferences == null) return false;

        return preferences.getBoolean(checkedTransactionListKey, false);
    }

    public final void setCheckedTransactionList() {
        if(editor == null) return;

        editor.putBoolean(checkedTransactionListKey, true);
        editor.commit();
    }
}
