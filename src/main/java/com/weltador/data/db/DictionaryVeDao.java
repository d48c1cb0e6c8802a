/*
 * Lets greenDAO read and write ViEnWordRecord rows of a table named "dictionary" that has five
 * columns and no primary key. Writing binds word, wordUnsign, meanFull, mean and shortMean to
 * statement parameters 1 to 5. Reading takes them from cursor columns offset to offset + 4 in the
 * same order. Because there is no key, the key type is Void, readKey, getKey and
 * updateKeyAfterInsert return null, and hasKey throws. The ordinals in Properties tie the two
 * paths together, so a column added or moved must be changed in every one of them.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DictionaryVeDao extends AbstractDao<ViEnWordRecord, Void> {

    public static final String TABLENAME = "dictionary";

    public static class Properties {
        public final static Property word = new Property(0, String.class, "word", false, "WORD");
        /**
         * WORD_UNSIGN sits at ordinal 1, which puts meanFull, mean and shortMean one place later
         * than in DictionaryEvDao.
         */
        public final static Property wordUnsign = new Property(1, String.class, "wordUnsign", false, "WORD_UNSIGN");
        public final static Property meanFull = new Property(2, byte[].class, "meanFull", false, "MEAN_FULL");
        public final static Property mean = new Property(3, String.class, "mean", false, "MEAN");
        public final static Property shortMean = new Property(4, String.class, "shortMean", false, "SHORT_MEAN");
    }


    public DictionaryVeDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ViEnWordRecord entity) {
        // Clearing first is what makes a null field end up as SQL NULL; without it a skipped
        // bindString or bindBlob would leave the previous entity's value in that slot.
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        String wordUnsign = entity.getWordUnsign();
        if (wordUnsign != null) {
            stmt.bindString(2, wordUnsign);
        }

        byte[] meanFull = entity.getMeanFull();
        if (meanFull != null) {
            stmt.bindBlob(3, meanFull);
        }

        String mean = entity.getMean();
        if (mean != null) {
            stmt.bindString(4, mean);
        }

        String shortMean = entity.getShortMean();
        if (shortMean != null) {
            stmt.bindString(5, shortMean);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for greenDAO paths that hand over a raw
     * Android SQLiteStatement; both must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ViEnWordRecord entity) {
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        String wordUnsign = entity.getWordUnsign();
        if (wordUnsign != null) {
            stmt.bindString(2, wordUnsign);
        }

        byte[] meanFull = entity.getMeanFull();
        if (meanFull != null) {
            stmt.bindBlob(3, meanFull);
        }

        String mean = entity.getMean();
        if (mean != null) {
            stmt.bindString(4, mean);
        }

        String shortMean = entity.getShortMean();
        if (shortMean != null) {
            stmt.bindString(5, shortMean);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public ViEnWordRecord readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns map as 0 word, 1 wordUnsign, 2 meanFull, 3 mean and 4
        // shortMean; a non-zero offset shifts all five when this entity is read out of a wider
        // row.
        ViEnWordRecord entity = new ViEnWordRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // word
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordUnsign
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // meanFull
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mean
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // shortMean
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ViEnWordRecord entity, int offset) {
        // Refills an existing instance in place instead of allocating a new one, writing its
        // fields directly in column order.
        entity.word = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.wordUnsign = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.meanFull = cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2);
        entity.mean = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.shortMean = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Void updateKeyAfterInsert(ViEnWordRecord entity, long rowId) {
        // The row id from an insert is dropped, since the entity has no field to hold it.
        return null;
    }

    @Override
    public Void getKey(ViEnWordRecord entity) {
        return null;
    }

    @Override
    public boolean hasKey(ViEnWordRecord entity) {
        // Without a key column there is nothing to test, so any key check on this type throws.
        throw new UnsupportedOperationException("Unsupported for entities without a key");
    }

}
