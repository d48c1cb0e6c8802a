/*
 * Checks the recent words screen against words added through DictionaryRepository. The words are
 * listed newest first, and a tap opens the word's detail screen. A long press and then the read
 * view remove a word from both the list and the database.
 */
package com.weltador.hi.settings.recent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltador.data.db.RecentWord;
import com.weltador.hi.Host;
import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.util.DictionaryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecentWordActivityTest {
    private static List<String> rows(RecyclerView list) {
        // Reads the word text of each laid-out row, top to bottom.
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.word)).getText().toString());
        }
        return words;
    }

    @Test
    public void listsNewestFirstOpensAndDeletesAWord() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Host.start(ctx);
        DictionaryRepository repository = new DictionaryRepository(ctx);
        for (String word : new String[]{"apple", "cat", "river"}) repository.addRecent(new RecentWord(null, word, word));
        RecentWordActivity activity = Robolectric.buildActivity(RecentWordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_words);
        // The list fills asynchronously, so the test waits for all three rows.
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("river", "cat", "apple"), rows(list));

        list.getChildAt(1).performClick();
        // Row 1 is cat, and the detail intent must carry its meaning from the dictionary.
        assertTrue(Host.meaning(Host.next(activity, WordDetailActivity.class)).contains("बिल्ली"));

        list.getChildAt(0).performLongClick();
        Host.waitFor(() -> true);
        // Row 1 is still cat, and it is the word removed, so river and apple remain.
        list.getChildAt(1).findViewById(R.id.read).performClick();
        Host.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("river", "apple"), rows(list));
        assertEquals(2, repository.getAllRecentWords().size());
    }
}
