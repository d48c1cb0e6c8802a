/*
 * Runs LearningRepository on a fresh database whose tables createTables makes in setUp. The tests
 * check favorites paging and removal, and lesson progress across games. They also check that one
 * word-of-the-day cycle covers every word and that the audio URL cache keeps its first entry.
 */
package com.weltador.hi.util;

import com.weltador.hi.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.weltador.data.db.FavoriteWord;
import com.weltador.data.db.LessonRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LearningRepositoryTest {
    private Context ctx;
    private LearningRepository repo;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        ctx = RuntimeEnvironment.getApplication();
        repo = new LearningRepository(ctx);
        repo.createTables();
    }

    /**
     * Saves w1 to wn in order, so the saved order is the numeric order.
     */
    private void saveFavorites(int n) {
        for (int i = 1; i <= n; i++) {
            repo.saveFavorite(new FavoriteWord(null, "w" + i, "mean " + i, 0, "user"));
        }
    }

    @Test
    public void favoritesArePagedInSavedOrderAndRemovable() {
        // With 16 favorites, pages hold 15 oldest first, so w16 opens page 2, while getFavorites
        // starts with w16.
        saveFavorites(16);
        List<FavoriteWord> page1 = repo.getFavoritesPage(1);
        assertEquals(15, page1.size());
        assertEquals("w1", page1.get(0).word);
        assertEquals("w15", page1.get(14).word);
        assertEquals("w16", repo.getFavoritesPage(2).get(0).word);
        assertEquals("w16", repo.getFavorites().get(0).word);

        // "W2" removes w2 regardless of case, and w3 moves into its slot.
        repo.removeFavorite("W2");
        assertEquals("w3", repo.getFavoritesPage(1).get(1).word);
        assertEquals(15, repo.getFavorites().size());
    }

    @Test
    public void lessonPassesAtSixthDistinctGame() {
        saveFavorites(20);
        // Game 2 is recorded twice but counted once. Five distinct games leave status 1, progress
        // "1 2 3 4 5" and 0/20. A sixth game gives status 2 and 15/20, still in one lesson row.
        for (int game : new int[]{1, 2, 2, 3, 4, 5}) {
            repo.recordLessonItem(1, game, "user");
        }
        LessonRecord lesson = repo.getLesson(1, "user");
        assertEquals(1, lesson.status);
        assertEquals("1 2 3 4 5", lesson.progress);
        assertEquals("0/20", repo.getLessonProgress("user"));

        repo.recordLessonItem(1, 6, "user");
        assertEquals(2, repo.getLesson(1, "user").status);
        assertEquals(1, repo.getLessons("user").size());
        assertEquals("15/20", repo.getLessonProgress("user"));
    }

    @Test
    public void everyDayOfACycleHasAWordOfTheDay() throws Exception {
        // what the first run leaves behind (wotd.txt copied from the assets and loaded)
        List<String> words = Arrays.asList("alpha", "beta", "gamma");
        new File(AppUtils.getAppDir(ctx) + "/words").mkdirs();
        AppUtils.writeFile(AppUtils.getAppDir(ctx) + "/words/wotd.txt", "alpha\nbeta\ngamma\n", false);
        repo.saveWotd(words);
        PrefsHelper.putInt(ctx, "WOTD_SIZE", words.size());

        Set<String> seen = new HashSet<>();
        // Each sample is an hour past the parsed date plus a whole number of days, one day per
        // word in the list.
        long start = AppUtils.parseDate("2017-11-03").getTime() + DateUtils.HOUR;
        for (int day = 0; day < words.size(); day++) {
            String word = AppUtils.getWordOfTheDay(ctx, new Date(start + day * DateUtils.DAY));
            assertNotNull("day " + day, word);
            seen.add(word);
        }
        // Three days must give all three words between them, so no word repeats within a cycle.
        assertEquals(new HashSet<>(words), seen);
    }

    @Test
    public void audioUrlCacheKeepsFirstUrl() {
        // Nothing is cached before a save, and a second save for the same word keeps the first
        // URL; the mixed-case Apple behaves the same.
        assertNull(repo.getWordAudioUrl("hello"));
        repo.saveWordAudio("hello", "http://media.example/hello.mp3");
        repo.saveWordAudio("hello", "http://media.example/other.mp3");
        assertEquals("http://media.example/hello.mp3", repo.getWordAudioUrl("hello"));

        repo.saveWordAudio("Apple", "http://media.example/apple.mp3");
        repo.saveWordAudio("Apple", "http://media.example/other.mp3");
        assertEquals("http://media.example/apple.mp3", repo.getWordAudioUrl("Apple"));
    }
}
