/*
 * Tests the lesson screen, GameListActivity, through the words each game tile hands to its game
 * and through the files it writes. The LearnTestSupport helpers prepare the app (install), open a
 * lesson (openLesson) and return the intent the activity started (started). The tests cover a
 * course lesson, a lesson read from cached files, server lessons, and the personal list of saved
 * words, which needs at least 15 words before a game will start.
 */
package com.weltador.hi.settings.learn;

import static com.weltador.hi.settings.learn.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.weltador.data.db.FavoriteWord;
import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
    /** The names of the words a lesson hands to its games, after tapping the game's tile. */
    private static String words(GameListActivity games, int tile) {
        ((ViewGroup) games.findViewById(R.id.game_grid)).getChildAt(tile).performClick();
        Intent game = started(games);
        StringBuilder names = new StringBuilder();
        // The listWord extra holds one JSON WordEntry per line; only the names are kept, joined by
        // single spaces, in the order given.
        for (String line : game.getStringExtra("listWord").split("\n")) {
            names.append(names.length() == 0 ? "" : " ").append(new Gson().fromJson(line, WordEntry.class).name);
        }
        return names.toString();
    }

    @Test
    public void courseLessonLoadsWordsAndMediaChecksGamesPlayedAndIsMarkedComplete() throws Exception {
        Context ctx = install();
        // The recorded lesson item is what makes the tile at index 3 show its check icon.
        new LearningRepository(ctx).recordLessonItem(2, 3, "animals");
        GameListActivity games = openLesson(2, 0, 1);

        assertEquals("Lesson 2: Wild animals", String.valueOf(games.getSupportActionBar().getTitle()));
        assertEquals("tiger lion elephant monkey fish_2 bird", words(games, 0));
        File app = new File(ctx.getFilesDir(), "OnWeltaDor");
        // The media for the lesson's words is downloaded into the OnWeltaDor folder of the app's
        // files directory when the lesson loads.
        assertTrue(new File(app, "images/fish_2.jpg").isFile());
        assertTrue(new File(app, "sounds/fish__gb.mp3").isFile());
        ViewGroup grid = games.findViewById(R.id.game_grid);
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 3, grid.getChildAt(i).findViewById(R.id.check_icon).getVisibility() == View.VISIBLE);
        }

        shadowOf(games).clickMenuItem(R.id.markComplete);
        assertTrue(games.isFinishing());
        // Marking the lesson complete finishes the activity and changes the "animals" progress to
        // "1/0".
        assertEquals("1/0", new LearningRepository(ctx).getLessonProgress("animals"));
    }

    @Test
    public void cachedLessonWithAnEmptyAndASingleSample() throws Exception {
        Context ctx = install();
        File lesson = new File(AppUtils.getAppDir(ctx), "oxford/lesson_3.txt");
        lesson.getParentFile().mkdir();
        WordEntry bread = new WordEntry(), apple = new WordEntry();
        bread.name = "bread";
        // bread has an empty sample list, and apple has one sample object with audio 1, whose
        // sound file is downloaded as apple_sample_1.mp3.
        bread.sample = "[]";
        apple.name = "apple";
        apple.sample = "{\"sentence\": \"I eat an apple.\", \"audio\": 1}";
        // The two entries are written as two JSON lines in the format that words() parses back.
        AppUtils.writeFile(lesson.getPath(), new Gson().toJson(bread) + "\n" + new Gson().toJson(apple), false);

        // the server has no lesson 3, so the cached lesson is read
        assertEquals("bread apple", words(openLesson(1, 0, 2), 0));
        assertTrue(new File(ctx.getFilesDir(), "OnWeltaDor/sounds/apple_sample_1.mp3").isFile());
    }

    @Test
    public void oxfordLessonsComeFromTheServerAndYourListFromSavedWordsOnce15() throws Exception {
        Context ctx = install();
        assertEquals("apple banana bread milk water fish eat", words(openLesson(1, 0, 0), 0));
        assertTrue(new File(ctx.getFilesDir(), "OnWeltaDor/images/apple.jpg").isFile());
        assertTrue(new File(ctx.getFilesDir(), "OnWeltaDor/sounds/apple__gb.mp3").isFile());

        LearningRepository repository = new LearningRepository(ctx);
        // With 14 saved words, tapping a game starts nothing and only shows a toast.
        for (int i = 1; i <= 14; i++) repository.saveFavorite(new FavoriteWord(null, "w" + i, "mean " + i, 0, "user"));
        GameListActivity games = openLesson(0, 0, 0);
        ((ViewGroup) games.findViewById(R.id.game_grid)).getChildAt(0).performClick();
        assertNull(started(games));
        assertEquals("You need at least 15 words to play", ShadowToast.getTextOfLatestToast());

        repository.saveFavorite(new FavoriteWord(null, "w15", "mean 15", 0, "user"));
        // After the fifteenth word the game starts and gets all saved words in the order they were
        // saved.
        assertEquals("w1 w2 w3 w4 w5 w6 w7 w8 w9 w10 w11 w12 w13 w14 w15", words(openLesson(0, 0, 0), 0));
    }
}
