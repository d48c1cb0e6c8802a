/*
 * Runs a quiz-style word game over a lesson's word list, with one page per word that cannot be
 * swiped, then shows a score panel and offers the next game. onCreate splits listWord into JSON
 * lines and chooses a FragmentFactory by gameType. GamePagerAdapter then asks that factory for one
 * WordGameFragment per word, giving it the word plus three randomly chosen other words. Each
 * fragment reports its points through onComplete, which moves the pager on after a delay or, after
 * the last page, shows the score out of the word count and records the lesson item. In the
 * listening games the word is spoken when a page is selected, and once after the first layout.
 */
package com.weltador.hi.settings.learn.wordgame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.settings.learn.GameListActivity;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.relex.circleindicator.CircleIndicator;

public class GameActivity extends BaseActivity implements FragmentFactory.OnCompleteFragmentListener {

    private Handler handler;

    private GamePagerAdapter adapter;
    private CustomViewPager pager;
    private RelativeLayout resultPanel;
    private String listWord;
    private int gameType;
    private int lessonNum;
    private String lessonType;
    private TextView scoreView;
    private ImageView appsButton;
    private ImageView nextButton;

    private List<String> words;
    /**
     * Sum of the points reported through onComplete; shown against the word count in showResult.
     */
    private int score = 0;

    private InterstitialAd adInterstitial;
    private boolean premium;
    /**
     * True for the listening games, which speak each word as its page appears.
     */
    private boolean speakOnPageChange = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        Intent myIntent = getIntent();
        handler = new Handler();
        listWord = myIntent.getStringExtra("listWord");
        String title = myIntent.getStringExtra("title");
        gameType = myIntent.getIntExtra("gameType", -1);
        lessonNum = myIntent.getIntExtra("LESSON_NUM", -1);
        lessonType = myIntent.getStringExtra("LESSON_TYPE");
        getSupportActionBar().setTitle(title);

        // build list of words
        String[] wordArr = listWord.split("\n");
        words = new ArrayList<>();
        for (String word : wordArr) {
            words.add(word);
        }

        // add words
        switch (gameType) {
            case 1:
                adapter = new GamePagerAdapter(getSupportFragmentManager(), words, new FindMeaningFactory());
                speakOnPageChange = false;
                break;

            case 2:
                adapter = new GamePagerAdapter(getSupportFragmentManager(), words, new FindWordFactory());
                speakOnPageChange = false;
                break;
            case 3:
                adapter = new GamePagerAdapter(getSupportFragmentManager(), words, new ListenChooseFactory());
                speakOnPageChange = true;
                break;

            case 5:
                adapter = new GamePagerAdapter(getSupportFragmentManager(), words, new ListenWriteFragmentFactory());
                speakOnPageChange = true;
                break;
        }

        resultPanel = findViewById(R.id.result_panel);
        scoreView = findViewById(R.id.score);
        appsButton = findViewById(R.id.btn_apps);
        nextButton = findViewById(R.id.btn_next);

        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rotation as the vocabulary cards, 0..5 wrapping to 0; unlike
                // there, no minimum word count is checked before moving on.
                int nextGameType = gameType + 1;
                if (nextGameType > 5) {
                    nextGameType = 0;
                }
                Intent intent = new Intent(GameActivity.this, GameListActivity.lessonActivities[nextGameType]);
                intent.putExtra("listWord", listWord);
                intent.putExtra("title", getString(GameListActivity.lessonTitleIds[nextGameType]));
                intent.putExtra("gameType", nextGameType);
                intent.putExtra("LESSON_NUM", lessonNum);
                intent.putExtra("LESSON_TYPE", lessonType);

                startActivity(intent);
                finish();
            }
        });


        pager = findViewById(R.id.pager);
        // Swiping is turned off, so pages change only through the delayed setCurrentItem in
        // onComplete.
        pager.setPagingEnabled(false);
        pager.setAdapter(adapter);
        if(speakOnPageChange) {
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    adapter.speakAt(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        if(speakOnPageChange) {
            // The first page gets no onPageSelected call, so it is spoken once here after layout,
            // and then the listener is removed.
            pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adapter.speakAt(0);
                    pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }

        // ads
        premium = PrefsHelper.getBoolean(this, "SETTING_PREMIUM", false);
        // The interstitial is requested only for non-premium users who are online; showResult
        // skips it when adInterstitial is null or the ad has not loaded yet.
        if (!premium && AppUtils.isNetworkConnected(this)) {
            adInterstitial = new InterstitialAd(this);
            adInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            adInterstitial.loadAd(adRequestInterstitial);
        }
    }

    @Override
    public void onComplete(int points) {
        // For example, with 10 words, page 9 gives next = 10, which equals getCount, so the result
        // appears after 700 ms; earlier pages move to the next page after 1000 ms.
        final int next = pager.getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult();
                }
            }, 700);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(next, true);
                }
            }, 1000);
        }
        // The score is added right away, before either delayed task runs, so showResult already
        // sees the last page's points.
        score += points;
    }

    private void showResult() {
        // Shows points over the number of words, for example "7/10".
        scoreView.setText(score + "/" + words.size());
        resultPanel.setVisibility(View.VISIBLE);
        new LearningRepository(this).recordLessonItem(lessonNum, gameType, lessonType);

        // ads
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }

    public class GamePagerAdapter extends FragmentPagerAdapter {

        private Random random = new Random();
        private List<WordGameFragment> fragments = new ArrayList<>();
        private List<WordEntry> wordEntries = new ArrayList<>();

        public GamePagerAdapter(FragmentManager fm, List<String> words, FragmentFactory fragmentFactory) {
            super(fm);
            Gson gson = new Gson();
            for (int i = 0; i < words.size(); i++) {
                String w = words.get(i);
                // The factory receives a newline-separated string whose first line is the correct
                // word and whose next three lines are the other choices.
                fragments.add(fragmentFactory.create(buildChoices(words, i)));

                wordEntries.add(gson.fromJson(w, WordEntry.class));
            }
        }

        // the word at pos followed by three other distinct words, one per line
        private String buildChoices(List<String> words, int pos) {
            // Indexes are wrapped in spaces so that " 1 " cannot match inside " 11 "; pos is
            // marked from the start so the correct word is never drawn again. For example, pos 2
            // with draws 5, 2, 7, 0 keeps 5, 7 and 0. Distinctness is by index, so repeated word
            // strings at different indexes can both appear.
            String usedIndexes = " " + pos + " ";
            String result = words.get(pos);
            for (int count = 1; count <= 3; count++) {
                int index;
                do {
                    index = random.nextInt(words.size());
                } while (usedIndexes.contains(" " + index + " "));
                result += "\n" + words.get(index);
                usedIndexes += " " + index + " ";
            }
            return result;
        }

        public void speakAt(int position) {
            // Positions match the fragments one to one because this adapter has no extra result
            // page.
            fragments.get(position).speakWord();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page is titled with the base form of its word.
            return wordEntries.get(position).getBaseWord();
        }
    }

}
