/*
 * Stores learner data in learn.db: favorite words, lesson progress, a word-of-the-day list and
 * cached pronunciation audio URLs. createTables creates the four tables the DAO methods read, and
 * each of its statements can safely run again. Lesson progress links the lesson methods:
 * recordLessonItem marks a lesson finished, with status 2, once it holds six distinct items, and
 * getLessonProgress counts those finished lessons.
 */
package com.weltador.hi.util;

import android.content.Context;

import com.weltador.data.db.DbSession;
import com.weltador.data.db.FavoriteWord;
import com.weltador.data.db.FavoriteWordDao;
import com.weltador.data.db.LessonDao;
import com.weltador.data.db.LessonRecord;
import com.weltador.data.db.RecentWord;
import com.weltador.data.db.WordAudio;
import com.weltador.data.db.WordAudioDao;
import com.weltador.data.db.Wotd;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class LearningRepository {
    private DbSession database;
    private Context context;
    private String dbName;

    public LearningRepository(Context context) {
        this.context = context;
        dbName = "learn.db";
        database = DatabaseManager.getInstance(context).getDatabase(dbName);
    }

    /**
     * Each table is created in its own try block, so a failure in one does not stop the others,
     * and IF NOT EXISTS makes repeated calls harmless.
     */
    public void createTables() {
        Database db = database.getDatabase();
        try {
            String sql = "create table IF NOT EXISTS  favorite_word (" +
                    "_id integer primary key, " +
                    "word text, " +
                    "mean text, " +
                    "wstatus integer, " +
                    "wtype text" +
            ")";
            db.execSQL(sql);
        } catch (Exception e) {
        }

        try {
            String sql = "create table IF NOT EXISTS  lesson (" +
                    "_id integer primary key, " +
                    "num integer, " +
                    "status integer, " +
                    "progress text, " +
                    "type text" +
            ")";
            db.execSQL(sql);
        } catch (Exception e) {
        }

        try {
            String sql = "create table IF NOT EXISTS  wotd (" +
                    "ID integer primary key, " +
                    "word text" +
                    ")";
            db.execSQL(sql);
        } catch (Exception e) {
        }

        try {
            String sql = "create table IF NOT EXISTS  WORD_AUDIO (" +
                    "word text primary key, " +
                    "audio_url text" +
                    ")";
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public List<FavoriteWord> getFavorites() {
        return database.getFavoriteWordDao().queryBuilder()
                .orderDesc(FavoriteWordDao.Properties.id).list();
    }

    /**
     * Converts the limit newest favorites, by descending id, into RecentWord objects with id 0
     * that carry the word and its meaning.
     */
    public ArrayList<RecentWord> getRecentFromFavorites(int limit) {
        List<FavoriteWord> outs = database.getFavoriteWordDao().queryBuilder()
                .orderDesc(FavoriteWordDao.Properties.id)
                .limit(limit).list();
        ArrayList<RecentWord> list = new ArrayList<RecentWord>();
        for (FavoriteWord fWord : outs) {
            list.add(new RecentWord(0L, fWord.word, fWord.mean));
        }
        return list;
    }

    /**
     * A plain insert; it returns true whenever the insert does not throw.
     */
    public boolean saveFavorite(FavoriteWord word) {
        database.getFavoriteWordDao().insert(word);
        return true;
    }

    public List<LessonRecord> getLessons(String type) {
        return database.getLessonDao().queryBuilder().where(LessonDao.Properties.type.eq(type)).list();
    }

    /**
     * Returns the first row matching both number and type, or null when there is none.
     */
    public LessonRecord getLesson(int num, String type) {
        List<LessonRecord> outs = database.getLessonDao().queryBuilder()
                .where(LessonDao.Properties.num.eq(num), LessonDao.Properties.type.eq(type))
                .limit(1)
                .list();
        return outs.size() > 0 ? outs.get(0) : null;
    }

    /**
     * Does nothing when no lesson row exists yet, and returns true either way.
     */
    public boolean updateLessonStatus(int num, String type, int status) {
        LessonRecord lesson = getLesson(num, type);
        if (lesson != null) {
            lesson.status = status;
            database.getLessonDao().update(lesson);
        }
        return true;
    }

    /**
     * Pages are 1-based and hold 15 favorites each in ascending id order, e.g. page 3 uses offset
     * 30 and reads the 31st to 45th rows.
     */
    public List<FavoriteWord> getFavoritesPage(int page) {
        return database.getFavoriteWordDao().queryBuilder()
                .orderAsc(FavoriteWordDao.Properties.id)
                .offset((page - 1) * 15)
                .limit(15)
                .list();
    }

    /**
     * For "user" the result is words covered out of all user favorites, counting 15 words per
     * finished lesson; e.g. 3 finished lessons and 50 favorites give "45/50". Other types report
     * only the number of finished lessons, followed by "/0".
     */
    public String getLessonProgress(String type) {
        long totalLessons = 0;
        if (type.equals("user")) {
            totalLessons = database.getFavoriteWordDao().queryBuilder().where(FavoriteWordDao.Properties.wtype.eq(type)).count();
            long passed = database.getLessonDao().queryBuilder().where(LessonDao.Properties.status.eq(2), LessonDao.Properties.type.eq(type)).count() * 15L;
            return passed + "/" + totalLessons;
        } else {
            totalLessons = database.getLessonDao().queryBuilder().where(LessonDao.Properties.status.eq(2), LessonDao.Properties.type.eq(type)).count();
            return totalLessons + "/0";
        }
    }

    /**
     * Creates the lesson with status 1 and the first item as its progress, or appends the item to
     * the space-separated progress list of an existing lesson.
     */
    public boolean recordLessonItem(int num, int itemId, String type) {
        LessonRecord lesson = this.getLesson(num, type);
        if (lesson == null) {
            lesson = new LessonRecord();
            lesson.num = num;
            lesson.status = 1;
            lesson.progress = String.valueOf(itemId);
            lesson.type = type;
        } else {
            int status = lesson.status;
            String progress = lesson.progress;
            // Padding both sides with spaces matches whole ids only, so item 1 is not taken for an
            // existing 12.
            if (!(" " + progress+ " ").contains(" " + itemId + " ")) {
                progress += " " + itemId;
            }
            // Six ids mark the lesson finished; e.g. "3 5 8 1 2" plus item 9 gives six ids and
            // status 2. Otherwise the status is carried over unchanged.
            if (progress.split(" ").length == 6) {
                status = 2;
            }
            lesson.status = status;
            lesson.progress = progress;
        }
        // insertOrReplace stores both a new row and an updated one.
        database.getLessonDao().insertOrReplace(lesson);
        return true;
    }

    // remove favorite
    public void removeFavorite(String word) {
        // Deletes every favorite matching the trimmed word, ignoring case.
        database.getFavoriteWordDao().queryBuilder()
                .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Trims each word and inserts all of them in one transaction; existing rows are kept.
     */
    public void saveWotd(List<String> words) {
        List<Wotd> wotds = new ArrayList<>();
        for (String word : words) {
            Wotd record = new Wotd();
            record.word = word.trim();
            wotds.add(record);
        }
        database.getWotdDao().insertInTx(wotds);
    }

    /**
     * Looks the word up by primary key, so index is a row id rather than a list position; returns
     * null when no row has that id.
     */
    public String getWotd(long index) {
        Wotd wotd = database.getWotdDao().load(index);
        return wotd == null ? null : wotd.word;
    }

    /**
     * Lowercases the query to match the lowercased keys that saveWordAudio writes; a missing row
     * gives null.
     */
    public String getWordAudioUrl(String word) {
        WordAudio audio = database.getWordAudioDao().queryBuilder()
                .where(WordAudioDao.Properties.word.eq(word.toLowerCase()))
                .unique();
        return audio == null ? null : audio.audioUrl;
    }

    /**
     * Inserts the lowercased word only when no row matches it, so the first URL saved for a word
     * is kept.
     */
    public void saveWordAudio(String word, String url) {
        long count = database.getWordAudioDao().queryBuilder()
                .where(WordAudioDao.Properties.word.eq(word.toLowerCase()))
                .count();
        if (count == 0) {
            WordAudio audio = new WordAudio(word.toLowerCase(), url);
            database.getWordAudioDao().insert(audio);
        }
    }
}
