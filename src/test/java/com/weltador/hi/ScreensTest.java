/*
 * A manifest-wide smoke test that opens every declared activity with the extras its callers
 * supply. A map from class name to an intent and a view id describes each screen. The test reads
 * the activity list from the package manager and asserts the list and the map match one to one. It
 * then builds each activity, settles background work, and checks either the named view or, when
 * the id is 0, a screen-specific fallback. The lesson text and the LessonGroup feed the learning
 * screens, and a bound TouchService is registered so ScreenShotActivity can connect.
 */
package com.weltador.hi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltador.floattouch.TouchService;
import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.model.WordOfTheDay;
import com.weltador.hi.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    /**
     * Gives every test a fresh install with the host certificate and a stub server, through
     * TestApp.prepare.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepare();
    }

    /** Each activity of the manifest, given the extras its callers pass, shows a view of its layout. */
    @Test
    public void everyActivityOfTheManifestOpensWithItsLayout() throws Exception {
        // The lesson word list is read from a path relative to the working directory and trimmed,
        // then passed unchanged as the listWord extra to the game screens.
        String words = new String(Files.readAllBytes(Paths.get("stubs/server/data/api/dict/oxford/lessons/lession_1.txt")),
                StandardCharsets.UTF_8).trim();
        // Minimal lesson group with two lessons, passed as the "data" extra to the lesson-list and
        // game-list screens.
        LessonGroup oxford = new LessonGroup();
        oxford.key = "oxford";
        oxford.lessonName = "Oxford 3000";
        oxford.numOfLesson = 2;
        oxford.totalNum = 2;
        // The popup preference is turned on so NotiActivity shows its dialog, which the
        // NotiActivity branch below reads.
        PrefsHelper.putBoolean(app, "SHOW_POPUP", true);
        // the bubble service ScreenShotActivity binds, as the host would run it
        TouchService touchService = Robolectric.setupService(TouchService.class);
        // Binding to this component hands the real service's binder back to the caller, so
        // ScreenShotActivity's bind succeeds and can be counted below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TouchService.class),
                touchService.onBind(new Intent(app, TouchService.class)));

        // Each value holds the launch intent and the id of a view that must exist afterwards. An
        // id of 0 selects one of the special checks below.
        Map<String, Object[]> screens = new HashMap<>();
        screens.put(SplashScreenActivity.class.getName(), new Object[]{new Intent(), 0});
        screens.put(MainActivity.class.getName(), new Object[]{new Intent(), R.id.wotdView});
        screens.put(WordDetailActivity.class.getName(), new Object[]{new Intent().putExtra("word", "water"), R.id.webview});
        screens.put(AboutActivity.class.getName(), new Object[]{new Intent(), R.id.version});
        screens.put(InviteActivity.class.getName(), new Object[]{new Intent(), R.id.your_code});
        screens.put(ShareActivity.class.getName(), new Object[]{new Intent(), R.id.txtCode});
        screens.put(UpgrateActivity.class.getName(), new Object[]{new Intent(), R.id.btnUpgrade});
        screens.put(WotdActivity.class.getName(), new Object[]{new Intent(), 0});
        // NotiActivity needs a WordOfTheDay extra, and "water" is the word its dialog must show.
        screens.put(NotiActivity.class.getName(), new Object[]{new Intent().putExtra("wotd",
                new WordOfTheDay("water", "paani", "ˈwɔːtə", "1")), 0});
        screens.put(ScreenShotActivity.class.getName(), new Object[]{new Intent(), 0});
        screens.put(com.weltador.hi.settings.recent.RecentWordActivity.class.getName(), new Object[]{new Intent(), R.id.list_words});
        screens.put(com.weltador.hi.settings.dicmanager.DicManagerActivity.class.getName(), new Object[]{new Intent(), R.id.list_app});
        screens.put(com.weltador.hi.settings.display.DisplayActivity.class.getName(), new Object[]{new Intent(), R.id.sb_touch_size});
        screens.put(com.weltador.hi.settings.learn.LearnActivity.class.getName(), new Object[]{new Intent(), R.id.list_course});
        screens.put(com.weltador.hi.settings.learn.ListLessionActivity.class.getName(), new Object[]{
                new Intent().putExtra("data", oxford), R.id.tab_layout});
        screens.put(com.weltador.hi.settings.learn.GameListActivity.class.getName(), new Object[]{new Intent().putExtra("data", oxford)
                .putExtra("lesson", 1L).putExtra("lesson_name", "Lesson 1").putExtra("lesson_type", "oxford"), R.id.game_grid});
        // The game type in the extras differs per activity: 0 for vocabulary, 1 for the word game,
        // 4 for matching.
        screens.put(com.weltador.hi.settings.learn.vocabulary.VocaActivity.class.getName(), new Object[]{game(words, 0), R.id.pager});
        screens.put(com.weltador.hi.settings.learn.wordgame.GameActivity.class.getName(), new Object[]{game(words, 1), R.id.pager});
        screens.put(com.weltador.hi.settings.learn.wordgame.MatchWordActivity.class.getName(), new Object[]{game(words, 4), R.id.grid});

        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Equal sizes, plus the per-name lookup below, mean every manifest activity has an entry
        // and no entry is stale. A new activity fails here until it is added to the map.
        assertEquals(screens.size(), activities.length);
        for (ActivityInfo info : activities) {
            Object[] screen = screens.get(info.name);
            assertNotNull(info.name, screen);
            // The stored intent is pointed at the activity under test before it is built.
            Intent intent = ((Intent) screen[0]).setClassName(app, info.name);
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            // Background work started in onCreate is drained before any view is checked.
            TestApp.settle();
            int viewId = (Integer) screen[1];
            if (viewId != 0) {
                assertNotNull(info.name, activity.findViewById(viewId));
            } else if (activity instanceof NotiActivity) {
                TextView word = ShadowDialog.getLatestDialog().findViewById(R.id.word_name);
                assertEquals("water", word.getText().toString());
            } else if (activity instanceof ScreenShotActivity) {
                // it asks for the screen capture and is bound to the bubble service
                assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
                // Exactly one bound connection is expected, the one to TouchService.
                assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
            } else {
                // Fallback for screens without a chosen view: the content root must hold at least
                // one child, meaning a layout was set.
                assertTrue(info.name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            }
        }
    }

    /**
     * Builds the extras the game screens read, all for lesson 1 of the oxford course. Only the
     * game type varies.
     */
    private static Intent game(String words, int gameType) {
        return new Intent().putExtra("listWord", words).putExtra("title", "Lesson 1").putExtra("gameType", gameType)
                .putExtra("LESSON_NUM", 1).putExtra("LESSON_TYPE", "oxford");
    }
}
