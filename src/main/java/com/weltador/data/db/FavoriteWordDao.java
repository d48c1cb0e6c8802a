/*
 * Lets greenDAO store FavoriteWord objects in the FAVORITE_WORD table, keyed by a Long in the _id
 * column. On insert or update, bindValues writes id, word, mean, wstatus and wtype to parameters 1
 * to 5. On a query, readEntity rebuilds the object from cursor columns offset to offset + 4. After
 * an insert, greenDAO passes the new row id to updateKeyAfterInsert, which stores it on the entity
 * so that later getKey and hasKey calls see it.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class FavoriteWordDao extends AbstractDao<FavoriteWord, Long> {

    public static final String TABLENAME = "FAVORITE_WORD";

    public static class Properties {
        /**
         * The true flag marks this as the primary key; its Long type lets a new, unsaved entity
         * carry null.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property word = new Property(1, String.class, "word", false, "WORD");
        public final static Property mean = new Property(2, String.class, "mean", false, "MEAN");
        public final static Property wstatus = new Property(3, int.class, "wstatus", false, "WSTATUS");
        public final static Property wtype = new Property(4, String.class, "wtype", false, "WTYPE");
    }


    public FavoriteWordDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteWord entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 as SQL NULL after clearBindings; whatever row id the insert
        // yields is then copied back by updateKeyAfterInsert.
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
        // wstatus is a primitive int, so it is always bound with no null check, and a new entity
        // writes whatever value the field holds.
        stmt.bindLong(4, entity.getWstatus());

        String wtype = entity.getWtype();
        if (wtype != null) {
            stmt.bindString(5, wtype);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteWord entity) {
        // Mirror of the overload above for a raw Android SQLiteStatement; parameter numbers must
        // match it.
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
        stmt.bindLong(4, entity.getWstatus());

        String wtype = entity.getWtype();
        if (wtype != null) {
            stmt.bindString(5, wtype);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the same offset the entity's first property uses.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FavoriteWord readEntity(Cursor cursor, int offset) {
        // wstatus at offset + 3 is read with getInt and no isNull test, because the constructor
        // takes a primitive int.
        FavoriteWord entity = new FavoriteWord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mean
            cursor.getInt(offset + 3), // wstatus
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // wtype
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteWord entity, int offset) {
        // Updates every field of an existing instance, including id, so a reused object takes on
        // the row under the cursor.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.word = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.mean = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.wstatus = cursor.getInt(offset + 3);
        entity.wtype = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(FavoriteWord entity, long rowId) {
        // Writing rowId back onto the entity is what makes hasKey true and getKey non-null after
        // the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FavoriteWord entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteWord entity) {
        // An entity counts as stored only once it has an id, whether the caller set it or
        // updateKeyAfterInsert did.
        return entity.getId() != null;
    }

}
