/*
 * Checks that copyDatabase installs a downloaded dictionary zip and that its definitions are
 * decrypted with a key derived from the app's signing certificate. setUp puts the certificate on
 * the package info the way an installed app carries one. The test then builds a zip of a small
 * database whose rows are encrypted either with that key or with a different one.
 */
package com.weltador.hi.util;

import com.weltador.hi.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;

import com.weltador.hi.settings.dicmanager.DicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        ctx = RuntimeEnvironment.getApplication();
        // the host's part: an installed app carries its signing certificate
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).signatures =
                new Signature[]{new Signature(Files.readAllBytes(Paths.get("stubs/signing-cert.der")))};
    }

    @Test
    public void downloadedDictionaryIsInstalledAndDecrypted() throws Exception {
        // The key comes from the certificate set in setUp; cat is encrypted with it and dog with
        // another key, so dog cannot be read.
        String key = AppUtils.getSignatureKey(ctx);
        File dbFile = new File(ctx.getCacheDir(), "English-French.db");
        TestDb.create(dbFile, new String[]{"create table dictionary (word text, mean text)", TestDb.RECENT},
                "insert into dictionary values (?, ?)",
                new Object[]{"cat", TestDb.encrypt("kæt\tchat", key)},
                new Object[]{"dog", TestDb.encrypt("dɒg\tchien", "another certificate")});
        File dicDir = new File(AppUtils.getAppDir(ctx));
        // The zip name joins the DicItem's name and version, English-French and 2.0.
        File zip = new File(dicDir, "English-French-2.0.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("English-French.db"));
            AppUtils.copyStream(new FileInputStream(dbFile), out);
        }
        String dbDir = ctx.getDatabasePath("db.db").getParent() + File.separator;

        AppUtils.copyDatabase(new DicItem("5\tEnglish-French\t1,234\t1/1/2020 10:00\t2.0"), dicDir.getPath(), dbDir, ctx);

        // Once installed, the downloaded zip is deleted.
        assertFalse(zip.exists());
        DictionaryRepository repo = new DictionaryRepository(ctx, "English-French.db");
        // The decrypted "kæt\tchat" splits at the tab into the pronunciation between slashes and
        // the meaning after a line break.
        assertEquals(" /kæt/<br/>chat", AppUtils.formatDefinition(repo.lookup("cat").get(0).definition, ctx, true));
        assertEquals("<br/><br/><i>Your dictionary is corrupted. Try to download it again<i>",
                AppUtils.formatDefinition(repo.lookup("dog").get(0).definition, ctx, true));
        assertEquals("<br/><br/><i>Not found</i>", AppUtils.formatDefinition(repo.lookup("cow").get(0).definition, ctx, true));
    }
}
