/*
 * Resets the stored last API update date by writing an empty string under
 * Constants.STICKY_LASTAPIUPDATEDATE in the given preferences, committed synchronously.
 */
package com.ixsato.AFC.utils;

import android.content.SharedPreferences;

public class PrefUtils {

    public static void ClearLastApiUpdatedDate(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.STICKY_LASTAPIUPDATEDATE, "");
        editor.commit();
    }

}
