/*
 * Checks that the first start, driven by Host.start, installs English-Hindi as the current
 * dictionary, clears the first-use flag, creates both database files and shows a word of the day
 * whose meaning is in Devanagari.
 */
package com.weltador.hi;

import android.content.Context;
import android.widget.TextView;

import com.weltador.hi.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    @Test
    public void firstStartInstallsEnglishHindiAndShowsTheWordOfTheDay() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MainActivity main = Host.start(ctx).get();
        assertEquals("English-Hindi.db", PrefsHelper.getString(ctx, "SETTING_CURRENT_DIC", ""));
        // The flag is read with a default of true, so false proves it was written.
        assertFalse(PrefsHelper.getBoolean(ctx, "SETTING_FIRST_USE", true));
        assertTrue(ctx.getDatabasePath("English-Hindi.db").isFile());
        assertTrue(ctx.getDatabasePath("learn.db").isFile());
        // the meaning is shown decrypted with the host's certificate: Hindi text
        String word = ((TextView) main.findViewById(R.id.wotd_word_name)).getText().toString();
        String meaning = ((TextView) main.findViewById(R.id.wotd_word_mean)).getText().toString();
        // The pattern allows only the Unicode Devanagari block and spaces. The word is passed as
        // the assertion message so a failure names it.
        assertTrue(word, meaning.matches("[\\u0900-\\u097F ]+"));
    }
}
