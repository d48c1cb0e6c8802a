/*
 * Lists the available courses with how many lessons of each are learned, and opens a course's
 * lesson list when its row is tapped. CourseListTask builds the list in the background: two fixed
 * entries (the user's own list and oxford) come first, followed by courses parsed from a fetched
 * or cached summary file, and then progress from LearningRepository is filled in. On the UI thread
 * it adds one row per course and hides the loading panel.
 */
package com.weltador.hi.settings.learn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;
import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.widgets.LearnItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LearnActivity extends BaseActivity {
    private RelativeLayout loadingPanel;
    private List<LearnItemView> courseViews;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);

        loadingPanel = findViewById(R.id.loading_panel);

        loadingPanel.setVisibility(View.VISIBLE);
        new CourseListTask().execute();
    }

    public class CourseListTask extends AsyncTask<Void, Integer, List<LessonGroup>> {
        @Override
        protected List<LessonGroup> doInBackground(Void... params) {
            return loadCourses(params);
        }

        @Override
        protected void onPostExecute(List<LessonGroup> result) {
            showCourses(result);
        }

        protected List<LessonGroup> loadCourses(Void... params) {
            List<LessonGroup> result = new ArrayList<>();

            // The fixed entries always come first and are the only ones given resource ids;
            // showCourses uses those ids when lessonName is null.
            LessonGroup userCourse = new LessonGroup();
            userCourse.iconResId = R.drawable.ic_your_list;
            userCourse.titleResId = R.string.your_list;
            userCourse.key = "user";
            userCourse.numOfLesson = 1;
            result.add(userCourse);

            LessonGroup oxfordCourse = new LessonGroup();
            oxfordCourse.key = "oxford";
            oxfordCourse.iconResId = R.drawable.ic_oxford;
            oxfordCourse.titleResId = R.string.learn_oxford;
            oxfordCourse.numOfLesson = 235;
            result.add(oxfordCourse);

            LearningRepository repository = new LearningRepository(LearnActivity.this);

            ApiClient apiClient = new ApiClient();
            final String filePath = AppUtils.getAppDir(LearnActivity.this);
            String result_txt;
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            String path = filePath + File.separator + "course_summary.txt";

            // An English-Vietnamese dictionary setting selects the "-vi" summary, but whichever
            // file is fetched is cached as course_summary.txt.
            String courseFile = (
                PrefsHelper.getString(LearnActivity.this, "SETTING_CURRENT_DIC", "")).replace(".db", "")
                        .equals("English-Vietnamese") ? "course_summary-vi.txt" : "course_summary.txt";

            result_txt = apiClient.fetch("/dict/" + courseFile);

            // Offline, the cached summary is used; with no cache, only the two fixed entries are
            // returned.
            if (result_txt == null) {
                File courseFileObj = new File(path);
                if (courseFileObj.exists()) {
                    try {
                        result_txt = AppUtils.readFile(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return result;
                    }
                } else {
                    return result;
                }
            }
            AppUtils.writeFile(path, result_txt, false);

            String[] courses = result_txt.split("\n");
            Gson gson = new Gson();

            for (String course : courses) {
                try {
                    LessonGroup item = gson.fromJson(course, LessonGroup.class);
                    // a blank line parses to null
                    if (item != null) result.add(item);
                }catch (Exception ex) {
                    Crashlytics.setString("str", result_txt.length() > 500 ? result_txt.substring(0, 500) : result_txt);
                    Crashlytics.logException(ex);
                }
            }

            // Progress is read as "learned/total"; for example, "3/10" gives processNum 3 and
            // totalNum 10. A course whose numOfLesson is above 1 takes its total from numOfLesson
            // instead, so oxford would show 3/235.
            for(LessonGroup item : result) {
                String lessonProgress = repository.getLessonProgress(item.key);
                String[] lessonParts = lessonProgress.split("/");
                item.totalNum = Integer.parseInt(lessonParts[1]);
                item.processNum = Integer.parseInt(lessonParts[0]);
                if (item.numOfLesson > 1) {
                    item.totalNum = item.numOfLesson; //Lesson count from static metadata
                }
            }

            return result;
        }

        protected void showCourses(List<LessonGroup> result) {
            LinearLayout container = findViewById(R.id.list_course);
            courseViews = new ArrayList<>();

            int i = 0;
            for(final LessonGroup item : result) {
                LearnItemView view = new LearnItemView(LearnActivity.this);
                // Parsed courses supply lessonName and a remote iconUrl; the fixed entries fall
                // back to their string and drawable resources.
                String title = item.lessonName == null ? getString(item.titleResId) : item.lessonName;
                view.setTitle(title);

                // A 1-pixel divider goes before every row except the first.
                if (i > 0) {
                    View br = new View(LearnActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    br.setBackgroundResource(R.color.lightGray);
                    br.setLayoutParams(params);
                    container.addView(br);
                }

                container.addView(view);
                if (item.lessonName == null) {
                    view.setIcon(item.iconResId);
                } else {
                    try {
                        // Glide is skipped once the activity is finishing, because this code runs
                        // only after the background work completes.
                        if (!isFinishing()) {
                            Glide
                                    .with(LearnActivity.this)
                                    .load("http://media.example/dict/" + item.iconUrl)
                                    .centerCrop()
                                    .crossFade()
                                    .into(view.icon);
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
                courseViews.add(view);

                ++i;
            }

            // courseViews and result share indexes, so row j opens course j, with the whole
            // LessonGroup passed as the "data" extra.
            for(int j=0; j< courseViews.size(); ++j) {
                String progressTxt = result.get(j).processNum + "/" + result.get(j).totalNum;
                courseViews.get(j).setSubTitle(getString(R.string.learned) + " " + progressTxt);

                final LessonGroup course = result.get(j);

                courseViews.get(j).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LearnActivity.this, ListLessionActivity.class);
                        intent.putExtra("data", course);
                        startActivity(intent);
                    }
                });
            }

            loadingPanel.setVisibility(View.GONE);
        }
    }
}
