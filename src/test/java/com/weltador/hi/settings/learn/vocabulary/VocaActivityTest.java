/*
 * Checks the vocabulary card screen, game type 0: its cards show word, kind, sample and picture.
 * Its last page records the game in the lesson's progress, and Next starts game type 1. A second
 * test feeds in two words of its own to show how a sample holding an empty JSON array and a sample
 * holding a single object are displayed.
 */
package com.weltador.hi.settings.learn.vocabulary;

import static com.weltador.hi.settings.learn.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.settings.learn.wordgame.GameActivity;
import com.weltador.hi.util.LearningRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VocaActivityTest {
    @Test
    public void cardsShowEachWordThenTheResultRecordsTheGameAndNextOpensFindTheMeaning() throws Exception {
        Context ctx = install();
        // The intent is the one started by tapping the first game tile of lesson 1 of the server's
        // course.
        VocaActivity voca = Robolectric.buildActivity(VocaActivity.class, openGame(0)).setup().get();
        ViewPager pager = voca.findViewById(R.id.pager);
        View first = voca.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("cat", text(first, R.id.word));
        assertEquals("(noun)", text(first, R.id.kind));
        assertTrue(text(first, R.id.sample).startsWith("The cat is sleeping."));
        assertEquals(View.VISIBLE, first.findViewById(R.id.speak_sample).getVisibility());
        final ImageView picture = first.findViewById(R.id.word_image);
        // The picture loads asynchronously, so the test waits until a drawable is set.
        waitFor(() -> picture.getDrawable() != null);

        // There is no smooth scroll, so one idle brings up the last page at once.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View result = null;
        // The result page is the fragment whose result panel is visible; several fragments may be
        // live at once.
        for (Fragment f : voca.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.result_panel).getVisibility() == View.VISIBLE) result = f.getView();
        }
        assertEquals("0", new LearningRepository(ctx).getLesson(1, "animals").progress);
        result.findViewById(R.id.btn_next).performClick();
        Intent next = started(voca);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("gameType", -1));
    }

    @Test
    public void cardsOfAnEmptyAndASingleSample() throws Exception {
        Context ctx = install();
        WordEntry cat = new WordEntry(), dog = new WordEntry();
        cat.name = "cat";
        cat.sample = "[]";
        dog.name = "dog";
        dog.sample = "{\"sentence\": \"The dog is barking.\", \"audio\": 1}";
        // Each word is one JSON line, and listWord holds them separated by newlines.
        String words = new Gson().toJson(cat) + "\n" + new Gson().toJson(dog);
        VocaActivity voca = Robolectric.buildActivity(VocaActivity.class, new Intent(ctx, VocaActivity.class).putExtra("listWord", words)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View first = voca.getSupportFragmentManager().getFragments().get(0).getView();
        View second = voca.getSupportFragmentManager().getFragments().get(1).getView();
        // The empty sample array hides the sample view, while the dog's single object is shown
        // with its speak button.
        assertEquals(View.GONE, first.findViewById(R.id.sample).getVisibility());
        assertTrue(text(second, R.id.sample).startsWith("The dog is barking."));
        assertEquals(View.VISIBLE, second.findViewById(R.id.speak_sample).getVisibility());
    }
}
