/*
 * Shows a lesson's words as swipeable flash cards, followed by a closing result page, and then
 * hands off to the next game in the lesson. onCreate reads the intent extras, splits listWord into
 * one JSON string per line, and passes them to VocaPagerAdapter, which builds one WordCardFragment
 * per word plus one trailing result card. Selecting a page speaks that card's word, and the first
 * card is spoken once after the first layout pass. Cards call back through
 * WordCardFragment.Callback: showResult records the lesson item and shows an interstitial if one
 * has loaded, and startNextGame opens the next activity in the game rotation with the same extras.
 */
package com.weltador.hi.settings.learn.vocabulary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.settings.learn.GameListActivity;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.Logger;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class VocaActivity extends BaseActivity implements WordCardFragment.Callback {

    private VocaActivity.VocaPagerAdapter adapter;
    private CustomViewPager pager;
    private List<String> words;
    private Handler handler;

    private String listWord;
    private int gameType;
    private int lessonNum;
    private String lessonType;

    private InterstitialAd adInterstitial;
    private boolean premium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voca);

        Intent myIntent = getIntent();
        handler = new Handler();
        // Newline-separated JSON WordEntry strings; each line becomes one card, and the same
        // string is passed on unchanged to the next game.
        listWord = myIntent.getStringExtra("listWord");
        String title = myIntent.getStringExtra("title");
        // Defaults to -1 when the extra is absent, so startNextGame would then move on to game 0.
        gameType = myIntent.getIntExtra("gameType", -1);
        lessonNum = myIntent.getIntExtra("LESSON_NUM", -1);
        lessonType = myIntent.getStringExtra("LESSON_TYPE");
        getSupportActionBar().setTitle(title);

        // build list of words
        String[] wordArr = listWord.split("\n");
        // Keeps the split order, which is also the page order of the cards.
        words = new ArrayList<>();
        for (String word : wordArr) {
            words.add(word);
        }

        // add words
        adapter = new VocaActivity.VocaPagerAdapter(getSupportFragmentManager(), words);
        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On the trailing result page, speakAt does nothing because that position is past
                // the last word fragment.
                adapter.speakAt(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // onPageSelected does not fire for the page shown at start, so the first word is spoken
        // here; the listener removes itself so it runs only on the first layout.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adapter.speakAt(0);
                pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // ads
        premium = PrefsHelper.getBoolean(this, "SETTING_PREMIUM", false);
        // Ads load only for non-premium users who are online; otherwise adInterstitial stays null,
        // which showResult checks before showing it.
        if (!premium && AppUtils.isNetworkConnected(this)) {
            adInterstitial = new InterstitialAd(this);
            adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            adInterstitial.loadAd(adRequestInterstitial);
        }
    }

    @Override
    public void startNextGame() {
        // User-made lessons with fewer than 15 words cannot go on to the other games, so a toast
        // is shown and this activity closes instead.
        if (words.size() < 15 && lessonType.equals("user")) {
            AppUtils.showToast(this, String.format(getString(R.string.not_enough_words), 15));
            finish();
        } else {
            // Game indices rotate over 0..5, for example 2 becomes 3 and 5 wraps to 0; the index
            // picks both the activity class and the title resource from GameListActivity's arrays.
            int nextGameType = gameType + 1;
            if (nextGameType > 5) {
                nextGameType = 0;
            }
            Intent intent = new Intent(this, GameListActivity.lessonActivities[nextGameType]);
            intent.putExtra("listWord", listWord);
            intent.putExtra("title", getString(GameListActivity.lessonTitleIds[nextGameType]));
            intent.putExtra("gameType", nextGameType);
            intent.putExtra("LESSON_NUM", lessonNum);
            intent.putExtra("LESSON_TYPE", lessonType);

            startActivity(intent);
            // Finishing here means that pressing back in the next game does not return to this
            // card deck.
            finish();
        }
    }

    @Override
    public void showResult() {
        // Reached from the result card when its view is created, so the lesson item is recorded
        // when the user arrives at the last page.
        new LearningRepository(this).recordLessonItem(lessonNum, gameType, lessonType);

        // ads
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }

    /**
     * Holds one card fragment per word, created up front, and adds one extra result page at the
     * end.
     */
    public class VocaPagerAdapter extends FragmentPagerAdapter {

        private List<WordCardFragment> fragments = new ArrayList<>();
        private List<WordEntry> wordEntries = new ArrayList<>();

        public VocaPagerAdapter(FragmentManager fm, List<String> words) {
            super(fm);
            Gson gson = new Gson();
            for (String w : words) {
                fragments.add(WordCardFragment.newInstance(w));
                wordEntries.add(gson.fromJson(w, WordEntry.class));
            }
        }

        /**
         * Ignores positions past the word cards, such as the result page.
         */
        public void speakAt(int position) {
            if(position < fragments.size()) {
                Logger.log("hehehe", "speak pos " + position);
                fragments.get(position).speak();
            }
        }

        @Override
        public Fragment getItem(int position) {
            if(position < fragments.size()) {
                return fragments.get(position);
            } else {
                // the page after the last word shows the result panel
                return WordCardFragment.newInstance(null);
            }
        }

        @Override
        public int getCount() {
            // One page more than the number of words: for example, 10 words give 11 pages, and
            // index 10 is the result card built from a null word.
            return fragments.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
