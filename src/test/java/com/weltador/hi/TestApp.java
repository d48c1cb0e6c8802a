/*
 * Shared setup for the Robolectric tests. prepare must run first in each test: it gives the
 * certificate, starts the stub server, resets the process and installs a fresh paused executor for
 * AsyncTasks. settle then alternately idles the main looper and runs every queued task until no
 * task ran. firstStart uses settle to complete a splash-screen first start and returns the
 * MainActivity intent it produced.
 */
package com.weltador.hi;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** Starts each test as a fresh install on the host, with AsyncTasks run when the test lets them. */
public final class TestApp {
    /**
     * Replaced by every prepare call. settle and firstStart depend on it being set.
     */
    private static PausedExecutorService executor;

    private TestApp() {
    }

    public static void prepare() throws Exception {
        Host.giveCertificate(RuntimeEnvironment.getApplication());
        Host.startServer();
        Host.freshProcess();
        // AsyncTasks are queued on the paused executor and run only when settle drains it.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs queued background work and the main looper until neither has anything left. */
    public static void settle() {
        // Main-thread callbacks can queue more background work and finished tasks can post back to
        // the main thread, so both are drained again until a pass runs no task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** Runs the splash screen as a first start does (it installs English-Hindi) and returns its MainActivity intent. */
    public static Intent firstStart() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();
        // The intent the splash screen started, which tests pass to Robolectric to build
        // MainActivity.
        return shadowOf(splash).getNextStartedActivity();
    }
}
