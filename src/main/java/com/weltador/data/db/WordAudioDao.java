package com.weltador.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps WORD_AUDIO (made by LearningRepository.createTables). The word itself is the String key.
 */
public class WordAudioDao extends AbstractDao<WordAudio, String> {

    public static final String TABLENAME = "WORD_AUDIO";

    public static class Properties {
        public final static Property word = new Property(0, String.class, "word", true, "WORD");
        public final static Property audioUrl = new Property(1, String.class, "audioUrl", false, "AUDIO_URL");
    }


    public WordAudioDao(DaoConfig config, DbSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordAudio entity) {
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(2, audioUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordAudio entity) {
        stmt.clearBindings();

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(1, word);
        }

        String audioUrl = entity.getAudioUrl();
        if (audioUrl != null) {
            stmt.bindString(2, audioUrl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WordAudio readEntity(Cursor cursor, int offset) {
        WordAudio entity = new WordAudio(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // word
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // audioUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WordAudio entity, int offset) {
        entity.word = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.audioUrl = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final String updateKeyAfterInsert(WordAudio entity, long rowId) {
        return entity.getWord();
    }

    @Override
    public String getKey(WordAudio entity) {
        if(entity != null) {
            return entity.getWord();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WordAudio entity) {
        return entity.getWord() != null;
    }

}
