/*
 * Search suggestion source that mixes recently looked-up words with dictionary suggestions for the
 * typed text. reloadSuggestions caches up to ten recent words from either the current dictionary
 * or the Vietnamese-English one, depending on vietnameseMode. The Filter combines that cache with
 * repository.suggest, keeps items containing the lowercased query and publishes at most eight of
 * them into the library adapter's results list. The suggestionsLoaded flag links the two steps by
 * suppressing the recent-word list on the first empty query after a reload.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import com.lapism.searchview.widget.SearchAdapter;
import com.lapism.searchview.widget.SearchItem;
import com.weltador.hi.R;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WordSuggestionAdapter extends SearchAdapter {
    private List<SearchItem> suggestions;
    private Context context;
    /**
     * Set by reloadSuggestions and cleared by the next empty-query filter pass.
     */
    private boolean suggestionsLoaded;
    private boolean vietnameseMode;
    private CharSequence query;

    public WordSuggestionAdapter(Context context) {
        super(context);
        this.context = context;
        suggestions = new ArrayList<>();
    }

    public void reloadSuggestions() {
        // Cleared first, so an early return leaves no stale recent words behind.
        suggestions.clear();
        // On first run (MainActivity's request 2233) no dictionary is installed yet: no recent words
        if (!vietnameseMode && PrefsHelper.getString(context, "SETTING_CURRENT_DIC", "").equals("")) return;
        DictionaryRepository repository = null;
        if (vietnameseMode) {
            repository = new DictionaryRepository(context, "Vietnamese-English.db");
        } else {
            repository = new DictionaryRepository(context);
        }

        for (RecentWord word : repository.getRecentWords(10)) {
            SearchItem item = new SearchItem(context);
            item.setTitle(word.word);
            suggestions.add(item);
        }
        suggestionsLoaded = true;
    }

    /**
     * Switching mode reloads at once, because the recent words come from a different database.
     */
    public void setVietnameseMode(boolean vietnameseMode) {
        this.vietnameseMode = vietnameseMode;
        reloadSuggestions();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filter runs performFiltering on a background thread, so the repositories here
                // are opened off the main thread.
                query = constraint.toString().toLowerCase(Locale.getDefault());
                String noAccent = null;
                if (vietnameseMode) {
                    noAccent = AppUtils.removeAccents(query.toString());
                }

                if (!TextUtils.isEmpty(query)) {
                    List<SearchItem> result = new ArrayList<>();
                    List<SearchItem> filteredResults = new ArrayList<>();

                    // Recent words are added first, so they lead the list and come before
                    // dictionary suggestions at the eight-item cut.
                    if (!suggestions.isEmpty()) {
                        result.addAll(suggestions);
                    }

                    DictionaryRepository repository = null;
                    if (vietnameseMode) {
                        repository = new DictionaryRepository(context, "Vietnamese-English.db");
                    } else {
                        repository = new DictionaryRepository(context);
                    }
                    List<String> subSuggestions = repository.suggest(constraint.toString());
                    for (String sub : subSuggestions) {
                        SearchItem item = new SearchItem(context);
                        item.setTitle(sub);
                        result.add(item);
                    }

                    for (SearchItem item : result) {
                        String word = item.getTitle().toString().toLowerCase(Locale.getDefault());
                        // Matching is by substring, not prefix. In Vietnamese mode a word also
                        // matches when both sides agree after AppUtils.removeAccents.
                        if (word.contains(query) || (noAccent != null && AppUtils.removeAccents(word).contains(noAccent))) {
                            filteredResults.add(item);
                        }
                    }
                    if (filteredResults.size() > 0) {
                        results.values = filteredResults;
                        results.count = filteredResults.size();
                    }

                } else {
                    // For an empty query the cached recent words are returned, except on the first
                    // pass after a reload, which returns zero items.
                    if (!suggestions.isEmpty() && !suggestionsLoaded) {
                        results.values = suggestions;
                        results.count = suggestions.size();
                    }
                    suggestionsLoaded = false;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero items nothing is published and the previous list stays as it was. With
                // twelve matches, for example, only the first eight are kept.
                if (results.count > 0) {
                    List<SearchItem> list = new ArrayList<>();
                    List<SearchItem> matches = (List<SearchItem>) results.values;
                    // Show at most 8 entries
                    int count = (results.count < 8) ? results.count : 8;
                    for (int i = 0; i < count; i++) {
                        if (matches.get(i) instanceof SearchItem) {
                            SearchItem hint = matches.get(i);
                            hint.setIcon1Resource(R.drawable.search_ic_search_black_24dp);
                            list.add(hint);
                        }
                    }

                    // The adapter's own results list is refilled in place before
                    // notifyDataSetChanged redraws it.
                    List<SearchItem> lastSuggestions = getResultsList();
                    lastSuggestions.clear();
                    lastSuggestions.addAll(list);
                    notifyDataSetChanged();
                }
            }
        };
    }

}
