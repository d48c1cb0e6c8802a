/*
 * Robolectric tests that drive MainActivity as a user would. They type into the SearchView field,
 * submit it or tap a suggestion row, open the WordDetailActivity that follows, switch dictionaries
 * through the popup menu, and page the word-of-the-day card. Three static helpers support them:
 * suggestions reads the titles currently in the SearchView adapter, pickSuggestion types a prefix
 * and clicks the matching row, and findView walks a view tree for a view of a given type. Each
 * test starts its MainActivity with Host.start or Host.startWithEnglishVietnamese, and most also
 * check the recent-word history through DictionaryRepository.
 */
package com.weltador.hi;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lapism.searchview.widget.SearchAdapter;
import com.lapism.searchview.widget.SearchItem;
import com.lapism.searchview.widget.SearchView;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.util.DictionaryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context shared by every test for Host calls and repository access.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Copies the titles of the adapter's current result list, in adapter order, so tests can
     * compare them with a plain list or test membership.
     */
    private static List<String> suggestions(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (SearchItem item : ((SearchAdapter) ((SearchView) main.findViewById(R.id.searchView)).getAdapter()).getResultsList()) {
            titles.add(item.getTitle().toString());
        }
        return titles;
    }

    /** Types into the search bar and taps the suggestion row showing the word. */
    private static void pickSuggestion(MainActivity main, String typed, String word) throws Exception {
        // The row can only be clicked once the list has child views, so the test waits for the
        // word to reach the adapter before laying out and clicking.
        EditText field = Host.searchField(main.findViewById(R.id.searchView));
        field.requestFocus();
        field.setText(typed);
        Host.waitFor(() -> suggestions(main).contains(word));
        // The first RecyclerView found by a depth-first walk of the SearchView is taken to be the
        // suggestion list.
        RecyclerView list = findView(main.findViewById(R.id.searchView), RecyclerView.class);
        // RecyclerView only creates child rows during layout, so the list is measured at 480 px
        // wide and up to 800 px high, then laid out at the measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every visible row whose text equals the word is clicked, and each row is cast to
            // TextView.
            if (((TextView) list.getChildAt(i)).getText().toString().equals(word)) list.getChildAt(i).performClick();
        }
    }

    /**
     * Pre-order depth-first search: the view itself is checked first, then each child subtree in
     * index order, and the first match wins. The result is null when nothing matches, and a
     * non-ViewGroup view stops the loop at once.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Submitting with the IME search action and picking a suggestion both open the detail screen.
     * Each looked-up word is stored, newest first: after apple and then banana, the history reads
     * banana, apple.
     */
    @Test
    public void searchBarAndSuggestionOpenTheDecryptedMeaningAndSaveTheWord() throws Exception {
        MainActivity main = Host.start(ctx).get();
        EditText field = Host.searchField(main.findViewById(R.id.searchView));
        field.setText("apple");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("<b>apple</b> /ˈæpəl/<br/>noun: सेब", Host.meaning(Host.next(main, WordDetailActivity.class)));

        pickSuggestion(main, "ban", "banana");
        assertTrue(Host.meaning(Host.next(main, WordDetailActivity.class)).contains("केला"));
        List<String> history = new ArrayList<>();
        for (RecentWord word : new DictionaryRepository(ctx).getAllRecentWords()) history.add(word.word);
        assertEquals(Arrays.asList("banana", "apple"), history);
    }

    /**
     * Recent words are added after the activity has started, and a pause/resume lets the
     * suggestion source pick them up.
     */
    @Test
    public void suggestionsPutRecentWordsBeforeDictionaryMatches() throws Exception {
        ActivityController<MainActivity> controller = Host.start(ctx);
        DictionaryRepository repository = new DictionaryRepository(ctx);
        repository.addRecent(new RecentWord(null, "bread", "रोटी"));
        repository.addRecent(new RecentWord(null, "apple", "सेब"));
        controller.pause().resume();
        Host.searchField(controller.get().findViewById(R.id.searchView)).setText("b");
        Host.waitFor(() -> suggestions(controller.get()).size() > 1);
        // Typing "b" matches only bread among the recent words, so bread leads the list. The
        // dictionary matches follow, which is why bread appears a second time.
        assertEquals(Arrays.asList("bread", "banana", "bird", "book", "bread"), suggestions(controller.get()));
    }

    /**
     * The dictionary switch opens a popup whose ListView sits in its own window, so every window's
     * view tree is searched, and the last window holding a ListView is used.
     */
    @Test
    public void englishVietnameseSwitchesToVietnameseLookupsAndFollowsLinks() throws Exception {
        MainActivity main = Host.startWithEnglishVietnamese(ctx).get();
        main.findViewById(R.id.switchDict).performClick();
        ListView menu = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (findView(window, ListView.class) != null) menu = findView(window, ListView.class);
        }
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The row is chosen by menu item id, not by position, so reordering the menu does not
            // break the test.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.mnu_va) menu.performItemClick(null, i, i);
        }
        assertEquals(main.getString(R.string.vi_eng), ((TextView) main.findViewById(R.id.curDictName)).getText().toString());

        // The unaccented prefix "chuoi" is expected to surface the accented headword "chuối".
        pickSuggestion(main, "chuoi", "chuối");
        WordDetailActivity detail = Host.next(main, WordDetailActivity.class);
        assertTrue(Host.meaning(detail).contains("<li>banana</li>"));
        WebView web = detail.findViewById(R.id.webview);
        // With (?s) the dot also matches newlines, and the greedy leading .* makes this capture
        // the href of the last single-quoted link. If there is no link, the string comes back
        // unchanged.
        String link = Host.meaning(detail).replaceAll("(?s).*<a href='([^']*)'.*", "$1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/" + link));
        Host.waitFor(() -> Host.meaning(detail).contains("<li>bread</li>"));
        assertEquals("bánh mì", detail.getTitle().toString());
    }

    @Test
    public void wordOfTheDayCardGoesBackAndForwardToTodayAndOpensTheWord() throws Exception {
        MainActivity main = Host.start(ctx).get();
        TextView word = main.findViewById(R.id.wotd_word_name), day = main.findViewById(R.id.wotd_day);
        String today = day.getText().toString(), todayWord = word.getText().toString();
        // Going back shows a different day and a different word than today.
        main.findViewById(R.id.wotd_back).performClick();
        Host.waitFor(() -> !day.getText().toString().equals(today));
        assertFalse(word.getText().toString().equals(todayWord));

        // One step forward from the previous day lands on today again.
        main.findViewById(R.id.wotd_next).performClick();
        Host.waitFor(() -> day.getText().toString().equals(today));
        assertEquals(todayWord, word.getText().toString());
        // A second forward click while already on today must leave the day unchanged. The waitFor
        // condition holds at once, so the assertion reads the state straight after the click.
        main.findViewById(R.id.wotd_next).performClick();
        Host.waitFor(() -> true);
        assertEquals(today, day.getText().toString());

        // Opening a word from the card shows its entry but does not add it to the recent-word
        // history.
        word.performClick();
        WordDetailActivity detail = Host.next(main, WordDetailActivity.class);
        assertTrue(Host.meaning(detail).startsWith("<b>" + todayWord + "</b>"));
        assertTrue(new DictionaryRepository(ctx).getAllRecentWords().isEmpty());
    }
}
