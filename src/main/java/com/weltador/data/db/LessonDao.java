/*
 * Lets greenDAO store LessonRecord objects in the LESSON table, keyed by a Long in the _id column.
 * Each record carries a lesson number, an integer status and two text fields, progress and type.
 * bindValues writes them in ordinal order to parameters 1 to 5. readEntity reads them back from
 * cursor columns offset to offset + 4, and updateKeyAfterInsert copies the row id from an insert
 * onto the entity so that getKey and hasKey see it.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LessonDao extends AbstractDao<LessonRecord, Long> {

    public static final String TABLENAME = "LESSON";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * num is a primitive long and status a primitive int, so neither can be null in the
         * entity.
         */
        public final static Property num = new Property(1, long.class, "num", false, "NUM");
        public final static Property status = new Property(2, int.class, "status", false, "STATUS");
        public final static Property progress = new Property(3, String.class, "progress", false, "PROGRESS");
        public final static Property type = new Property(4, String.class, "type", false, "TYPE");
    }


    public LessonDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LessonRecord entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 as SQL NULL after clearBindings, while num and status are
        // bound unconditionally because they are primitives.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNum());
        stmt.bindLong(3, entity.getStatus());

        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(4, progress);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LessonRecord entity) {
        // Mirror of the overload above for a raw Android SQLiteStatement; the parameter order must
        // match it exactly.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNum());
        stmt.bindLong(3, entity.getStatus());

        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(4, progress);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LessonRecord readEntity(Cursor cursor, int offset) {
        // For offset 0, column 0 is id, 1 num, 2 status, 3 progress and 4 type; num and status use
        // getLong and getInt with no null test.
        LessonRecord entity = new LessonRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // num
            cursor.getInt(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // progress
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LessonRecord entity, int offset) {
        // Updates every field of an existing instance, including id, so a reused object takes on
        // the identity of the row under the cursor.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.num = cursor.getLong(offset + 1);
        entity.status = cursor.getInt(offset + 2);
        entity.progress = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.type = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }

    @Override
    protected final Long updateKeyAfterInsert(LessonRecord entity, long rowId) {
        // Storing rowId on the entity turns a new record into one that hasKey reports as stored.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LessonRecord entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LessonRecord entity) {
        return entity.getId() != null;
    }

}
