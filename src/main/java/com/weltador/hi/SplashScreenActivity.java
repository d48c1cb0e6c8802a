/*
 * Prepares dictionary data on a background task, then hands over to MainActivity. On the first
 * launch it shows a splash layout, copies the bundled English-Hindi archive out of the assets,
 * extracts it into the databases directory, and records it as both the downloaded and the current
 * dictionary. On later launches it only extracts the Vietnamese-English database, and only when
 * the current dictionary is English-Vietnamese and that file is absent. Every launch then creates
 * the learning tables once, computes the word of the day and runs one lookup before starting
 * MainActivity.
 */
package com.weltador.hi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.weltador.hi.settings.dicmanager.DicItem;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;

import java.io.File;
import java.util.Date;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only first launches set a layout; other launches show no content view of their own while
        // the task runs.
        boolean firstUse = PrefsHelper.getBoolean(this, "SETTING_FIRST_USE", true);
        if (firstUse) {
            setContentView(R.layout.activity_splash);
        }
        new InitTask(firstUse).execute();
    }

    private class InitTask extends AsyncTask<Void, Void, Void> {
        boolean firstUse;

        public InitTask(boolean firstUse) {
            this.firstUse = firstUse;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final String appDir = AppUtils.getAppDir(SplashScreenActivity.this);
            // The file name only serves to find the app's databases directory. Its parent, plus a
            // trailing separator, is where the extracted .db files go.
            String dbExtractPath = getDatabasePath("hehe.db").getParent() + File.separator;
            // Attaches the path as a custom key to later crash reports.
            Crashlytics.setString("dbExtractPath", dbExtractPath);
            if (firstUse) {
                // copy the bundled dictionaries on first use
                String dic = "English-Hindi";
                // The loop below skips the empty entry, so only the zip is copied.
                String[] assets = {dic + ".zip", ""};
                // The downloaded-dictionary record is written from this object before downloaded
                // is set to true on it.
                DicItem dicItem = new DicItem("10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
                PrefsHelper.putString(SplashScreenActivity.this, "SETTING_DOWNLOADED_DIC", dicItem.toString());
                dicItem.downloaded = true;
                for (int i = 0; i < assets.length; i++) {
                    if (!assets[i].equals("")) {
                        // The archive is copied into appDir first, because copyDatabase is then
                        // given appDir as its source and dbExtractPath as its destination.
                        AppUtils.copyAsset(SplashScreenActivity.this, appDir, assets[i]);
                        AppUtils.copyDatabase(dicItem, appDir, dbExtractPath, SplashScreenActivity.this);
                    }
                }
                // The name is stored with ".db" appended, the form that ShareActivity strips and
                // that WordDetailActivity's repositories compare against.
                PrefsHelper.putString(SplashScreenActivity.this, "SETTING_CURRENT_DIC", dicItem.name + ".db");
            } else {
                String dicPref = PrefsHelper.getString(SplashScreenActivity.this, "SETTING_CURRENT_DIC", "");
                if (dicPref.equals("English-Vietnamese.db")) {
                    // English-Vietnamese users also need the reverse Vietnamese-English database,
                    // which WordDetailActivity opens in subDic mode. It is extracted only when the
                    // file is missing.
                    String rDic = dbExtractPath + "Vietnamese-English.db";
                    if (!new File(rDic).exists()) {
                        String[] assets = {"Vietnamese-English-2.0.zip"};
                        DicItem dicItem = new DicItem("1\tVietnamese-English\t17139905\t24/10/2017 11:16\t2.0:17139905");
                        for (int i = 0; i < assets.length; i++) {
                            AppUtils.copyAsset(SplashScreenActivity.this, appDir, assets[i]);
                            AppUtils.copyDatabase(dicItem, appDir, dbExtractPath, SplashScreenActivity.this);
                        }
                    }
                }
            }
            // The flag is set only after createTables returns, so if table creation throws, the
            // flag stays false and the next launch tries again.
            boolean isDbInitialized = PrefsHelper.getBoolean(SplashScreenActivity.this, "IS_DB_INITIALIZED", false);
            if (!isDbInitialized) {
                new LearningRepository(SplashScreenActivity.this).createTables();
                PrefsHelper.putBoolean(SplashScreenActivity.this, "IS_DB_INITIALIZED", true);
            }

            // init
            AppUtils.getWordOfTheDay(SplashScreenActivity.this, new Date());

            // The lookup result is discarded; the call only queries the current dictionary once
            // before MainActivity starts.
            new DictionaryRepository(SplashScreenActivity.this).lookup("word");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // open main activity
            openMainActivity(aVoid);
        }

        /**
         * Finishing removes the splash from the back stack, so pressing Back in MainActivity does
         * not return here.
         */
        protected void openMainActivity(Void aVoid) {
            Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
            SplashScreenActivity.this.startActivity(main);
            SplashScreenActivity.this.finish();
        }
    }
}
