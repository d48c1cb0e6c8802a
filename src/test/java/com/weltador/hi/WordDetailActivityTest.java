/*
 * Robolectric tests for WordDetailActivity opened directly with a "word" extra. The open helper
 * builds the screen and waits until its meaning is available. The tests check the not-found text,
 * the online translation fallback and that such lookups are not saved. They also check that
 * favouriting shows the word on MainActivity's list after a pause/resume, and that pronouncing
 * stores the word's audio URL in LearningRepository.
 */
package com.weltador.hi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordDetailActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private WordDetailActivity open(String word) throws Exception {
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class,
                new Intent(ctx, WordDetailActivity.class).putExtra("word", word)).setup().get();
        // Nothing is checked until the meaning is non-null, so the asynchronous lookup has
        // finished.
        Host.waitFor(() -> Host.meaning(detail) != null);
        return detail;
    }

    @Test
    public void wordNotInTheDictionaryShowsNotFoundOrTheOnlineTranslationAndIsNotSaved() throws Exception {
        // Only the first-start setup is needed here; the MainActivity itself is not used.
        Host.start(ctx);
        // A made-up word yields this exact not-found markup and leaves the recent-word history
        // empty.
        assertEquals("<br/><i class='p10l'>Not found</i>", Host.meaning(open("qwzx")));
        assertTrue(new DictionaryRepository(ctx).getAllRecentWords().isEmpty());

        // "garden" is expected to come from the online translation, shown in the same p10l div
        // style.
        assertTrue(Host.meaning(open("garden")).contains("<div class='p10l'>बगीचा</div>"));
    }

    @Test
    public void favouriteShowsOnTheHomeCardAndPronounceCachesTheAudioUrl() throws Exception {
        ActivityController<MainActivity> main = Host.start(ctx);
        WordDetailActivity detail = open("cat");
        assertTrue(shadowOf(detail).clickMenuItem(R.id.fav));
        // The pause/resume lets MainActivity reload its favourites, so the word favourited on the
        // detail screen appears in word_list.
        main.pause().resume();
        RecyclerView favourites = main.get().findViewById(R.id.word_list);
        Host.waitFor(() -> favourites.getChildCount() > 0);
        assertEquals("cat", ((TextView) favourites.getChildAt(0).findViewById(R.id.word)).getText().toString());

        assertTrue(shadowOf(detail).clickMenuItem(R.id.speak));
        // The speak action stores the audio URL asynchronously, so the test waits for it before
        // comparing.
        Host.waitFor(() -> new LearningRepository(ctx).getWordAudioUrl("cat") != null);
        assertEquals("http://media.example/dict/audio/cat.mp3", new LearningRepository(ctx).getWordAudioUrl("cat"));
    }
}
