/*
 * Lets greenDAO read and write rows of the db_version table as DbVersion objects. The table has
 * one text column and no primary key, so the key type is Void and the key methods return null or
 * throw. On a write, bindValues puts the entity's version string into statement parameter 1. On a
 * read, readEntity takes that string from the cursor column at the given offset.
 */
package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DbVersionDao extends AbstractDao<DbVersion, Void> {

    public static final String TABLENAME = "db_version";

    /**
     * Each Property's first argument is its ordinal: it is bind parameter ordinal + 1 and cursor
     * column offset + ordinal, so bindValues and readEntity must follow the same order.
     */
    public static class Properties {
        public final static Property versionName = new Property(0, String.class, "versionName", false, "VERSION_NAME");
    }


    public DbVersionDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DbVersion entity) {
        // Clearing first means a null version leaves parameter 1 as SQL NULL instead of the value
        // bound for the previous entity on a reused statement.
        stmt.clearBindings();

        String versionName = entity.getVersion();
        if (versionName != null) {
            stmt.bindString(1, versionName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DbVersion entity) {
        stmt.clearBindings();

        String versionName = entity.getVersion();
        if (versionName != null) {
            stmt.bindString(1, versionName);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public DbVersion readEntity(Cursor cursor, int offset) {
        // The column is read at offset + 0, so the same code works when this entity's columns
        // start partway through a wider cursor row.
        DbVersion entity = new DbVersion(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // version
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbVersion entity, int offset) {
        entity.version = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final Void updateKeyAfterInsert(DbVersion entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(DbVersion entity) {
        return null;
    }

    @Override
    public boolean hasKey(DbVersion entity) {
        // The table has no key column, so any caller that asks whether an entity has a key gets
        // this exception.
        throw new UnsupportedOperationException("Unsupported for entities without a key");
    }

}
