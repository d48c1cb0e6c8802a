/*
 * Lets greenDAO read and write rows of the dictionary table as Dictionary objects, each holding a
 * word and its meaning. There is no primary key, so the key type is Void and the key methods
 * return null or throw. bindValues writes the word and then the meaning into parameters 1 and 2.
 * readEntity reads them back from cursor columns offset and offset + 1, matching the ordinals in
 * Properties.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DictionaryDao extends AbstractDao<Dictionary, Void> {

    public static final String TABLENAME = "dictionary";

    /**
     * Ordinal n is bind parameter n + 1 and cursor column offset + n, so any reordering here needs
     * the same change in both bindValues overloads and both readEntity methods.
     */
    public static class Properties {
        public final static Property word = new Property(0, String.class, "word", false, "WORD");
        public final static Property mean = new Property(1, String.class, "mean", false, "MEAN");
    }


    public DictionaryDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Dictionary entity) {
        // Clearing first keeps a null word or meaning from inheriting the previous entity's value
        // on a reused statement; a skipped parameter stays SQL NULL.
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        // The entity's meaning field is written to the MEAN column.
        String mean = entity.getMeaning();
        if (mean != null) {
            stmt.bindString(2, mean);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Dictionary entity) {
        // Same binding as the DatabaseStatement overload, for a raw Android SQLiteStatement; the
        // two must stay in step.
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        String mean = entity.getMeaning();
        if (mean != null) {
            stmt.bindString(2, mean);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public Dictionary readEntity(Cursor cursor, int offset) {
        Dictionary entity = new Dictionary(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // word
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // mean
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Dictionary entity, int offset) {
        // Overwrites an existing instance in place, reading the same columns in the same order as
        // the constructor path above.
        entity.word = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.meaning = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Void updateKeyAfterInsert(Dictionary entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(Dictionary entity) {
        return null;
    }

    @Override
    public boolean hasKey(Dictionary entity) {
        // The table has no key column, so there is nothing to test, and callers that need a key
        // get this exception.
        throw new UnsupportedOperationException("Unsupported for entities without a key");
    }

}
