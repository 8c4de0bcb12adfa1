/*
 * Static helper that writes every message at Log.wtf level under one fixed tag.
 */
package info.weldanix.notepad.utils;

import android.util.Log;

public class Bloknote {

    private static final String TAG = "exampledev.bloknot.TAG";

    public static void simpleLog(String message) {
        Log.wtf(TAG, message);
    }
}
