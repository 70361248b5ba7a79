/*
 * Small working replacement for OpenUDID (not served here): the device id is a random id made on
 * first use and kept in the app's preferences.
 */
package net.openudid.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String KEY_ID = "openudid";

    private static String sOpenUDID;

    public static void syncContext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        sOpenUDID = id;
    }

    /** Null until syncContext has run. */
    public static String getOpenUDIDInContext() {
        return sOpenUDID;
    }
}
