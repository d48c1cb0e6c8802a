/*
 * Checks DictionaryRepository against two small SQLite dictionaries, one English-Vietnamese and
 * one Vietnamese-English, that setUp writes with TestDb before every test. Each test opens its own
 * repository by file name. The asserts fix the trimming and case rules, following of "@word"
 * links, the single "Not found" answer, accent-free suggestions, one recent row per word and the
 * db_version rating.
 */
package com.weltador.hi.util;

import com.weltador.hi.Host;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.weltador.data.db.RecentWord;
import com.weltador.hi.model.WordMeaning;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// The data layer needs no app class (OnWeltaDorApplication starts the ads SDK).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DictionaryRepositoryTest {
    /**
     * Only the name reaches the repository, so it must open the file at ctx.getDatabasePath, which
     * is where setUp writes it.
     */
    private static final String EV = "English-Vietnamese.db";
    private static final String VE = "Vietnamese-English.db";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        ctx = RuntimeEnvironment.getApplication();
        // mean holds the phonetic, a tab and the meaning, and mean_full holds gzipped HTML; the
        // colour row has only "@color", a link to the color row.
        TestDb.create(ctx.getDatabasePath(EV), new String[]{
                "create table dictionary (word text, mean_full blob, mean text, short_mean text)", TestDb.RECENT,
                "create table db_version (VERSION_NAME text)", "insert into db_version values ('2.0')"},
                "insert into dictionary values (?, ?, ?, ?)",
                new Object[]{"apple", TestDb.gzip("<b>apple</b> qua tao"), "ˈæpl\tquả táo", "quả táo"},
                new Object[]{"apply", TestDb.gzip("<b>apply</b> ap dung"), "əˈplaɪ\táp dụng", "áp dụng"},
                new Object[]{"color", TestDb.gzip("<b>color</b> mau"), "ˈkʌlə\tmàu", "màu"},
                new Object[]{"colour", null, "@color", null});
        String chao = "<b>chào</b> hello", cham = "<b>chậm</b> slow";
        // Here meanings are gzipped and then scrambled, so the repository must undo both;
        // word_unsign feeds the accent-free suggest, and the missing db_version table is why the
        // rating is 0.
        TestDb.create(ctx.getDatabasePath(VE), new String[]{
                "create table dictionary (word text, word_unsign text, mean_full blob, mean text, short_mean text)", TestDb.RECENT},
                "insert into dictionary values (?, ?, ?, ?, ?)",
                new Object[]{"chào", AppUtils.removeAccents("chào"), AppUtils.scrambleBytes(TestDb.gzip(chao), 2, 7), "\thello", "hello"},
                new Object[]{"chậm", AppUtils.removeAccents("chậm"), AppUtils.scrambleBytes(TestDb.gzip(cham), 2, 7), "\tslow", "slow"});
    }

    @Test
    public void lookupFollowsLinksAndReportsNotFound() {
        DictionaryRepository repo = new DictionaryRepository(ctx, EV);
        // Padded, capitalised input still finds apple, and definition comes from mean, not
        // mean_full.
        List<WordMeaning> apple = repo.lookup(" Apple ");
        assertEquals(1, apple.size());
        assertEquals("ˈæpl\tquả táo", apple.get(0).definition);
        assertEquals("apple", apple.get(0).word);
        assertEquals("quả táo", apple.get(0).shortMean);

        assertEquals("color", repo.lookup("colour").get(0).word);

        // An unknown word yields one "Not found" entry, not an empty list.
        List<WordMeaning> missing = repo.lookup("zzz");
        assertEquals(1, missing.size());
        assertEquals("Not found", missing.get(0).definition);
    }

    @Test
    public void lookupWithLinksUnpacksFullMeanings() {
        DictionaryRepository ev = new DictionaryRepository(ctx, EV);
        // This gives the unzipped mean_full; colour's own blob is null, so color's is returned.
        assertEquals("<b>apple</b> qua tao", ev.lookupWithLinks("apple").get(0).definition);
        assertEquals("<b>color</b> mau", ev.lookupWithLinks("colour").get(0).definition);

        // This passes only if the scramble is reversed before unzipping.
        WordMeaning chao = new DictionaryRepository(ctx, VE).lookupWithLinks("chào").get(0);
        assertEquals("<b>chào</b> hello", chao.definition);
        assertEquals("hello", chao.shortMean);
    }

    @Test
    public void suggestMatchesPrefixAndVietnameseWithoutAccents() {
        // The prefix match ignores case: "AP" gives apple and apply, but not color.
        assertEquals(Arrays.asList("apple", "apply"), new DictionaryRepository(ctx, EV).suggest("AP"));
        DictionaryRepository ve = new DictionaryRepository(ctx, VE);
        // "chao" has no accent, so it can only match through word_unsign.
        assertEquals(Arrays.asList("chào"), ve.suggest("chao"));
        assertEquals(Arrays.asList("chào", "chậm"), ve.suggest("ch"));
    }

    @Test
    public void recentWordsKeepOneRowPerWordNewestFirst() {
        DictionaryRepository repo = new DictionaryRepository(ctx, EV);
        // "Apple" repeats "apple" in another case, so two rows are expected: the later Apple
        // replaces the first with its own meaning, and the list is newest first.
        repo.addRecent(new RecentWord(null, "apple", "old"));
        repo.addRecent(new RecentWord(null, "color", "màu"));
        repo.addRecent(new RecentWord(null, "Apple", "quả táo"));

        List<RecentWord> all = repo.getAllRecentWords();
        assertEquals(2, all.size());
        assertEquals("Apple", all.get(0).word);
        assertEquals("quả táo", all.get(0).mean);
        assertEquals("color", all.get(1).word);
        assertEquals(1, repo.getRecentWords(1).size());

        // "COLOR" removes the color row, so deletion ignores case.
        repo.deleteWord("COLOR");
        assertEquals(1, repo.getAllRecentWords().size());
    }

    @Test
    public void ratingIsVersionRowOrZero() {
        // The text '2.0' in db_version is read as the number 2.0.
        assertEquals(2.0, new DictionaryRepository(ctx, EV).getRating(), 0);
        assertEquals(0.0, new DictionaryRepository(ctx, VE).getRating(), 0);
    }
}
