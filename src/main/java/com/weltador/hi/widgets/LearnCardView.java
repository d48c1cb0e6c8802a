/*
 * A card that lists learning courses with the progress on each. init inflates and binds the
 * layout, applies an optional cardTitle attribute, and hides the card unless the current
 * dictionary setting is the English-Vietnamese database; it then starts LoadCoursesTask. Off the
 * main thread, the task builds the course list from a fixed Oxford entry plus a course summary
 * fetched from the server or read from its cached copy, and fills in progress from
 * LearningRepository. onPostExecute then adds one clickable item per course to list_course and
 * hides the loading panel.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.weltador.hi.R;
import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.settings.learn.LearnActivity;
import com.weltador.hi.settings.learn.ListLessionActivity;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LearnCardView extends LinearLayout {
    /**
     * One item view per course, in display order, filled by showCourses; index j here matches
     * index j in the course list.
     */
    private List<LearnItemView> cards;
    @BindView(R.id.list_title)
    TextView mTitle;

    @BindView(R.id.loading_panel)
    RelativeLayout mLoadingPanel;

    public LearnCardView(Context context) {
        super(context);
        init(context, null);
    }

    public LearnCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LearnCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        ButterKnife.bind(this, inflate(getContext(), R.layout.learn_card_view, this));
        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.LearnCardView);
            // A value of 0 means
            // none was set, so the layout's title stays.
            final int resID = attributeArray.getResourceId(R.styleable.LearnCardView_cardTitle, 0);
            attributeArray.recycle();
            if (resID != 0) {
                setTitle(resID);
            }
        }
        // The card is only hidden; the loading panel and the task below still run for other
        // dictionaries.
        String currentDic = PrefsHelper.getString(getContext(), "SETTING_CURRENT_DIC", "");
        if(!currentDic.equals("English-Vietnamese.db")){
            this.setVisibility(GONE);
        }

        mLoadingPanel.setVisibility(VISIBLE);
        new LoadCoursesTask().execute();
    }

    public void setTitle(int id) {
        mTitle.setText(id);
    }

    /**
     * Bound to btnSeeAll through LearnCardView_ViewBinding; it opens LearnActivity.
     */
    @OnClick
    public void seeAll() {
        Intent i = new Intent(getContext(), LearnActivity.class);
        getContext().startActivity(i);
    }

    public class LoadCoursesTask extends AsyncTask<Void, Void, List<LessonGroup>> {
        @Override
        protected List<LessonGroup> doInBackground(Void... params) {
            List<LessonGroup> courselist = new ArrayList<>();
            // The built-in Oxford course is always first and uses its icon and title resources;
            // its numOfLesson of 235 later replaces the total.
            LessonGroup oxford = new LessonGroup();
            oxford.key = "oxford";
            oxford.iconResId = R.drawable.ic_oxford;
            oxford.titleResId = R.string.learn_oxford;
            oxford.numOfLesson = 235;
            courselist.add(oxford);

            LearningRepository repository = new LearningRepository(getContext());
            ApiClient apiClient = new ApiClient();
            // The app directory is created if missing so the cache file below has a folder.
            String path = AppUtils.getAppDir(getContext());
            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }
            String outfile = path + File.separator + "course_summary.txt";
            String course_str = null;
            // The remote path becomes "/dict/course_summary-vi.txt" for the English-Vietnamese
            // dictionary and "/dict/course_summary.txt" for any other.
            String file = "/dict/course_summary";
            String currentDic = PrefsHelper.getString(getContext(), "SETTING_CURRENT_DIC", "");
            currentDic = currentDic.replace(".db", "");
            if(currentDic.equals("English-Vietnamese")){
                file += "-vi";
            }
            file += ".txt";
            course_str = apiClient.fetch(file);
            // fall back to the cached summary when the download fails
            if (course_str == null) {
                File f_out = new File(outfile);
                if (f_out.exists()) {
                    try {
                        course_str = AppUtils.readFile(outfile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a read failure, or with no cache at all, only the Oxford course comes
                        // back, skipping the progress loop, so its counts keep their defaults.
                        return courselist;
                    }
                } else {
                    return courselist;
                }
            }
            // Text that does not start with "{" counts as no courses; only the Oxford entry then
            // goes through the progress loop.
            if (course_str != null && course_str.trim().startsWith("{")) {

                // Writes the text to the cache each time, even when it was just read from that
                // cache.
                AppUtils.writeFile(outfile, course_str, false);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // one JSON course per line
                String[] lines = course_str.split("\n");
                for (String line : lines) {
                    try {
                        // Gson returns null for a blank line, which is skipped; at the first line
                        // that fails to parse, the line and error go to Crashlytics, parsing
                        // stops, and the courses before it are kept.
                        LessonGroup item = gson.fromJson(line, LessonGroup.class);
                        if (item != null)
                            courselist.add(item);
                    } catch (Exception e) {
                        com.crashlytics.android.Crashlytics.setString("LearnCardView_course_str", line);
                        com.crashlytics.android.Crashlytics.logException(e);
                        break;
                    }
                }
            }
            for (LessonGroup course : courselist) {
                if (course == null) continue;
                // Progress arrives as "done/total", so "12/40" gives processNum 12 and totalNum
                // 40.
                String learned = repository.getLessonProgress(course.key);
                String[] parts = learned.split("/");
                course.totalNum = Integer.parseInt(parts[1]);
                course.processNum = Integer.parseInt(parts[0]);
                // A course's own lesson count above 1 replaces the stored total, so Oxford shows
                // its progress out of 235.
                if(course.numOfLesson > 1) {
                    course.totalNum = course.numOfLesson;
                }
            }
            return courselist;
        }

        @Override
        protected void onPostExecute(List<LessonGroup> lessonGroupList) {
            // Runs on the main thread, where the views can be changed.
            showCourses(lessonGroupList);
        }

        protected void showCourses(List<LessonGroup> courses) {
            // With no list, only the loading panel is hidden and nothing is added.
            if (courses == null) {
                mLoadingPanel.setVisibility(GONE);
                return;
            }
            LinearLayout courseList = findViewById(R.id.list_course);
            cards = new ArrayList<>();
            int i = 0;
            for (final LessonGroup item : courses) {
                LearnItemView learnItemView = new LearnItemView(getContext());
                // Remote courses carry lessonName; the built-in entry has none and uses its title
                // resource instead.
                learnItemView.setTitle(item.lessonName != null ? item.lessonName : getContext().getString(item.titleResId));

                // A 1-pixel light gray divider goes before every item except the first.
                if (i > 0) {
                    View divider = new View(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1);
                    divider.setBackgroundResource(R.color.lightGray);
                    divider.setLayoutParams(layoutParams);
                    courseList.addView(divider);
                }
                courseList.addView(learnItemView);
                // Courses without a lessonName use a bundled icon; the others load iconUrl from
                // the course server into the item's icon with Glide, centre-cropped with a
                // cross-fade.
                if (item.lessonName == null) {
                    learnItemView.setIcon(item.iconResId);
                } else {
                    try {
                        Glide.with(getContext())
                                .load("http://courses.example/dict/" + item.iconUrl)
                                .centerCrop().crossFade()
                                .into(learnItemView.icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cards.add(learnItemView);
                i += 1;
            }
            for (int j = 0; j < cards.size(); j += 1) {
                // The subtitle is the learned string, a space, then the counts, for example
                // "12/40".
                String subtitle = courses.get(j).processNum + "/" + courses.get(j).totalNum;
                cards.get(j).setSubTitle(getContext().getString(R.string.learned) + " " + subtitle);
                // Copied into a final local so each click listener keeps its own course.
                final LessonGroup group = courses.get(j);
                cards.get(j).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), ListLessionActivity.class);
                        // The whole LessonGroup is sent to ListLessionActivity as the "data"
                        // extra.
                        i.putExtra("data", group);
                        getContext().startActivity(i);

                    }
                });
            }
            mLoadingPanel.setVisibility(GONE);
        }
    }
}
