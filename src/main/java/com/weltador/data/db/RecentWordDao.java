/*
 * Lets greenDAO store RecentWord objects, each a word with its meaning, in the RECENT_WORD table
 * under a Long primary key. bindValues writes id, word and mean to parameters 1 to 3. readEntity
 * reads them from cursor columns offset to offset + 2, and updateKeyAfterInsert puts the row id
 * from an insert back on the entity.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RecentWordDao extends AbstractDao<RecentWord, Long> {

    public static final String TABLENAME = "RECENT_WORD";

    public static class Properties {
        /**
         * The key column here is named ID, unlike the _id used by FavoriteWordDao and LessonDao,
         * so queries that name this column must use ID.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property word = new Property(1, String.class, "word", false, "WORD");
        public final static Property mean = new Property(2, String.class, "mean", false, "MEAN");
    }


    public RecentWordDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentWord entity) {
        // Clearing first means a null id, word or mean is sent as SQL NULL rather than the
        // previous entity's value on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }

        String mean = entity.getMean();
        if (mean != null) {
            stmt.bindString(3, mean);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentWord entity) {
        // Same binding for a raw Android SQLiteStatement; keep it in step with the overload above.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }

        String mean = entity.getMean();
        if (mean != null) {
            stmt.bindString(3, mean);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, so offset must point at ID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecentWord readEntity(Cursor cursor, int offset) {
        RecentWord entity = new RecentWord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // mean
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentWord entity, int offset) {
        // Refills an existing instance in place, using the same column order as the constructor
        // path.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.word = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.mean = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(RecentWord entity, long rowId) {
        // After this, getKey returns the new id and hasKey is true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecentWord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentWord entity) {
        // A RecentWord without an id is treated as not yet stored.
        return entity.getId() != null;
    }

}
