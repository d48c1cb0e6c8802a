/*
 * Prepares the Robolectric environment the way a device and a cold app start would. It installs
 * the signing certificate, starts the replacement server on the proxy port, clears process-wide
 * singletons and runs the launch sequence from SplashScreenActivity to MainActivity. Tests then
 * move between screens with next, read a detail screen's HTML with meaning and find the search box
 * with searchField. waitFor does the waiting, idling the main looper between real sleeps because
 * dictionary and network work finish on background threads.
 */
package com.weltador.hi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DatabaseManager;
import com.weltador.hi.util.Speaker;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.settings.dicmanager.DicItem;
import com.weltador.stubs.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's part for tests and the start command: the signing certificate and the servers. */
public final class Host {
    // the port the JVM's proxy settings name (pom.xml: proxy.port)
    public static final int SERVER_PORT = Integer.getInteger("http.proxyPort", 18080);

    private Host() {
    }

    /** Gives the app its signing certificate (stubs/signing-cert.der), as a device does for an installed app. */
    public static void giveCertificate(Context context) throws Exception {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The path is relative to the working directory the tests run in; a missing file makes
        // Files.readAllBytes throw.
        info.signatures = new Signature[]{new Signature(Files.readAllBytes(Paths.get("stubs/signing-cert.der")))};
    }

    /** Starts the replacement server that the JVM's proxy settings send the app's requests to. */
    public static void startServer() throws IOException {
        try {
            ReplacementServer.start(SERVER_PORT);
        } catch (BindException alreadyServedByAnotherSandbox) {
            // a test class in another Robolectric sandbox started it
        }
    }

    /** Runs the main looper while background work goes on, until done (20 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The sleep sits in the loop's update part, so the first check runs at once. 400 rounds of
        // 50 ms give the 20 s bound, after which AssertionError ends the test.
        for (int i = 0; i < 400; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** A new process: the app's singletons from an earlier test (open databases, the speaker) are gone. */
    public static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseManager.class, Speaker.class}) {
            // Each class must have a static field named instance, or getDeclaredField throws
            // NoSuchFieldException; setting it to null drops the object an earlier test left
            // there.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Starts the app as the launcher does and follows SplashScreenActivity to MainActivity. */
    public static ActivityController<MainActivity> start(Context context) throws Exception {
        // The order matters: singletons are cleared, and the certificate and server are ready,
        // before the splash screen runs its start-up work.
        freshProcess();
        giveCertificate(context);
        startServer();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The one-element array lets the lambda keep the intent it finds, since a lambda can
        // capture only effectively final variables.
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        // start returns only when the word-of-the-day name has text, which marks the end of
        // MainActivity's start-up loading.
        waitFor(() -> ((TextView) controller.get().findViewById(R.id.wotd_word_name)).length() > 0);
        return controller;
    }

    /** As if English-Vietnamese had been downloaded and chosen in the dictionary manager before this start. */
    public static ActivityController<MainActivity> startWithEnglishVietnamese(Context context) throws Exception {
        String appDir = AppUtils.getAppDir(context);
        AppUtils.copyAsset(context, appDir, "English-Vietnamese-2.0.zip");
        // These steps run before start, so the splash screen finds this dictionary already
        // installed and chosen, with first use already past.
        AppUtils.copyDatabase(new DicItem("2\tEnglish-Vietnamese\t1\t24/10/2017 11:16\t2.0:1"), appDir,
                context.getDatabasePath("db.db").getParent(), context);
        PrefsHelper.putString(context, "SETTING_CURRENT_DIC", "English-Vietnamese.db");
        PrefsHelper.putBoolean(context, "SETTING_FIRST_USE", false);
        return start(context);
    }

    /** Opens the activity the given one started, and waits for the meaning a WordDetailActivity shows. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        // Only a detail screen is waited for; the wait ends once its WebView has been given data.
        if (next instanceof WordDetailActivity) waitFor(() -> meaning(next) != null);
        return next;
    }

    /** The HTML a WordDetailActivity's WebView was last given. */
    public static String meaning(Activity detail) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** The search bar's text field in the activity's SearchView. */
    public static EditText searchField(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Searches depth-first with children in order, so the first EditText found wins; a leaf
        // that is not an EditText gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = searchField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
