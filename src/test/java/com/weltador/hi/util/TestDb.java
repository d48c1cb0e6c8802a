/*
 * Static helpers for the repository tests: create writes a SQLite file from DDL and parameterised
 * rows, gzip makes mean_full blobs, and encrypt makes Base64 TripleDES text.
 */
package com.weltador.hi.util;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** Builds small dictionary files in the formats the app reads. */
final class TestDb {
    /**
     * The recent-words table that both test dictionaries include.
     */
    static final String RECENT = "create table RECENT_WORD (ID integer primary key, WORD text, MEAN text)";

    static void create(File file, String[] ddl, String insert, Object[]... rows) {
        // The getDatabasePath folder may not exist yet, and SQLite cannot create a file in a
        // missing folder.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : ddl) db.execSQL(sql);
        for (Object[] row : rows) db.execSQL(insert, row);
        db.close();
    }

    static byte[] gzip(String s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(s.getBytes("UTF-8"));
        // close writes the gzip trailer, so the bytes are read only after it.
        gz.close();
        return out.toByteArray();
    }

    /** The MEAN format of other dictionaries: Base64 TripleDES with the key TripleDesCrypto derives. */
    static String encrypt(String plain, String passPhrase) throws Exception {
        // DESede needs a 24-byte key, so this takes the first 24 characters of the MD5 string.
        byte[] key = Md5Hasher.md5(passPhrase).substring(0, 24).getBytes();
        Cipher cipher = Cipher.getInstance("DESede");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
    }
}
