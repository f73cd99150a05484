/*
 * A process-wide singleton that writes the messaging token into the private preferences file
 * "FCMSharedPref" under the key "tagtoken". The Context from the first getInstance call is kept in
 * a static field and used for every later write.
 */
package com.quateto.salesapp.receivers;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmTokenPrefs {

    private static FcmTokenPrefs instance;
    private static Context context;

    private FcmTokenPrefs(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * any later call is ignored.
     */
    public static synchronized FcmTokenPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new FcmTokenPrefs(context);
        }
        return instance;
    }

    public boolean saveTagToken(String token) {

        // apply writes asynchronously, so the method returns true without waiting to learn whether
        // the write reached disk.
        SharedPreferences sharedPref = context.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("tagtoken", token);
        editor.apply();
        return true;
    }
}
