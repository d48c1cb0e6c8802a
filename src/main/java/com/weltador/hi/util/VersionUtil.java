/*
 * Compares the running SDK level with two thresholds, so alarm code can choose the strongest
 * scheduling call the device supports.
 */
package com.weltador.hi.util;

import android.os.Build;

public class VersionUtil {
    // setExactAndAllowWhileIdle came with API 23
    public static boolean supportsIdleAlarms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // setExact came with API 19
    public static boolean supportsExactAlarms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
