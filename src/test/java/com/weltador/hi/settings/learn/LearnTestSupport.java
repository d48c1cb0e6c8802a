/*
 * Shared helpers for the learn screen tests: install puts the app in the state its first start
 * leaves, and the open helpers chain from there. Each helper builds the next screen from the
 * intent the previous one started: openGame calls openLesson, which calls openCourse, which calls
 * learnScreen. One call therefore reaches any screen of lesson 1 of the server's course.
 * Robolectric only queues started intents, so started pops them one at a time, and waitFor pumps
 * the main looper until asynchronous loading ends.
 */
package com.weltador.hi.settings.learn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltador.hi.Host;
import com.weltador.hi.R;
import com.weltador.hi.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Brings the app to the state its first start leaves (splash run, certificate, server) and drives the learn screens. */
public final class LearnTestSupport {
    private LearnTestSupport() {
    }

    public static Context install() throws Exception {
        Host.freshProcess();
        // the host plays any sound file (Robolectric's player knows none by itself)
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every source reports a length of 100 ms and no preparation delay, so playback
                // starts and ends without waiting.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        Context ctx = RuntimeEnvironment.getApplication();
        Host.giveCertificate(ctx);
        Host.startServer();
        // The splash finishes by itself once its start-up work is done; waitFor fails the test
        // after about ten seconds if it never does.
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // Drains every intent the splash queued, so a later started() call returns only what the
        // test's own taps start.
        while (started(splash) != null) {
            // the splash's own start of the home screen is not looked at here
        }
        return ctx;
    }

    public static LearnActivity learnScreen() throws Exception {
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class).setup().get();
        waitGone(learn, R.id.loading_panel);
        return learn;
    }

    /** "title | subtitle" of each course row. */
    public static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        // Children without an item_title view are skipped, so the list can hold other views
        // between course rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(R.id.item_title) != null) {
                rows.add(text(v, R.id.item_title) + " | " + text(v, R.id.item_sub_title));
            }
        }
        return rows;
    }

    /** The course's lessons screen from the Learn screen's row (0: Your list, 1: Oxford, 2: the server's course). */
    public static ListLessionActivity openCourse(int row) throws Exception {
        LearnActivity learn = learnScreen();
        ((ViewGroup) learn.findViewById(R.id.list_course)).getChildAt(row * 2).performClick();
        ListLessionActivity lessons = Robolectric.buildActivity(ListLessionActivity.class, started(learn)).setup().get();
        waitGone(lessons, R.id.loading_panel);
        return lessons;
    }

    /** The list of the lessons screen's tab (0 remaining, 1 completed), laid out. */
    public static RecyclerView tab(ListLessionActivity lessons, int tab) {
        ViewPager pager = lessons.findViewById(R.id.pager);
        final View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // Course tabs hold list_lesson; the user's word list tab holds list_words instead.
        RecyclerView list = page.findViewById(R.id.list_lesson) != null
                ? (RecyclerView) page.findViewById(R.id.list_lesson) : (RecyclerView) page.findViewById(R.id.list_words);
        // An exact 1000 by 9000 pixel measure and layout make the RecyclerView create child views
        // for its rows without a window, so getChildCount and getChildAt see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 9000);
        return list;
    }

    public static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), id));
        return titles;
    }

    /** A course's lesson screen, its words and media loaded. */
    public static GameListActivity openLesson(int course, int tab, int position) throws Exception {
        ListLessionActivity lessons = openCourse(course);
        // Idling first lets the pager's fragments attach their views before tab reads them.
        shadowOf(Looper.getMainLooper()).idle();
        tab(lessons, tab).getChildAt(position).performClick();
        GameListActivity games = Robolectric.buildActivity(GameListActivity.class, started(lessons)).setup().get();
        waitGone(games, R.id.loading_panel);
        return games;
    }

    /** Taps the game's tile in lesson 1 of the server's course; gives the game's intent. */
    public static Intent openGame(int index) throws Exception {
        // Course row 2, tab 0 (remaining), position 0: with nothing recorded, this is lesson 1 of
        // the server's course.
        GameListActivity games = openLesson(2, 0, 0);
        ((ViewGroup) games.findViewById(R.id.game_grid)).getChildAt(index).performClick();
        return started(games);
    }

    public static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of idle, check and a 10 ms sleep, about ten seconds, before failing;
        // the sleep gives background threads time to post their results.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static void waitGone(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.GONE;
            }
        });
    }

    /** A finger down and up on the view. */
    public static void tap(View view) {
        // Sends real touch events rather than performClick, so views that act in their touch
        // handling get both the down and the up. The up comes 50 ms after the down, at the same
        // point (2, 2).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    public static Intent started(Activity activity) {
        // Each call removes the intent it returns; it gives null when nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
