// Stand-in for Crashlytics (crash reporting, not served on Maven Central): writes to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void setString(String key, String value) {
        // Keys are only logged and are not kept for later reports, unlike Crashlytics.
        Log.i(TAG, key + "=" + value);
    }
}
