// Stand-in for Google Analytics (play-services-analytics) GoogleAnalytics: hands out trackers
// that write each hit to the log instead of sending it.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    public Tracker newTracker(int configResId) {
        // Reads no settings from the config XML, only its resource name.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
