/*
 * Reads one dictionary database through greenDAO and keeps the recent-word history stored in that
 * same database. The database is chosen at construction, either from the SETTING_CURRENT_DIC
 * preference or from an explicit name. That name also decides which DAO and which meaning fields
 * the lookups read, because the English-Vietnamese and Vietnamese-English files have their own
 * record types. Both lookup methods match words ignoring case and return a "Not found" placeholder
 * instead of an empty list. They also expand entries whose meaning starts with "@" by recursing on
 * the linked word.
 */
package com.weltador.hi.util;

import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.weltador.hi.model.WordMeaning;
import com.weltador.data.db.DbSession;
import com.weltador.data.db.DbVersion;
import com.weltador.data.db.Dictionary;
import com.weltador.data.db.DictionaryEv;
import com.weltador.data.db.RecentWord;
import com.weltador.data.db.RecentWordDao;
import com.weltador.data.db.ViEnWordRecord;

import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DictionaryRepository {
    private DbSession database;
    private Context context;
    private String dbName;

    public DictionaryRepository(Context ctx) {
        // Falls back to English-Vietnamese.db when no dictionary has been chosen in preferences.
        dbName = PrefsHelper.getString(ctx, "SETTING_CURRENT_DIC", "English-Vietnamese.db");
        this.context = ctx;
        database = DatabaseManager.getInstance(ctx).getDatabase(dbName);
    }

    public DictionaryRepository(Context ctx, String dbName) {
        this.dbName = dbName;
        this.context = ctx;
        database = DatabaseManager.getInstance(ctx).getDatabase(dbName);
    }

    /**
     * Treats the version column of row 1 as a number; a missing row or a value that does not parse
     * gives 0.0.
     */
    public double getRating() {
        try {
            DbVersion dbVersion = database.getDbVersionDao().loadByRowId(1L);
            if (dbVersion != null) {
                return Double.parseDouble(dbVersion.version);
            }
        } catch (Exception e) {
        }
        return 0.0;
    }

    public String getDbName() {
        return dbName;
    }

    /**
     * Reads only the short meaning columns; lookupWithLinks is the variant that loads the full
     * meaning.
     */
    public List<WordMeaning> lookup(String word) {
        List<WordMeaning> meansTmp = new ArrayList<WordMeaning>();
        if (dbName.equals("English-Vietnamese.db")) {
            // The input is lowercased and trimmed and then compared with lower(word), so "  Hello"
            // matches a stored "hello".
            List<DictionaryEv> dics = database.getDictionaryEvDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                    .list();
            for (DictionaryEv dict : dics) {
                WordMeaning means = new WordMeaning(dict.mean, dict.word);
                means.shortMean = dict.shortMean;
                meansTmp.add(means);
            }
        } else if (dbName.equals("Vietnamese-English.db")) {
            List<ViEnWordRecord> dics = database.getDictionaryVeDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                    .list();
            for (ViEnWordRecord dict : dics) {
                WordMeaning means = new WordMeaning(dict.mean, dict.word);
                means.shortMean = dict.shortMean;
                meansTmp.add(means);
            }
        } else {
            List<Dictionary> dics = database.getDictionaryDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                    .list();
            for (Dictionary dict : dics) {
                meansTmp.add(new WordMeaning(dict.meaning, dict.word));
            }
        }

        // The placeholder spares callers an empty list; its definition is the literal "Not found",
        // paired with the queried word.
        if (meansTmp.size() == 0){
            meansTmp.add(new WordMeaning("Not found", word));
        }

        // follow entries that link to another word with @
        List<WordMeaning> means = new ArrayList<WordMeaning>();
        for (WordMeaning mean : meansTmp) {
            // A definition starting with "@" redirects to another entry, e.g. "@colour" is replaced
            // by the results for "colour".
            if (mean.definition.startsWith("@")) {
                // Linked results take the place of the link entry, so the order of the original
                // rows is kept; a link whose target has no rows adds that target's "Not found"
                // placeholder.
                means.addAll(lookup(mean.definition.substring(1)));
            } else {
                means.add(mean);
            }
        }
        return means;
    }

    /**
     * Deleting any earlier row for the same word first keeps each word in the history only once.
     * Failures are reported to Crashlytics, tagged with the database name, instead of being
     * thrown.
     */
    public void addRecent(RecentWord recent) {
        try {
            deleteWord(recent.word);
            database.getRecentWordDao().insertOrReplace(recent);
        } catch (Exception e) {
            Crashlytics.setString("dbName", dbName);
            Crashlytics.logException(e);
        }
    }

    /**
     * Like lookup, but loads the full meaning. English-Vietnamese decompresses the gzip'd HTML in
     * meanFull unless mean is an "@" link. Vietnamese-English decodes meanFull.
     */
    public List<WordMeaning> lookupWithLinks(String word) {
        List<WordMeaning> meansTmp = new ArrayList<WordMeaning>();
        if (dbName.equals("English-Vietnamese.db")) {
            List<DictionaryEv> dics = database.getDictionaryEvDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                    .list();
            for (DictionaryEv dict : dics) {
                // A link entry keeps its "@word" text so the loop below can follow it; every other
                // entry uses the decompressed full text instead of the short meaning.
                String wordMean = (dict.mean != null && dict.mean.startsWith("@")) ? dict.mean
                        : AppUtils.decompressToString(dict.meanFull);
                WordMeaning means = new WordMeaning(wordMean, dict.word);
                means.shortMean = dict.shortMean;
                meansTmp.add(means);
            }
        } else if (dbName.equals("Vietnamese-English.db")) {
            List<ViEnWordRecord> dics = database.getDictionaryVeDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                    .list();
            for (ViEnWordRecord dict : dics) {
                // Starts from the raw meanFull bytes read as text and swaps in the decoded form
                // only when decoding yields a non-empty string.
                String wordMean = new String(dict.meanFull);
                if (dict.mean == null || !dict.mean.startsWith("@")) {
                    byte[] bytesMean = AppUtils.scrambleBytes(dict.meanFull, 2, 7);
                    String simpleMean = AppUtils.decompressLinesToString(bytesMean);
                    if (simpleMean != null && !"".equals(simpleMean)) {
                        wordMean = simpleMean;
                    }
                } else {
                    // A link entry keeps its "@word" text so the link step below can resolve it.
                    wordMean = dict.mean;
                }
                WordMeaning means = new WordMeaning(wordMean, dict.word);
                means.shortMean = dict.shortMean;
                meansTmp.add(means);
            }
        } else {
            List<Dictionary> dics = database.getDictionaryDao().queryBuilder()
                    .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                    .list();
            for (Dictionary dict : dics) {
                meansTmp.add(new WordMeaning(dict.meaning, dict.word));
            }
        }

        if (meansTmp.size() == 0){
            meansTmp.add(new WordMeaning("Not found", word));
        }

        // follow entries that link to another word with @
        List<WordMeaning> means = new ArrayList<WordMeaning>();
        for (WordMeaning mean : meansTmp) {
            // The null check lets a null definition pass through as an ordinary entry instead of
            // being tested for a link.
            if (mean.definition != null && mean.definition.startsWith("@")) {
                means.addAll(lookupWithLinks(mean.definition.substring(1)));
            } else {
                means.add(mean);
            }
        }
        return means;
    }

    /**
     * Removes every history row whose word equals the trimmed input, ignoring case; entities
     * already loaded in greenDAO's session stay attached.
     */
    public void deleteWord(String word) {
        database.getRecentWordDao().queryBuilder()
                .where(new WhereCondition.StringCondition("lower(word) = ?", word.toLowerCase().trim()))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Newest first, by descending id.
     */
    public List<RecentWord> getAllRecentWords() {
        return database.getRecentWordDao().queryBuilder().orderDesc(RecentWordDao.Properties.id).list();
    }

    /**
     * Same ordering, capped at limit rows.
     */
    public List<RecentWord> getRecentWords(int limit) {
        return database.getRecentWordDao().queryBuilder().orderDesc(RecentWordDao.Properties.id).limit(limit).list();
    }

    /**
     * Inserts all rows in one transaction and, unlike addRecent, removes no earlier duplicates.
     */
    public void addRecents(List<RecentWord> words) {
        database.getRecentWordDao().insertInTx(words);
    }

    /**
     * Returns up to 20 stored words that start with the input, sorted ignoring case; e.g. "App "
     * becomes the LIKE pattern "app%".
     */
    public List<String> suggest(String word) {
        Cursor cursor = null;
        boolean isVietnamese = dbName.equals("Vietnamese-English.db");
        String sql = "select word from dictionary where lower(word) like ? order by lower(word) limit 20";
        // The Vietnamese dictionary also matches an accent-free prefix against the word_unsign
        // column. The second argument is therefore the input with its accents removed, and the two
        // ? placeholders take the two arguments in order.
        if (isVietnamese) {
            sql = "select word from dictionary where lower(word) like ? or lower(word_unsign) like ? order by lower(word) limit 20";
        }
        String[] args = new String[]{word.toLowerCase().trim() + "%"};
        if (isVietnamese) {
            args = new String[]{word.toLowerCase().trim() + "%", AppUtils.removeAccents(word.toLowerCase().trim()) + "%"};
        }
        cursor = database.getDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        List<String> suggestions = new ArrayList<String>();
        while (!cursor.isAfterLast()) {
            suggestions.add(cursor.getString(cursor.getColumnIndex("word")));
            cursor.moveToNext();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return suggestions;
    }
}
