/*
 * Shows a word's definitions as HTML in a WebView and lets the user look up further words from
 * there. Every lookup runs a WordLookupTask. The task picks the current dictionary, or the
 * Vietnamese-English database in subDic mode, joins all matches into one HTML string, and falls
 * back to a registry translation when nothing is found. Found results can be saved as recent
 * words. Taps on bare-word links in the page, search submissions and suggestion clicks all restart
 * the task for a new word, while the menu adds a favorite, speaks the word or opens search. The
 * useSubDic flag is read once from the intent and decides the database for the whole screen.
 */
package com.weltador.hi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lapism.searchview.Search;
import com.lapism.searchview.widget.SearchAdapter;
import com.lapism.searchview.widget.SearchView;
import com.weltador.hi.model.WordMeaning;
import com.weltador.data.db.FavoriteWord;
import com.weltador.data.db.RecentWord;
import com.weltador.model.pair.TextPair;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRegistry;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.Speaker;
import com.weltador.hi.widgets.WordSuggestionAdapter;

import java.net.URLDecoder;
import java.util.List;

public class WordDetailActivity extends BaseActivity {
    private WebView webView;
    private String word;
    /**
     * Holds the short meaning from the last lookup that found something; a not-found lookup leaves
     * the previous value in place.
     */
    private String currentMeaning;
    private Menu menu;
    private SearchView searchView;
    private WordSuggestionAdapter suggestionAdapter;
    private AppBarLayout appBarLayout;
    /**
     * When true, lookups and recents use Vietnamese-English.db, and the favorite and speak items
     * are hidden.
     */
    private boolean useSubDic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        appBarLayout = findViewById(R.id.appBarLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // translationZ exists only from Lollipop on, so older versions skip the elevation
            // animation here and in the search listener.
            appBarLayout.animate().translationZ(AppUtils.dpToPx(5, getResources())).start();
        }
        webView = findViewById(R.id.webview);
        // Without this client, tapping a word link would navigate the WebView instead of starting
        // a new lookup.
        webView.setWebViewClient(new WordLinkClient());
        Intent intent = getIntent();
        word = intent.getStringExtra("word");
        useSubDic = intent.getBooleanExtra("useSubDic", false);
        // SAVE_WORD defaults to true; a false value shows the word without adding it to recents.
        boolean saveWord = intent.getBooleanExtra("SAVE_WORD", true);
        // The task may finish before onCreateOptionsMenu has run, which is why showResult checks
        // menu for null.
        new WordLookupTask(saveWord).execute(word);
        setTitle(word);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.word_detail_menu, menu);
        this.menu = menu;
        if (useSubDic) {
            // Hiding the items is backed up by onOptionsItemSelected, which also ignores fav in
            // subDic mode.
            menu.findItem(R.id.fav).setVisible(false);
            menu.findItem(R.id.speak).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.fav:
                if (useSubDic) {
                    break;
                }
                LearningRepository repository = new LearningRepository(this);
                FavoriteWord favoriteWord = new FavoriteWord();
                // The favorite pairs the current word with currentMeaning, which showResult sets
                // from the last successful lookup.
                favoriteWord.word = word;
                favoriteWord.mean = currentMeaning;
                favoriteWord.wstatus = 0;
                favoriteWord.wtype = "user";
                repository.saveFavorite(favoriteWord);
                // Only this item's icon changes; showResult resets the item at index 1 to the
                // empty star on every new lookup.
                item.setIcon(R.drawable.ic_star_orange_24dp);
                AppUtils.showToastResource(this, R.string.add_fav_success);
                break;
            case R.id.speak:
                Speaker.getInstance(this).speak(word);
                break;
            case R.id.search:
                searchView.open(item);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void saveWord(String word, String meaning) {
        // Skips a meaning that is exactly the not-found marker built by WordLookupTask. Any other
        // meaning is reduced by extractDefinition before it is stored.
        if (meaning.equals("<br/><i class='p10l'>Not found</i>")) {
            return;
        }
        meaning = AppUtils.extractDefinition(meaning);
        DictionaryRepository dictionaryRepository;
        // Recents go to the same database the lookup used, so subDic words land in the
        // Vietnamese-English history.
        if (useSubDic) {
            dictionaryRepository = new DictionaryRepository(this, "Vietnamese-English.db");
        } else {
            dictionaryRepository = new DictionaryRepository(this);
        }
        RecentWord recentWord = new RecentWord();
        recentWord.word = word;
        recentWord.mean = meaning;
        dictionaryRepository.addRecent(recentWord);
    }

    /**
     * Runs one lookup off the main thread. saveToHistory decides whether a found word is added to
     * recents, and word keeps the searched term for use in showResult.
     */
    private class WordLookupTask extends AsyncTask<String, Void, WordMeaning> {
        private boolean saveToHistory;
        private String word;

        WordLookupTask(boolean saveToHistory) {
            this.saveToHistory = saveToHistory;
        }

        @Override
        protected WordMeaning doInBackground(String... params) {
            DictionaryRepository dictionaryRepository;
            if (useSubDic) {
                dictionaryRepository = new DictionaryRepository(WordDetailActivity.this, "Vietnamese-English.db");
            } else {
                dictionaryRepository = new DictionaryRepository(WordDetailActivity.this);
            }

            // only the Vietnamese dictionaries support linked lookups
            boolean raw = false;
            // The rating check adds a condition beyond the database name: a rating of zero or less
            // forces raw mode even for a Vietnamese database. For example, English-Vietnamese.db
            // with rating 0 takes the raw path, using plain lookup and formatDefinition.
            if (!(dictionaryRepository.getRating() > 0) || (!dictionaryRepository.getDbName().equals("English-Vietnamese.db")
                    && !dictionaryRepository.getDbName().equals("Vietnamese-English.db"))) {
                raw = true;
            }
            List<WordMeaning> meanings;
            if (raw) {
                meanings = dictionaryRepository.lookup(params[0]);
            } else {
                meanings = dictionaryRepository.lookupWithLinks(params[0]);
            }
            word = params[0];
            String allMeanings = "";
            WordMeaning meaning = null;
            // Entries are joined with two line breaks. In raw mode each entry is its trimmed word
            // in bold followed by the formatDefinition output. meaning ends as the last entry and
            // stays null when the list is empty.
            for (WordMeaning entry : meanings) {
                meaning = entry;
                if (!allMeanings.equals("")) {
                    allMeanings += "<br/><br/>";
                }
                // This marker string is compared or searched for exactly, both later in this
                // method and in saveWord and showResult, so its text must stay identical in all of
                // them.
                if (entry.definition.equals("Not found")) {
                    allMeanings += "<br/><i class='p10l'>Not found</i>";
                } else {
                    allMeanings += (raw ? "<b>" + entry.word.trim() + "</b>" + AppUtils.formatDefinition(entry.definition, WordDetailActivity.this, raw) : entry.definition);
                }
            }
            // The fallback runs only when the joined page equals a single marker. With two
            // not-found entries the string becomes marker, two breaks, marker, which does not
            // match, so no translation is tried. meaning is non-null here because the string is
            // not empty.
            if (allMeanings.equals("<br/><i class='p10l'>Not found</i>")) {
                TextPair textPair = DictionaryRegistry.getInstance().getTranslation(meaning.word, dictionaryRepository.getDbName(), WordDetailActivity.this);
                if (textPair != null) {
                    String vMean = textPair.second;
                    // A translation equal to its source text counts as no translation, and the
                    // page keeps the marker.
                    if (!vMean.equals(textPair.first)) {
                        meaning.shortMean = vMean;
                        allMeanings = "<br/><b class='p10l'>" + meaning.word + "</b></br></br><div class='p10l'>" + vMean + "</div>";
                    }
                }
            }
            if (meaning != null) {
                // The connection hint is added only while the page is still exactly the marker and
                // the device is offline.
                if (allMeanings.equals("<br/><i class='p10l'>Not found</i>") && !AppUtils.isNetworkConnected(WordDetailActivity.this)) {
                    allMeanings += "<br/><i class='p10l'>" + getString(R.string.connect_required) + "</i>";
                }
                // Linked mode takes shortMean from the first entry rather than the last, and
                // prefixes a stylesheet link that resolves against the asset base URL used in
                // showResult.
                if (!raw) {
                    meaning.shortMean = meanings.get(0).shortMean;
                    allMeanings = "<link rel=\"stylesheet\" type=\"text/css\" href=\"images/mean.css\" />" + allMeanings;
                }
                meaning.definition = allMeanings;
            }

            // Returns null when the repository returned no entries.
            return meaning;
        }

        @Override
        protected void onPostExecute(WordMeaning wordMeaning) {
            showResult(wordMeaning);
        }

        protected void showResult(WordMeaning wordMeaning) {
            webView.loadDataWithBaseURL("file:///android_asset/", wordMeaning.definition, "text/html", "UTF-8", null);
            // The star reset targets the menu item at index 1, so the order of items in
            // word_detail_menu matters.
            if (WordDetailActivity.this.menu != null && WordDetailActivity.this.menu.getItem(1) != null) {
                WordDetailActivity.this.menu.getItem(1).setIcon(R.drawable.ic_star_border_white_24dp);
            }
            if (!wordMeaning.definition.contains("<br/><i class='p10l'>Not found</i>")) {
                // currentMeaning prefers shortMean and otherwise extracts a definition from the
                // HTML. A page that contains the marker anywhere leaves currentMeaning unchanged
                // and is never saved.
                currentMeaning = wordMeaning.shortMean == null ? AppUtils.extractDefinition(wordMeaning.definition) : wordMeaning.shortMean;
                if (saveToHistory) {
                    saveWord(word, currentMeaning);
                }
            }
        }
    }

    private void openLinkedWord(String url) {
        try {
            // Decoding turns escapes such as %20 back into characters. If decoding throws, the
            // assignment is skipped and word keeps its previous value.
            word = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Words reached through links are shown without being added to recents.
        new WordLookupTask(false).execute(word);
        setTitle(word);
    }

    public class WordLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String cleanUrl = url.replace("file:///android_asset/", "");
            if (!cleanUrl.contains("/")) {
                openLinkedWord(cleanUrl);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the search view exists in the inflated layout before it is
        // configured.
        setupSearchView();
    }

    protected void setupSearchView() {
        searchView = findViewById(R.id.searchView);
        searchView.setVersion(4001);
        searchView.setVersionMargins(5002);
        searchView.setLogo(1002);
        searchView.setOnOpenCloseListener(new Search.OnOpenCloseListener() {
            @Override
            public void onClose() {
                // Closing cancels any running elevation animation before animating back to 5dp,
                // and opening drops the elevation straight to zero.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appBarLayout.animate().cancel();
                    appBarLayout.animate().translationZ(AppUtils.dpToPx(5, getResources())).start();
                }
            }

            @Override
            public void onOpen() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    appBarLayout.setTranslationZ(0);
                }
            }
        });
        if (searchView != null) {
            searchView.setHint(R.string.search_word);
            searchView.setOnQueryTextListener(new Search.OnQueryTextListener() {
                @Override
                public void onQueryTextChange(CharSequence query) {

                }

                @Override
                public boolean onQueryTextSubmit(CharSequence query) {
                    searchWord(query.toString());
                    return true;
                }
            });
            // The adapter is created only once. In subDic mode it is switched to Vietnamese
            // suggestions, and a tapped suggestion runs the same path as a submitted query.
            if (searchView.getAdapter() == null) {
                suggestionAdapter = new WordSuggestionAdapter(this);
                suggestionAdapter.setVietnameseMode(useSubDic);
                suggestionAdapter.setOnSearchItemClickListener(new SearchAdapter.OnSearchItemClickListener() {
                    @Override
                    public void onSearchItemClick(int position, CharSequence value, CharSequence hidden) {
                        searchWord(value.toString());
                    }
                });
                searchView.setAdapter(suggestionAdapter);
            }
        }
    }

    private void searchWord(String word) {
        // Unlike link taps, searched words are saved to history. The search view is then closed
        // and its query cleared so it reopens empty.
        this.word = word;
        new WordLookupTask(true).execute(this.word);
        setTitle(this.word);
        searchView.close();
        searchView.setQuery("", false);
    }
}
