/*
 * Checks how the lessons screen splits a course into remaining and completed tabs. The course
 * comes from the server, from a cached summary file, or from the user's own word list. Recording
 * game types 0 to 5 of a lesson makes it completed. The word list groups saved words into lessons
 * of 15 and lets rows be removed in place.
 */
package com.weltador.hi.settings.learn;

import static com.weltador.hi.settings.learn.LearnTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.weltador.data.db.FavoriteWord;
import com.weltador.hi.R;
import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListLessionActivityTest {
    @Test
    public void courseLessonsAreSplitIntoRemainingAndCompleted() throws Exception {
        Context ctx = install();
        for (int game = 0; game < 6; game++) new LearningRepository(ctx).recordLessonItem(1, game, "animals");

        ListLessionActivity lessons = openCourse(2);
        assertEquals("Animals", String.valueOf(((android.support.v7.widget.Toolbar) lessons.findViewById(R.id.toolbar)).getTitle()));
        assertEquals(Arrays.asList("Lesson 2: Wild animals"), titles(tab(lessons, 0), R.id.title));
        assertEquals(Arrays.asList("Lesson 1: Pets and farm"), titles(tab(lessons, 1), R.id.title));
    }

    @Test
    public void aCachedSummaryWithABlankLineListsACompletedProLesson() throws Exception {
        Context ctx = install();
        // Completes pro lesson 10000001 of birds, so it must land in the completed tab with its
        // PRO mark.
        for (int game = 0; game < 6; game++) new LearningRepository(ctx).recordLessonItem(10000001, game, "birds");
        File summary = new File(AppUtils.getAppDir(ctx), "birds/lesson_summary.txt");
        summary.getParentFile().mkdir();
        // The blank line between the two JSON lines checks that the summary reader passes over
        // empty lines.
        AppUtils.writeFile(summary.getPath(), "{\"num\": 1, \"type\": \"birds\", \"name\": \"Nests\"}\n\n"
                + "{\"num\": 10000001, \"type\": \"birds\", \"name\": \"Owls\"}", false);
        LessonGroup birds = new LessonGroup();
        birds.key = "birds";
        birds.lessonName = "Birds";

        // the server has no such course, so its cached summary is read
        ListLessionActivity lessons = Robolectric.buildActivity(ListLessionActivity.class,
                new Intent(ctx, ListLessionActivity.class).putExtra("data", birds)).setup().get();
        waitGone(lessons, R.id.loading_panel);
        assertEquals(Arrays.asList("Lesson 1: Nests"), titles(tab(lessons, 0), R.id.title));
        assertEquals(Arrays.asList("Lesson 10000001: Owls (PRO)"), titles(tab(lessons, 1), R.id.title));
    }

    @Test
    public void yourListGroupsSavedWordsIntoLessonsOf15AndWordsCanBeRemoved() throws Exception {
        LearningRepository repository = new LearningRepository(install());
        for (int i = 1; i <= 16; i++) repository.saveFavorite(new FavoriteWord(null, "w" + i, "mean " + i, 0, "user"));

        ListLessionActivity lessons = openCourse(0);
        RecyclerView list = tab(lessons, 0);
        List<String> expected = new ArrayList<>();
        // 16 words at 15 per lesson give a Lesson 1 header before w1 and a Lesson 2 header before
        // w16, 18 rows in all. Both sides are joined with commas, so a header and its word can
        // share one expected element.
        for (int i = 1; i <= 16; i++) expected.add((i == 1 ? "Lesson 1," : i == 16 ? "Lesson 2," : "") + "w" + i);
        assertEquals(String.join(",", expected), String.join(",", titles(list, R.id.word)));

        // The long press changes the rows, so the list is laid out again before its read view is
        // tapped.
        list.getChildAt(2).performLongClick();
        list = tab(lessons, 0);
        // Child 2 is w2, after the header at 0 and w1. Its read view removes it from the
        // favorites, and the adapter's words, headers included, shift w3 into index 2.
        list.getChildAt(2).findViewById(R.id.read).performClick();
        assertEquals(15, repository.getFavorites().size());
        assertEquals("w3", ((WordListAdapter) list.getAdapter()).words.get(2).word);
        // the row that moved up into its place
        tab(lessons, 0).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.read).performClick();
        assertEquals(14, repository.getFavorites().size());
        assertEquals("w4", ((WordListAdapter) list.getAdapter()).words.get(2).word);
        // The back press is taken by the screen itself and does not finish it.
        lessons.onBackPressed();
        assertEquals(false, lessons.isFinishing());
    }
}
