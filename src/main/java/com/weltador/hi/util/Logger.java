/*
 * Writes value to the Android debug log under tag key.
 */
package com.weltador.hi.util;

import android.util.Log;

public class Logger {
    public static void log(String key, String value) {
        Log.d(key, value);
    }
}
