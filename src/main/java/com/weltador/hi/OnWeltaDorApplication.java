/*
 * Sets up the mobile ads SDK at startup and keeps the application context in a static field. It
 * also hands out a single analytics tracker that is created lazily.
 */
package com.weltador.hi;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class OnWeltaDorApplication extends MultiDexApplication {
  private static Context appContext;

  private Tracker tracker;

  @Override
  public void onCreate() {
    super.onCreate();
    MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    appContext = getApplicationContext();

  }

  /**
   * The method is synchronized so that concurrent first calls build only one tracker from the
   * global_tracker configuration.
   */
  public synchronized Tracker getTracker() {
    if (tracker == null) {
      GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
      tracker = ga.newTracker(R.xml.global_tracker);
    }
    return tracker;
  }
}
