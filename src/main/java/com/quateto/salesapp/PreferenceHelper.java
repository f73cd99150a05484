/*
 * Static helpers that write and read string values in the app's default SharedPreferences.
 */
package com.quateto.salesapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PreferenceHelper {
    /**
     * Returns true only when commit succeeds or in the Profilepic case below; a null context or an
     * empty key gives false without writing.
     */
    public static boolean savePreference(Context context,String key,String value) {
        Boolean result = false;
        if (context != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            if (preference != null && !TextUtils.isEmpty(key)) {
                // A null Profilepic value is skipped and reported as success, keeping any stored
                // picture; for other keys a null value goes to putString, which removes the entry.
                if (value == null && key.equals("Profilepic")) {
                    result = true;
                }else {
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(key,value);
                    result = editor.commit();
                }
            }else
                result = false;
        } else
            result = false;
        return result;
    }

    /**
     * Returns null for a null context or a key that was never stored.
     */
    public static String getPreference(Context context,String key) {
        String result = null;
        if(context != null) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            if (preference != null)
                result = preference.getString(key, null);
        }
        return result;
    }
}
