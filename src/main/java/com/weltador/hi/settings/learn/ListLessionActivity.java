/*
 * Screen for one course's lessons, with the course passed in as a LessonGroup under the "data"
 * extra. LoadLessonsTask builds the lesson summary off the main thread with loadSummary.
 * showLessons then sets up two tabs through LessonPagerAdapter: LessonListFragment pages for
 * ordinary courses, or RecentWordFragment pages for the "user" course. A tap on a lesson comes
 * back to onLessonClick, which either offers a rewarded ad for a locked pro lesson or opens
 * GameListActivity. Both the premium flag and the per-lesson unlock flags are read from
 * PrefsHelper.
 */
package com.weltador.hi.settings.learn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.gson.Gson;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;
import com.weltador.hi.model.LessonGroup;
import com.weltador.data.db.LessonRecord;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.util.RewardListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListLessionActivity extends BaseActivity implements LessonListFragment.OnLessonClickListener {
    private LessonGroup course;

    private RelativeLayout netErrPanel;

    private RelativeLayout loadingPanel;
    private Button retryButton;
    private RelativeLayout emptyPanel;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    /**
     * Null until a summary has loaded; onBackPressed checks this before touching the pages.
     */
    private LessonPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_lession);

        course = (LessonGroup) getIntent().getSerializableExtra("data");

        // Init toolbar
        toolbar = findViewById(R.id.toolbar);
        // A course without lessonName falls back to its string resource title.
        if (course.lessonName == null)
            toolbar.setTitle(course.titleResId);
        else
            toolbar.setTitle(course.lessonName);
        setSupportActionBar(toolbar);
        // enable back action
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.pager);
        emptyPanel = findViewById(R.id.list_empty_panel);

        loadingPanel = findViewById(R.id.loading_panel);
        // Stays visible until a summary arrives, and showLessons hides it only on success.
        loadingPanel.setVisibility(View.VISIBLE);
        netErrPanel = findViewById(R.id.net_err_panel);
        retryButton = findViewById(R.id.btn_net_retry);
        // Retry starts a fresh task, since an AsyncTask instance can be executed only once.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrPanel.setVisibility(View.GONE);
                new LoadLessonsTask().execute();
            }
        });

        new LoadLessonsTask().execute();

        // Ads are preloaded only for non-premium users, the only ones onLessonClick can send to
        // the ad dialog.
        if (!PrefsHelper.getBoolean(ListLessionActivity.this, "SETTING_PREMIUM", false)) {
            loadRewardedAd();
        }
    }

    @Override
    public void onBackPressed() {
        // For the "user" course, back first leaves edit mode in the first page's word list and
        // closes the screen only once that mode is off.
        if (pagerAdapter != null && course.key.equals("user") && ((RecentWordFragment) pagerAdapter.getItem(0)).isEditMode()) {
            ((RecentWordFragment) pagerAdapter.getItem(0)).setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLessonClick(final LessonRecord lesson, int position) {
        boolean bPremiumUser = PrefsHelper.getBoolean(ListLessionActivity.this, "SETTING_PREMIUM", false);
        // The unlock flag is kept per course and lesson: course key "abc" with lesson 10000001
        // uses the key "abc_10000001".
        boolean bRewarded = PrefsHelper.getBoolean(ListLessionActivity.this, course.key + "_" + lesson.num, false);

        // Lessons numbered above 9999999 need premium or an earlier reward; all others open
        // straight away.
        if (lesson.num > 9999999L && !bPremiumUser && !bRewarded) {
            // Locked pro lesson
            showRewardedAdDialog(ListLessionActivity.this, getString(R.string.require_premium), new RewardListener() {
                @Override
                public void onRewarded(RewardItem reward) {
                    // The callback only stores the unlock flag and confirms it; the lesson opens
                    // on the user's next tap.
                    PrefsHelper.putBoolean(ListLessionActivity.this, course.key + "_" + lesson.num, true);
                    AppUtils.showToastResource(ListLessionActivity.this, R.string.unlock_lesson_success);
                }
            });
        } else {
            // Unlocked lesson
            Intent intent = new Intent(this, GameListActivity.class);

            // The game screen receives the whole course plus the lesson's number, name and type.
            intent.putExtra("data", course);
            intent.putExtra("lesson", lesson.num);
            intent.putExtra("lesson_name", lesson.name);
            intent.putExtra("lesson_type", lesson.type);

            startActivity(intent);
        }
    }

    /**
     * Runs on the task's background thread. It returns newline-separated lesson JSON, the
     * repository's progress string for "user", or null when nothing can be loaded.
     */
    private String loadSummary(String courseKey) {
        if (courseKey.equals("oxford")) {
            StringBuilder summary = new StringBuilder();
            Gson gson = new Gson();

            // The "oxford" course is generated instead of fetched: 235 lines, where lesson i has
            // number i and status 0, with no trailing newline.
            for (int i = 1; i <= 235; i++) {
                LessonRecord lesson = new LessonRecord();
                lesson.num = i;
                lesson.status = 0;
                lesson.type = courseKey;

                if (i != 1) summary.append("\n");
                summary.append(gson.toJson(lesson));
            }

            return summary.toString();
        } else if (courseKey.equals("user")) {
            LearningRepository repository = new LearningRepository(this);
            // showLessons reads the second "/"-separated field of this string as a number, and
            // zero means the course is empty.
            return repository.getLessonProgress(courseKey);
        } else {
            ApiClient webSvc = new ApiClient();
            // cache to local
            String folder = AppUtils.getAppDir(this) + File.separator + courseKey;
            File dir = new File(folder);
            if (!dir.exists())
                dir.mkdir();
            // Any other course is fetched from the server, and the last copy is cached as
            // lesson_summary.txt in the course's folder under the app directory.
            String summaryFile = folder + File.separator + "lesson_summary.txt";

            String summaryContent = webSvc.fetch("/dict/courses/" + courseKey + "/lesson_summary.txt");

            // If the fetch fails, the cached file is used instead. With no cache, or a read error,
            // null goes back and the error panel shows.
            if (summaryContent == null) {
                if (!new File(summaryFile).exists()) {
                    return null;
                }
                try {
                    summaryContent = AppUtils.readFile(summaryFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // write to file
            AppUtils.writeFile(summaryFile, summaryContent, false);
            return summaryContent;
        }
    }

    private class LoadLessonsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return loadSummary(course.key);
        }

        @Override
        protected void onPostExecute(String result) {
            showLessons(result);
        }

        protected void showLessons(String result) {
            if (result == null) {
                netErrPanel.setVisibility(View.VISIBLE);
            } else {
                // For "user", a zero after the first "/" shows the empty panel instead of tabs;
                // for example "abc/0" is empty and "abc/3" builds the tabs.
                if (course.key.equals("user") && Integer.parseInt(result.split("/")[1]) == 0) {
                    emptyPanel.setVisibility(View.VISIBLE);
                } else {
                    pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager(), result);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                }
                loadingPanel.setVisibility(View.GONE);
            }
        }
    }

    public class LessonPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        /**
         * Both pages get the same summary string and parse it separately, and their "remain" or
         * "complete" argument picks the list each shows. The fragments are made once here, and
         * getItem returns these same instances, which onBackPressed relies on.
         */
        public LessonPagerAdapter(FragmentManager fm, String summaryContent) {
            super(fm);
            Fragment remainPage = course.key.equals("user") ? RecentWordFragment.newInstance("remain") : LessonListFragment.newInstance(course.key, summaryContent, "remain");
            Fragment completePage = course.key.equals("user") ? RecentWordFragment.newInstance("complete") : LessonListFragment.newInstance(course.key, summaryContent, "complete");

            fragments = new ArrayList<>();
            fragments.add(remainPage);
            fragments.add(completePage);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 is titled as remaining lessons and every other page as completed.
            return (position == 0) ? getString(R.string.remain_lesson) : getString(R.string.complete_lesson);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
