/*
 * Shows the six practice games for one lesson as a two-column grid of tiles, loads the lesson's
 * word list in the background and queues the media files the games need. onCreate reads the
 * course, lesson number, name and type from saved state or the launching intent, builds the tiles,
 * then starts LessonWordsTask for the "user" course or LessonLoadTask for any other. Both tasks
 * store their newline-separated JSON result in wordList and hide the loading panel, which is what
 * unlocks the tiles. A tile click passes wordList and the lesson keys to the chosen game activity.
 * onResume rereads stored progress to tick finished games, and onDestroy cancels queued downloads.
 */
package com.weltador.hi.settings.learn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;
import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.model.SentenceItem;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.model.WordMeaning;
import com.weltador.data.db.FavoriteWord;
import com.weltador.data.db.LessonRecord;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.util.TripleDesCrypto;
import com.weltador.hi.widgets.GameItemView;
import com.weltador.hi.settings.learn.vocabulary.VocaActivity;
import com.weltador.hi.settings.learn.wordgame.GameActivity;
import com.weltador.hi.settings.learn.wordgame.MatchWordActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class GameListActivity extends BaseActivity {
    /**
     * lessonTitleIds, lessonIconIds, lessonActivities and gameTypes are parallel arrays: index i
     * of each describes the same tile, so they must keep the same length and order.
     */
    public static final int[] lessonTitleIds = new int[]{
            R.string.vocabulary, R.string.find_mean, R.string.find_word, R.string.listen_choose, R.string.match_words, R.string.listen_write};
    public static final int[] lessonIconIds = new int[]{
            R.drawable.ic_vocabulary, R.drawable.select_img, R.drawable.ic_select_word, R.drawable.ic_listen_choose, R.drawable.ic_match_words, R.drawable.ic_listen_write};
    /**
     * Several tiles share GameActivity; the gameType extra sent with the intent is what tells them
     * apart.
     */
    public static final Class[] lessonActivities = new Class[]{VocaActivity.class,
            GameActivity.class, GameActivity.class, GameActivity.class, MatchWordActivity.class, GameActivity.class};

    /**
     * These ids are matched against the space-separated progress string and sent as the gameType
     * extra.
     */
    public static final int[] gameTypes = new int[]{0, 1, 2, 3, 4, 5};

    /**
     * Newline-separated JSON WordEntry records produced by a load task; it stays null until a task
     * finishes, and tile clicks refuse to start a game while it is null.
     */
    private String wordList;
    private LessonGroup courseInfo;
    private int lessonNumber;
    private String lessonName;
    private String lessonType;

    private TextView loadingText;
    private RelativeLayout loadingPanel;
    private RelativeLayout emptyPanel;
    private Button retryButton;
    private RelativeLayout netErrPanel;
    private GridLayout gameGrid;
    private List<GameItemView> gameItems;

    private DownloadManager downloader;
    private List<Integer> downloadIds;
    /**
     * Each entry has the form "url#destination path"; prepareLesson builds it and startDownloads
     * splits it on '#'.
     */
    private List<String> downloadUrls;
    private int downloadTotal;
    /**
     * Counts ended downloads, successes and failures alike, against downloadTotal; it is static,
     * so every instance shares it, and startDownloads resets it to zero on each run.
     */
    private static AtomicInteger completedDownloads = new AtomicInteger(0);

    private LessonRecord lessonProgress;
    private String lessonTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);

        Intent intent = getIntent();
        // Restored state takes priority over the intent so the lesson survives recreation; the
        // intent carries the lesson as a long, while the bundle stores an int.
        if (savedInstanceState != null) {
            courseInfo = (LessonGroup) savedInstanceState.getSerializable("data");
            lessonNumber = savedInstanceState.getInt("lesson", 0);
            lessonName = savedInstanceState.getString("lesson_name");
            lessonType = savedInstanceState.getString("lesson_type");
        } else {
            courseInfo = (LessonGroup) intent.getSerializableExtra("data");
            lessonNumber = (int) intent.getLongExtra("lesson", 0);
            lessonName = intent.getStringExtra("lesson_name");
            lessonType = intent.getStringExtra("lesson_type");
        }

        LearningRepository repo = new LearningRepository(this);
        lessonProgress = repo.getLesson(lessonNumber, lessonType);

        loadingPanel = findViewById(R.id.loading_panel);
        emptyPanel = findViewById(R.id.list_empty_panel);
        loadingText = findViewById(R.id.loading_panel_text);
        netErrPanel = findViewById(R.id.net_err_panel);
        retryButton = findViewById(R.id.btn_net_retry);

        // For example, lesson 3 named "Animals" gives "<lesson> 3: Animals"; an empty or null name
        // drops the colon part.
        lessonTitle = getString(R.string.lesson) + " " + lessonNumber + (TextUtils.isEmpty(lessonName) ? "" : ": " + lessonName);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(lessonTitle);
        }

        // A zero total only reveals the empty panel; the tiles are still built and loading still
        // starts.
        if (courseInfo.totalNum == 0) {
            emptyPanel.setVisibility(View.VISIBLE);
        }

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;

        int iconsCount = lessonIconIds.length;
        gameGrid = findViewById(R.id.game_grid);
        gameGrid.setColumnCount(2);
        // Six icons over two columns gives ceil(6 / 2.0) = 3 rows.
        gameGrid.setRowCount((int) Math.ceil(iconsCount / (double) gameGrid.getColumnCount()));
        gameItems = new ArrayList<>();

        int row = 0;
        // c is the column and wraps to 0 while row advances, so i = 0..5 lands at (row, column)
        // (0,0), (0,1), (1,0), (1,1), (2,0), (2,1).
        for (int i = 0, c = 0; i < iconsCount; ++i, ++c) {
            if (c == gameGrid.getColumnCount()) {
                c = 0;
                ++row;
            }

            final int index = i;
            final GameItemView gameItem = new GameItemView(this);
            gameItem.setIcon(lessonIconIds[i]);
            gameItem.setTitle(getString(lessonTitleIds[i]));
            // Completed game types are stored as a space-separated list
            if (lessonProgress != null && lessonProgress.progress != null && (" " + lessonProgress.progress + " ").contains(" " + gameTypes[i] + " ")) {
                // Padding both the progress string and the id with spaces makes this a whole-token
                // match: progress "1 14" becomes " 1 14 ", which contains " 14 " and " 1 " but not
                // " 4 ".
                gameItem.setChecked(true);
            }

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = AppUtils.dpToPx(140, getResources());
            params.width = AppUtils.dpToPx(120, getResources());
            // The leftover width is split into equal gaps. For example, at 3x density the tiles
            // are 360px wide, so a 1080px screen gives (1080 - 720) / 3 = 120px.
            params.leftMargin = (screenWidth - params.width * 2) / 3;
            params.topMargin = AppUtils.dpToPx(5, getResources());
            params.setGravity(Gravity.CENTER);
            params.columnSpec = GridLayout.spec(c);
            params.rowSpec = GridLayout.spec(row);
            gameItem.setLayoutParams(params);
            gameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while a load or its downloads are still running.
                    if (loadingPanel.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    if (wordList == null) { //Not allow play if no data
                        AppUtils.showToast(GameListActivity.this, String.format(getString(R.string.not_enough_words), 15));
                        return;
                    }
                    else if (wordList.split("\n").length < 15 && lessonType.equals("user")) {
                        AppUtils.showToast(GameListActivity.this, String.format(getString(R.string.not_enough_words), 15));
                        return;
                    }

                    // Records a StartGame event labelled with the tile title before the game is
                    // launched.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("StartGame")
                            .setLabel(getString(lessonTitleIds[index]))
                            .build());

                    // The extras carry the word list, the title and the game type, plus the lesson
                    // number and type that identify which lesson the game belongs to.
                    final Intent intent = new Intent(GameListActivity.this, lessonActivities[index]);
                    intent.putExtra("listWord", wordList);
                    intent.putExtra("title", getString(lessonTitleIds[index]));
                    intent.putExtra("gameType", gameTypes[index]);
                    intent.putExtra("LESSON_NUM", lessonNumber);
                    intent.putExtra("LESSON_TYPE", lessonType);

                    startActivity(intent);
                }
            });

            gameItems.add(gameItem);
            gameGrid.addView(gameItem);
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always reruns LessonLoadTask with the same lesson number, because that is
                // the task whose null result reveals the error panel.
                loadingPanel.setVisibility(View.VISIBLE);
                netErrPanel.setVisibility(View.GONE);
                new LessonLoadTask(GameListActivity.this).execute(lessonNumber);
            }
        });

        OkHttpClient client = new OkHttpClient.Builder().build();
        // A five-thread download queue that every LessonLoadTask run feeds; onDestroy cancels
        // whatever is still queued.
        downloader = new DownloadManager.Builder()
                .context(this) // context
                .downloader(OkHttpDownloader.create(client))
                .threadPoolSize(5)
                .build();
        downloadIds = new ArrayList<>();
        downloadUrls = new ArrayList<>();


        // The "user" course is built from locally saved favorites; every other course key is
        // fetched and prepared by LessonLoadTask.
        if (courseInfo.key.equals("user")) { //Your vocabulary
            loadingPanel.setVisibility(View.VISIBLE);
            new LessonWordsTask(this).execute(lessonNumber);
        } else {
            loadingPanel.setVisibility(View.VISIBLE);
            new LessonLoadTask(this).execute(lessonNumber);
        }
    }

    /**
     * Canonicalises both paths, which resolves ".." segments, then requires the target to start
     * with base plus a separator, so "/a/im/x" does not count as inside "/a/img". Any IOException
     * answers false, and callers then skip the file.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Progress is reloaded each time the screen returns, for example after a game, and newly
        // completed tiles are ticked; this only sets checks and never clears them.
        LearningRepository repo = new LearningRepository(this);
        lessonProgress = repo.getLesson(lessonNumber, lessonType);

        for (int i = 0; i < gameItems.size(); ++i) {
            if (lessonProgress != null && lessonProgress.progress != null && (" " + lessonProgress.progress + " ").contains(" " + gameTypes[i] + " ")) {
                gameItems.get(i).setChecked(true);
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the same four keys that onCreate reads back when savedInstanceState is non-null.
        bundle.putSerializable("data", courseInfo);
        bundle.putInt("lesson", lessonNumber);
        bundle.putString("lesson_name", lessonName);
        bundle.putString("lesson_type", lessonType);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloader.cancelAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.markComplete: {
                LearningRepository learningRepository = new LearningRepository(this);
                // Stores status 2 for this lesson and type through the repository, then closes the
                // screen.
                learningRepository.updateLessonStatus(lessonNumber, lessonType, 2);
                finish();
                return true;
            }

            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * prepareLesson runs off the UI thread with the lesson number as params[0]; startDownloads
     * then runs on the UI thread. Both work on the activity's downloadUrls, downloadIds and
     * wordList fields.
     */
    public class LessonLoadTask extends AsyncTask<Integer, Integer, String> {
        private Context context;

        public LessonLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return prepareLesson(params);
        }

        protected String prepareLesson(Integer... params) {
            ApiClient apiClient = new ApiClient();
            // Clearing the list first keeps a retry from queuing the previous run's files a second
            // time.
            downloadUrls.clear();

            // Lessons are cached in a folder named after the course key under the app directory; a
            // key that resolves outside that directory returns null, which shows the error panel.
            final String appDir = AppUtils.getAppDir(context) + File.separator + courseInfo.key;
            if (!isInsideDir(AppUtils.getAppDir(context), appDir)) {
                return null;
            }
            File dir = new File(appDir);
            if (!dir.exists()) {
                dir.mkdir();
            }

            final String lessonPath = appDir + File.separator + "lesson_" + params[0] + ".txt";
            String result;

            if (courseInfo.key.equals("oxford")) {
                // The oxford course uses a different remote folder from other courses; the remote
                // name uses "lession_", while the local cache file uses "lesson_".
                result = apiClient.fetch("/dict/" + courseInfo.key + "/lessons/lession_" + params[0] + ".txt");
            } else {
                result = apiClient.fetch("/dict/courses/" + courseInfo.key + "/lessons/lession_" + params[0] + ".txt");
            }

            final String imagesDir = AppUtils.getImagesDir(context);
            final String soundsDir = AppUtils.getSoundsDir(context);

            // A failed fetch falls back to the cached copy; with no cache, null is returned and
            // the network error panel appears.
            if (result == null) {
                File lessonFile = new File(lessonPath);
                if (lessonFile.exists()) {
                    try {
                        result = AppUtils.readFile(lessonPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // The cache is rewritten with the fetched (or re-read) text, so the next offline open
            // gets the latest copy.
            AppUtils.writeFile(lessonPath, result, false);

            // Only non-oxford lessons are decrypted, using the app's signature key; the cache
            // keeps the text exactly as fetched.
            if (!courseInfo.key.equals("oxford")) {
                result = TripleDesCrypto.decrypt(result, AppUtils.getSignatureKey(GameListActivity.this));
            }

            String[] words = result.split("\n");
            Gson gson = new Gson();
            StringBuilder strWords = new StringBuilder();
            List<WordEntry> wordList = new ArrayList<WordEntry>();
            // Three progress steps are planned per line: two after the media checks and one after
            // the record is appended. For example, 20 lines give a total of 60, so the first full
            // word reports 3 * 100 / 60 = 5.
            int total = words.length * 3;
            int progress = 0;

            String currentDic = PrefsHelper.getString(context, "SETTING_CURRENT_DIC", "English-English.db");

            for (String word : words) {
                WordEntry item = null;

                // A malformed line is reported to Crashlytics with the lesson path and the first
                // 500 characters of the payload, then skipped.
                try {
                    item = gson.fromJson(word, WordEntry.class);
                } catch (Exception ex) {
                    Crashlytics.setString("linkCourse", "/dict/" + courseInfo.key + "/lessons/lession_" + params[0] + ".txt");
                    int maxLength = result.length() > 500 ? 500 : result.length();
                    Crashlytics.setString("strWords", result.substring(0, maxLength));
                    Crashlytics.logException(ex);
                }

                if (item == null) {
                    continue;
                }

                // This local list counts every parsed item, including nameless ones that are
                // skipped below; the newline check before appending relies on this count.
                wordList.add(item);

                if (item.name == null)
                    continue;

                //Retrieve example info
                String anotherExample = "";
                // An empty JSON array counts as no example, and a single object as a list of one
                if (item.sample != null && !item.sample.trim().equals("") && !item.sample.trim().equals("[]")) {
                    // The sample may be a JSON array or a single object, which is wrapped into a
                    // one-element array; any other text leaves anotherExample empty.
                    if (item.sample.startsWith("[") || item.sample.startsWith("{")) {
                        SentenceItem[] list = gson.fromJson(item.sample.startsWith("{") ? "[" + item.sample + "]" : item.sample, SentenceItem[].class);
                        // Finds the first example with a non-empty translation and its 1-based
                        // position; for example, if only the third example has one, index is 3. If
                        // none has one, it falls back to the first example with index 1.
                        int index = 1;
                        SentenceItem first = null;
                        for (SentenceItem example : list) {
                            if (!TextUtils.isEmpty(example.translation)) {
                                first = example;
                                break;
                            }

                            ++index;
                        }

                        if (first == null) {
                            first = list[0];
                            index = 1;
                        }

                        // Only an example flagged with audio == 1 queues a file named "<base
                        // word>_sample_<index>.mp3".
                        if (first.audio == 1)
                            anotherExample = item.getBaseWord() + "_sample_" + index + ".mp3";
                    }
                }

                // Each target path is checked with isInsideDir, so a word whose name would resolve
                // outside the media directory never gets a download queued.
                final String imagePath = imagesDir + File.separator + item.getName() + ".jpg";
                final String audioPath = soundsDir + File.separator + item.getBaseWord() + "__gb.mp3";
                final boolean imageInDir = isInsideDir(imagesDir, imagePath);
                final boolean audioInDir = isInsideDir(soundsDir, audioPath);

                // Missing images are queued from the course's image folder; the oxford course and
                // other courses use different remote folders.
                if (imageInDir && !new File(imagePath).exists()) {
                    String imageUrl;

                    if (courseInfo.key.equals("oxford")) {
                        imageUrl = "http://media.example/dict/oxford/images/" + item.getName() + ".jpg";
                    } else {
                        imageUrl = "http://media.example/dict/resources/images/" + item.getName() + ".jpg";
                    }
                    downloadUrls.add( imageUrl + "#" + imagePath);
                }

                if (imageInDir && !new File(imagePath).exists()) {
                    String imageUrl;

                    if (courseInfo.key.equals("oxford")) {
                        imageUrl = "http://media.example/dict/oxford/images/" + item.getName() + ".png";
                    } else {
                        imageUrl = "http://media.example/dict/resources/images/" + item.getName() + ".png";
                    }
                    downloadUrls.add( imageUrl + "#" + imagePath);
                }

                progress += 1;
                publishProgress(progress * 100 / total);

                progress += 1;
                publishProgress(progress * 100 / total);

                // The local audio name is always "<base word>__gb.mp3", while non-oxford courses
                // fetch it from "<base word>.mp3".
                if (audioInDir && !new File(audioPath).exists()) {
                    String audioUrl;

                    if (courseInfo.key.equals("oxford")) {
                        audioUrl = "http://media.example/dict/oxford/sounds/" + item.getBaseWord() + "__gb.mp3";
                    } else {
                        audioUrl = "http://media.example/dict/resources/sounds/" + item.getBaseWord() + ".mp3";
                    }
                    downloadUrls.add( audioUrl + "#" + audioPath);
                }

                // Example audio always comes from the shared resources folder, whatever the
                // course.
                if (!anotherExample.equals("")) {
                    final String anotherPath = soundsDir + File.separator + anotherExample;
                    if (isInsideDir(soundsDir, anotherPath) && !new File(anotherPath).exists()) {
                        String audioUrl = "http://media.example/dict/resources/sounds/" + anotherExample;
                        downloadUrls.add( audioUrl + "#" + anotherPath );
                    }
                }

                //Retrieve definition
                if (!currentDic.equals("English-Vietnamese.db")) {
                    // Unless English-Vietnamese is the selected dictionary, the lesson's own
                    // meaning is replaced by local lookups: each meaning adds a bold definition
                    // plus formatted text, the meanings are joined by blank lines, and the
                    // combined HTML goes through AppUtils.extractDefinition.
                    DictionaryRepository repository = new DictionaryRepository(GameListActivity.this);
                    List<WordMeaning> definitionList = repository.lookup(item.getBaseWord());
                    String definition = "";
                    for (WordMeaning meaning : definitionList) {
                        if (!definition.equals("")) {
                            definition += "<br/><br/>";
                        }

                        // This is false only when the repository reports a positive rating and its
                        // database is English-Vietnamese.db.
                        boolean showMorePhonetic = !(repository.getRating() > 0 && repository.getDbName().equals("English-Vietnamese.db"));

                        definition += "<b>" + meaning.definition.trim() + "</b>" + AppUtils.formatDefinition(meaning.definition, GameListActivity.this, showMorePhonetic);
                    }
                    item.mean = AppUtils.extractDefinition(definition);
                }

                // Records are joined with "\n", the separator that the user-list word count splits
                // on.
                if (wordList.size() > 1)
                    strWords.append("\n");

                strWords.append(gson.toJson(item));

                progress += 1;
                publishProgress(progress * 100 / total);
            }

            // A payload of only blank or unparseable lines yields an empty, non-null string.
            return strWords.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            startDownloads(result);
        }

        /**
         * A null result means prepareLesson returned before queuing anything, so downloadTotal is
         * 0 and the loading panel is hidden below, leaving the error panel and a null wordList
         * that blocks play.
         */
        protected void startDownloads(String result) {
            if (result == null) {
                netErrPanel.setVisibility(View.VISIBLE);
            }

            wordList = result;

            downloadIds.clear();
            downloadTotal = downloadUrls.size();
            completedDownloads.set(0);
            for (String data : downloadUrls) {
                // Splits each entry into its URL and destination path; the queue id of each
                // request is kept in downloadIds.
                String[] items = data.split("#");
                final DownloadRequest request = new DownloadRequest.Builder()
                        .url(items[0]) // url
                        .downloadCallback(new DownloadCallback() {
                          @Override
                          public void onSuccess(int i, String s) {
                            // Successes and failures are counted the same way, so the panel hides
                            // once every request has ended either way; for example, 4 of 8 shows
                            // 50%.
                            int downloadsDone = completedDownloads.incrementAndGet();

                            int progress = downloadsDone * 100 / downloadTotal;
                            loadingText.setText(getString(R.string.loading) + " " + progress + "%");

                            if (downloadsDone == downloadTotal) {
                                loadingText.setText(getString(R.string.loading) + " 100%");
                                loadingPanel.setVisibility(View.GONE);
                            }
                          }
                          @Override
                          public void onFailure(int i, int i1, String s) {
                              int downloadsDone = completedDownloads.incrementAndGet();

                              int progress = downloadsDone * 100 / downloadTotal;
                              loadingText.setText(getString(R.string.loading) + " " + progress + "%");

                              if (downloadsDone == downloadTotal) {
                                  loadingText.setText(getString(R.string.loading) + " 100%");
                                  loadingPanel.setVisibility(View.GONE);
                              }
                          }
                        })
                        .retryTime(1)
                        .retryInterval(100L, TimeUnit.MILLISECONDS)
                        .progressInterval(100L, TimeUnit.MILLISECONDS)
                        .priority(Priority.NORMAL) // priority
                        .destinationFilePath(items[1]) // destination file path
                        .allowedNetworkTypes(3)
                        .build();
                downloadIds.add(downloader.add(request));
            }

            // With nothing to download no callback ever fires, so the panel has to be hidden here.
            if (downloadTotal == 0) {
                loadingText.setText(getString(R.string.loading) + " 100%");
                loadingPanel.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        protected void reportProgress(Integer... progress) {
        }

    }

    /**
     * Builds the user course's list from locally saved favorites, with the lesson number used as
     * the page in params[0]; no media download is queued.
     */
    public class LessonWordsTask extends AsyncTask<Integer, Integer, String> {
        private Context context;

        public LessonWordsTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return buildWordList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onWordListLoaded(result);
        }

        protected String buildWordList(Integer... params) {
            String strWords = "";
            LearningRepository repository = new LearningRepository(GameListActivity.this);
            List<FavoriteWord> words = repository.getFavoritesPage(params[0]);
            Gson gson = new Gson();

            for (FavoriteWord word : words) {
                // Each favorite becomes a WordEntry with an empty transcript and sample, and
                // lesson holds the page number as text.
                WordEntry item = new WordEntry();
                item.name = word.word;
                item.mean = word.mean;
                item.lesson = params[0].toString();
                item.transcript = "";
                item.sample = "";

                if (!strWords.equals(""))
                    strWords += "\n";

                strWords += gson.toJson(item);
            }

            return strWords;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            showLoadProgress(progress);
        }

        protected void showLoadProgress(Integer... progress) {
            loadingText.setText(getString(R.string.loading) + " " + progress[0] + "%");
        }

        /**
         * With no favorites the result is "", which splits into one element, so the 15-word check
         * then rejects play.
         */
        protected void onWordListLoaded(String result) {
            wordList = result;
            loadingText.setText(getString(R.string.loading) + " 100%");
            loadingPanel.setVisibility(View.GONE);
        }
    }
}
