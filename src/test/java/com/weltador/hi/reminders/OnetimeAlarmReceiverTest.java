/*
 * Robolectric tests for the word-of-the-day reminder and NotiActivity. setUp resets the process
 * and installs the bundled English-Vietnamese dictionary as current, the way a first start does,
 * then creates the learning tables. The tests fire OnetimeAlarmReceiver directly and read the
 * alarm it re-arms, the WordOfTheDay extra of the activity it starts, and the notification
 * NotiActivity posts. They compare meanings with rows read straight from the installed database
 * through inFile. The popup test drives WordNotiDialog's speak, done and view buttons.
 */
package com.weltador.hi.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.weltador.hi.Host;
import com.weltador.hi.NotiActivity;
import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.model.WordOfTheDay;
import com.weltador.hi.settings.dicmanager.DicItem;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.util.Speaker;
import com.weltador.hi.util.TripleDesCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;


@RunWith(RobolectricTestRunner.class)
public class OnetimeAlarmReceiverTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        // As Splash and the dictionary manager do: the bundled English-Vietnamese becomes current.
        ctx = RuntimeEnvironment.getApplication();
        install("English-Vietnamese-2.0.zip", "2\tEnglish-Vietnamese\t6971\t1/1/2018 00:00\t2.0:6971");
        new LearningRepository(ctx).createTables();
    }

    /**
     * The asset is copied into the app directory, and the database it holds is copied into the
     * directory of getDatabasePath. The current-dictionary preference becomes the DicItem name
     * plus ".db", for example English-Vietnamese.db.
     */
    private void install(String asset, String dicLine) {
        DicItem item = new DicItem(dicLine);
        String appDir = AppUtils.getAppDir(ctx);
        AppUtils.copyAsset(ctx, appDir, asset);
        // The database directory is found as the parent of the path for a dummy name.
        AppUtils.copyDatabase(item, appDir, ctx.getDatabasePath("x").getParent(), ctx);
        PrefsHelper.putString(ctx, "SETTING_CURRENT_DIC", item.name + ".db");
    }

    @Test
    public void firedAlarmReArmsAndPostsTheWordOfTheDayThatOpensTheWord() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ReminderAlarm daily = new ReminderAlarm();
        // A daily alarm whose trigger lies 3 days and 1 minute in the past, so rescheduling must
        // skip forward to a future day.
        daily.triggerTime = System.currentTimeMillis() - 3 * DAY - 60000;
        daily.repeatType = ReminderAlarm.REPEAT_DAY;
        daily.interval = 1;
        AlarmScheduler.schedule(ctx, daily);
        // getNextScheduledAlarm removes the alarm from the shadow's list, so an empty peek
        // afterwards shows that schedule set exactly one alarm.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertNull(alarms.peekNextScheduledAlarm());

        // The receiver is called with the exact intent saved in the scheduled PendingIntent.
        new OnetimeAlarmReceiver().onReceive(ctx, shadowOf(first.operation).getSavedIntent());

        long next = alarms.getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next > System.currentTimeMillis());
        // The new trigger is a whole number of days after the old one, so the time of day is kept.
        // For this setup that is the old trigger plus 4 days, about 23 h 59 min from now.
        assertEquals(0, (next - daily.triggerTime) % DAY);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WordOfTheDay wotd = (WordOfTheDay) started.getSerializableExtra("wotd");
        // On English-Vietnamese the meaning is taken as stored in the short_mean column.
        assertEquals(inFile("English-Vietnamese.db", "short_mean", wotd.word), wotd.meaning);

        Robolectric.buildActivity(NotiActivity.class, started).setup();
        // Both notification tests read the notification posted under this same id.
        Notification posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5474758);
        // The title is the word followed by its type between slashes, and the text is the meaning.
        assertEquals(wotd.word + " /" + wotd.type + "/", shadowOf(posted).getContentTitle().toString());
        assertEquals(wotd.meaning, shadowOf(posted).getContentText().toString());
        // Tapping the notification opens WordDetailActivity for that word.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(WordDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(wotd.word, opens.getStringExtra("word"));
    }

    @Test
    public void dictionaryWithoutShortMeaningsGivesTheFirstDefinition() throws Exception {
        // The certificate is needed here because the English-Hindi meanings are stored encrypted
        // and are decrypted with the signature key.
        Host.giveCertificate(ctx);
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        // An empty intent is enough to trigger a pick from the current dictionary, which install
        // has just switched to English-Hindi.
        new OnetimeAlarmReceiver().onReceive(ctx, new Intent());
        WordOfTheDay wotd = (WordOfTheDay) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getSerializableExtra("wotd");
        // The expected meaning is the text after the first colon, trimmed. If there were no colon,
        // indexOf would return -1 and the whole string would be kept.
        String plain = TripleDesCrypto.decrypt(inFile("English-Hindi.db", "mean", wotd.word), AppUtils.getSignatureKey(ctx));
        // "phonetic\tnoun: meaning": the meaning after the part of speech
        assertEquals(plain.substring(plain.indexOf(':') + 1).trim(), wotd.meaning);
    }

    @Test
    public void aNewWordDeliveredToTheRunningActivityIsTheOneNotified() {
        ActivityController<NotiActivity> noti = Robolectric.buildActivity(NotiActivity.class,
                new Intent(ctx, NotiActivity.class).putExtra("wotd", new WordOfTheDay("river", "dòng sông", "noun", ""))).setup();
        // A new intent delivered to the running activity replaces the notification content, so it
        // shows cloud, not river.
        noti.newIntent(new Intent(ctx, NotiActivity.class).putExtra("wotd", new WordOfTheDay("cloud", "mây", "noun", "")));
        Notification posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5474758);
        assertEquals("cloud /noun/", shadowOf(posted).getContentTitle().toString());
        assertEquals("mây", shadowOf(posted).getContentText().toString());
    }

    /**
     * Reads one column for a word from the dictionary table and fails the test when no row exists.
     * Only the word is bound as a parameter; the column name comes from the test's own constants.
     */
    private String inFile(String dbName, String column, String word) {
        // Flag 0 is OPEN_READWRITE. The cursor is closed by try-with-resources before the finally
        // block closes the database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(dbName).getPath(), null, 0);
        try (Cursor c = db.rawQuery("select " + column + " from dictionary where word = ?", new String[]{word})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void popupShowsTheWordAndItsButtonsSpeakOpenAndClose() throws Exception {
        PrefsHelper.putBoolean(ctx, "SHOW_POPUP", true);
        // Offline, so speaking goes to the text-to-speech engine.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The shared Speaker is shut down before the dialog's speak button is used.
        Speaker.getInstance(ctx).shutdown();
        NotificationManager notifications = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctx, NotiActivity.class).putExtra("wotd",
                new WordOfTheDay("river", "dòng sông", "noun", ""));

        ActivityController<NotiActivity> first = Robolectric.buildActivity(NotiActivity.class, intent).setup();
        WordNotiDialog dialog = (WordNotiDialog) ShadowDialog.getLatestDialog();
        assertEquals("river", ((TextView) dialog.findViewById(R.id.word_name)).getText().toString());
        assertEquals("/noun/", ((TextView) dialog.findViewById(R.id.pronun)).getText().toString());
        assertEquals("dòng sông", ((TextView) dialog.findViewById(R.id.word_mean)).getText().toString());
        dialog.findViewById(R.id.btnSpeak).performClick();
        // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper each round until
        // the text-to-speech shadow records spoken text.
        for (int i = 0; i < 100 && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("river", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Done closes the dialog, finishes the activity and leaves no notification.
        dialog.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(first.get().isFinishing());
        assertEquals(0, shadowOf(notifications).size());

        // A second activity built with the same intent shows a fresh dialog, whose view button
        // opens WordDetailActivity for the word, finishes the activity and again leaves no
        // notification.
        ActivityController<NotiActivity> second = Robolectric.buildActivity(NotiActivity.class, intent).setup();
        ((WordNotiDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("river", opened.getStringExtra("word"));
        assertTrue(second.get().isFinishing());
        assertEquals(0, shadowOf(notifications).size());
    }
}
