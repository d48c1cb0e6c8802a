/*
 * Checks the course lists of the home screen's learn card and of the Learn screen against the stub
 * server. Then checks that the Learn screen falls back to its cached course list when the server
 * is down. Six recorded games of lesson 1 of the animals course make that lesson count as learned,
 * so the course reads 1/2. The Learn screen adds the user's own word list as its first row.
 */
package com.weltador.hi.settings.learn;

import static com.weltador.hi.settings.learn.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.weltador.hi.Host;
import com.weltador.hi.MainActivity;
import com.weltador.hi.R;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.stubs.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {
    @Test
    public void homeCardOpensCoursesWithProgressAndOfflineTheCachedList() throws Exception {
        Context ctx = install();
        // Records every game type, 0 to 5, of lesson 1; the expected rows count this as one
        // learned lesson.
        for (int game = 0; game < 6; game++) new LearningRepository(ctx).recordLessonItem(1, game, "animals");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View card = main.findViewById(R.id.learnCard);
        waitFor(() -> card.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Oxford vocabulary | Learned 0/235", "Animals | Learned 1/2"),
                rows((ViewGroup) card.findViewById(R.id.list_course)));
        // Under Robolectric the See all tap only queues an intent, so the Learn screen is built
        // from that intent next.
        card.findViewById(R.id.btnSeeAll).performClick();
        Intent seeAll = started(main);
        assertEquals(LearnActivity.class.getName(), seeAll.getComponent().getClassName());

        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, seeAll).setup().get();
        waitGone(learn, R.id.loading_panel);
        assertEquals(Arrays.asList("Your word list | Learned 0/0", "Oxford vocabulary | Learned 0/235", "Animals | Learned 1/2"),
                rows((ViewGroup) learn.findViewById(R.id.list_course)));

        // the cached list, a blank line between its courses
        String cache = new File(AppUtils.getAppDir(ctx), "course_summary.txt").getPath();
        AppUtils.writeFile(cache, AppUtils.readFile(cache) + "\n{\"key\": \"birds\", \"str_name\": \"Birds\", \"num_of_lesson\": 3}", false);
        // With the server stopped, a fresh Learn screen can only list courses from the cache file,
        // so Birds can show up only through the appended line.
        ReplacementServer.stop();
        try {
            assertEquals(Arrays.asList("Animals | Learned 1/2", "Birds | Learned 0/3"),
                    rows((ViewGroup) learnScreen().findViewById(R.id.list_course)).subList(2, 4));
        } finally {
            Host.startServer();
        }
    }
}
