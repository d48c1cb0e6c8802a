/*
 * Lets greenDAO read and write DictionaryEv rows, which carry a word, a full meaning stored as a
 * byte array, a meaning and a short meaning. TABLENAME is "dictionary", the same name
 * DictionaryDao uses, but this DAO reads four columns where that one reads two. There is no
 * primary key, so the key type is Void and the key methods return null or throw. bindValues and
 * readEntity walk the four columns in the order of the Properties ordinals.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DictionaryEvDao extends AbstractDao<DictionaryEv, Void> {

    public static final String TABLENAME = "dictionary";

    public static class Properties {
        public final static Property word = new Property(0, String.class, "word", false, "WORD");
        /**
         * meanFull is a BLOB column, so it is bound with bindBlob and read with getBlob rather
         * than handled as text.
         */
        public final static Property meanFull = new Property(1, byte[].class, "meanFull", false, "MEAN_FULL");
        public final static Property mean = new Property(2, String.class, "mean", false, "MEAN");
        public final static Property shortMean = new Property(3, String.class, "shortMean", false, "SHORT_MEAN");
    }


    public DictionaryEvDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryEv entity) {
        // Parameters are 1 word, 2 meanFull, 3 mean and 4 shortMean; clearing first makes every
        // skipped null field bind as SQL NULL instead of a leftover value.
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        byte[] meanFull = entity.getMeanFull();
        if (meanFull != null) {
            stmt.bindBlob(2, meanFull);
        }

        String mean = entity.getMean();
        if (mean != null) {
            stmt.bindString(3, mean);
        }

        String shortMean = entity.getShortMean();
        if (shortMean != null) {
            stmt.bindString(4, shortMean);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryEv entity) {
        // Mirror of the overload above for a raw Android SQLiteStatement; the parameter numbers
        // must match it exactly.
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        byte[] meanFull = entity.getMeanFull();
        if (meanFull != null) {
            stmt.bindBlob(2, meanFull);
        }

        String mean = entity.getMean();
        if (mean != null) {
            stmt.bindString(3, mean);
        }

        String shortMean = entity.getShortMean();
        if (shortMean != null) {
            stmt.bindString(4, shortMean);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public DictionaryEv readEntity(Cursor cursor, int offset) {
        // Column offset + n holds the property with ordinal n, so for offset 0 the blob is column
        // 1 and shortMean is column 3.
        DictionaryEv entity = new DictionaryEv(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // word
            cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // meanFull
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mean
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // shortMean
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DictionaryEv entity, int offset) {
        entity.word = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        // A NULL blob column gives a null array, not an empty one.
        entity.meanFull = cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1);
        entity.mean = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.shortMean = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    protected final Void updateKeyAfterInsert(DictionaryEv entity, long rowId) {
        // The row id from an insert is not stored, because the entity has no key field to hold it.
        return null;
    }

    @Override
    public Void getKey(DictionaryEv entity) {
        return null;
    }

    @Override
    public boolean hasKey(DictionaryEv entity) {
        // No key column exists, so any key check on this entity type fails with this exception.
        throw new UnsupportedOperationException("Unsupported for entities without a key");
    }

}
