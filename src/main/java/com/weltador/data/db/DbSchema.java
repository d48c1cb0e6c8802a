package com.weltador.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Registers the DAOs for one open database. It creates no tables: dictionary files arrive
 * prebuilt, and learn.db gets its tables from LearningRepository.createTables.
 */
public class DbSchema extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DbSchema(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DbSchema(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbVersionDao.class);
        registerDaoClass(DictionaryDao.class);
        registerDaoClass(DictionaryEvDao.class);
        registerDaoClass(DictionaryVeDao.class);
        registerDaoClass(RecentWordDao.class);
        registerDaoClass(FavoriteWordDao.class);
        registerDaoClass(LessonDao.class);
        registerDaoClass(WotdDao.class);
        registerDaoClass(WordAudioDao.class);
    }

    public DbSession newSession() {
        return new DbSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DbSession newSession(IdentityScopeType type) {
        return new DbSession(db, type, daoConfigMap);
    }

    /**
     * Opens the named file in the app's database folder as it is: DatabaseOpenHelper's onCreate and
     * onUpgrade neither create nor drop tables.
     */
    public static class SchemaUpgradeHelper extends DatabaseOpenHelper {
        public SchemaUpgradeHelper(Context context, String dbName) {
            super(context, dbName, SCHEMA_VERSION);
        }
    }
}
