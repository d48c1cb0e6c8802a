// Stand-in for Google Analytics' Tracker: each hit goes to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", name + " hit " + params);
    }
}
