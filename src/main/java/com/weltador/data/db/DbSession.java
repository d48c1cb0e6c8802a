package com.weltador.data.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database file. Dictionary files use the dictionary DAOs and RECENT_WORD,
 * learn.db the others.
 */
public class DbSession extends AbstractDaoSession {

    private final DbVersionDao dbVersionDao;
    private final DictionaryDao dictionaryDao;
    private final DictionaryEvDao dictionaryEvDao;
    private final DictionaryVeDao dictionaryVeDao;
    private final RecentWordDao recentWordDao;
    private final FavoriteWordDao favoriteWordDao;
    private final LessonDao lessonDao;
    private final WotdDao wotdDao;
    private final WordAudioDao wordAudioDao;

    public DbSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        dbVersionDao = new DbVersionDao(config(daoConfigMap, DbVersionDao.class, type), this);
        dictionaryDao = new DictionaryDao(config(daoConfigMap, DictionaryDao.class, type), this);
        dictionaryEvDao = new DictionaryEvDao(config(daoConfigMap, DictionaryEvDao.class, type), this);
        dictionaryVeDao = new DictionaryVeDao(config(daoConfigMap, DictionaryVeDao.class, type), this);
        recentWordDao = new RecentWordDao(config(daoConfigMap, RecentWordDao.class, type), this);
        favoriteWordDao = new FavoriteWordDao(config(daoConfigMap, FavoriteWordDao.class, type), this);
        lessonDao = new LessonDao(config(daoConfigMap, LessonDao.class, type), this);
        wotdDao = new WotdDao(config(daoConfigMap, WotdDao.class, type), this);
        wordAudioDao = new WordAudioDao(config(daoConfigMap, WordAudioDao.class, type), this);

        registerDao(DbVersion.class, dbVersionDao);
        registerDao(Dictionary.class, dictionaryDao);
        registerDao(DictionaryEv.class, dictionaryEvDao);
        registerDao(ViEnWordRecord.class, dictionaryVeDao);
        registerDao(RecentWord.class, recentWordDao);
        registerDao(FavoriteWord.class, favoriteWordDao);
        registerDao(LessonRecord.class, lessonDao);
        registerDao(Wotd.class, wotdDao);
        registerDao(WordAudio.class, wordAudioDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        DaoConfig daoConfig = daoConfigMap.get(daoClass).clone();
        daoConfig.initIdentityScope(type);
        return daoConfig;
    }

    public DbVersionDao getDbVersionDao() {
        return dbVersionDao;
    }

    public DictionaryDao getDictionaryDao() {
        return dictionaryDao;
    }

    public DictionaryEvDao getDictionaryEvDao() {
        return dictionaryEvDao;
    }

    public DictionaryVeDao getDictionaryVeDao() {
        return dictionaryVeDao;
    }

    public RecentWordDao getRecentWordDao() {
        return recentWordDao;
    }

    public FavoriteWordDao getFavoriteWordDao() {
        return favoriteWordDao;
    }

    public LessonDao getLessonDao() {
        return lessonDao;
    }

    public WotdDao getWotdDao() {
        return wotdDao;
    }

    public WordAudioDao getWordAudioDao() {
        return wordAudioDao;
    }
}
