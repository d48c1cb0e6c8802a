/*
 * A manual launcher run as a single Robolectric test with native graphics. It sets up the host
 * certificate and stub server, then starts SplashScreenActivity. Each screen is settled until it
 * either starts another activity or its visible text stops changing. The screen's texts are then
 * printed and a PNG of its decor view is written, and the next activity is built from the intent
 * it started. The run stops at MainActivity or when a screen starts nothing.
 */
package com.weltador.hi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test run): mvn -B test -Dtest=StartApp
 * Plays the host's part only: gives the signing certificate, starts the replacement server,
 * launches SplashScreenActivity and follows the activities it starts up to MainActivity, printing
 * each screen's visible texts and writing its screenshot to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.giveCertificate(RuntimeEnvironment.getApplication());
        Host.startServer();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The screen counter numbers the screenshot files in launch order, starting at 1.
        for (int screen = 1; ; screen++) {
            Intent next = settle(activity);
            show(screen, activity);
            // The chain ends on reaching MainActivity or on a screen that settled without starting
            // another activity.
            if (activity instanceof MainActivity || next == null) return;
            // The next activity is built from the class named in the started intent, with that
            // intent passed along so its extras arrive.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    /** Runs the main looper while background work goes on: until the screen starts another or stays unchanged for a second. */
    private static Intent settle(Activity activity) throws InterruptedException {
        String last = null;
        // At most 300 rounds of 100 ms, about 30 seconds. The loop also stops after 10 rounds in a
        // row with the same text, about one second without change.
        for (int i = 0, still = 0; i < 300 && still < 10; i++, Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            // A started activity ends settling at once and is returned to the caller.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            String now = String.join("\n", texts(activity.getWindow().getDecorView(), new ArrayList<String>()));
            // Any text change resets the stillness count to zero.
            still = now.equals(last) ? still + 1 : 0;
            last = now;
        }
        return null;
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) System.out.println("  " + text);
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size and is drawn through the view's own draw
        // pass.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + name + ".png");
        // Creates target/screens if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot " + file + "]");
    }

    /**
     * Collects text in depth-first pre-order, keeping only shown TextViews with non-empty text, so
     * hidden views and blank labels are left out.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
