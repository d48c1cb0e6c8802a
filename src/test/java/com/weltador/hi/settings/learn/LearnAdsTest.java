/*
 * Checks that a free user's lessons go on without ads: no ad fills, no interstitial comes and no
 * pro lesson unlocks. setUp resets the app through TestApp and creates the learning tables, so
 * each test starts with empty progress. The tests drive the screens directly with hand-made
 * intents and models instead of going through the home screen.
 */
package com.weltador.hi.settings.learn;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.weltador.data.db.LessonRecord;
import com.weltador.hi.R;
import com.weltador.hi.TestApp;
import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.settings.learn.vocabulary.VocaActivity;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Ads of the lessons for a free user: they never fill, and no ad shows. */
@RunWith(RobolectricTestRunner.class)
public class LearnAdsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepare();
        new LearningRepository(app).createTables();
    }

    @Test
    public void cardSetEndsWithItsResultAndNoInterstitial() throws Exception {
        // The card set's words come straight from the stub server's lesson file on disk and are
        // passed as the listWord extra.
        String words = new String(Files.readAllBytes(Paths.get("stubs/server/data/api/dict/oxford/lessons/lession_1.txt")),
                StandardCharsets.UTF_8).trim();
        Intent intent = new Intent(app, VocaActivity.class).putExtra("listWord", words).putExtra("title", "Vocabulary")
                .putExtra("gameType", 0).putExtra("LESSON_NUM", 1).putExtra("LESSON_TYPE", "oxford");
        VocaActivity cards = Robolectric.buildActivity(VocaActivity.class, intent).setup().get();
        TestApp.settle();

        ViewPager pager = cards.findViewById(R.id.pager);
        // Jumping to the last page ends the card set; settling lets the result and any follow-up
        // run before the checks.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        TestApp.settle();

        // Progress "0" means card game type 0 was recorded. No started activity and an unfinished
        // screen show that no ad screen replaced the result.
        assertEquals("0", new LearningRepository(app).getLesson(1, "oxford").progress);
        assertNull(shadowOf(cards).getNextStartedActivity());
        assertFalse(cards.isFinishing());
    }

    @Test
    public void proLessonOffersARewardedAdThatNeverFills() {
        LessonGroup oxford = new LessonGroup();
        oxford.key = "oxford";
        oxford.lessonName = "Oxford 3000";
        ListLessionActivity lessons = Robolectric.buildActivity(ListLessionActivity.class,
                new Intent(app, ListLessionActivity.class).putExtra("data", oxford)).setup().get();
        TestApp.settle();
        // The lesson number 10000001 is the one in the preference key oxford_10000001 checked
        // below.
        LessonRecord proLesson = new LessonRecord(null, 10000001L, 0, "", "oxford");

        lessons.onLessonClick(proLesson, 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lessons.getString(R.string.require_premium), shadowOf(offer).getMessage().toString());
        // Accepting the offer asks for a rewarded ad; the stub never fills it, so a toast is shown
        // instead.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        assertEquals("No ad is available now. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The lesson's unlock flag stays unset and its lesson screen is not opened.
        assertFalse(PrefsHelper.getBoolean(app, "oxford_10000001", false));
        assertNull(shadowOf(lessons).getNextStartedActivity());
    }
}
