/*
 * Tests the dictionary manager screen the way a user drives it, checking what it shows, what it
 * stores in preferences and which database files exist afterwards. Each test installs bundled
 * dictionaries through install(), opens DicManagerActivity or MainActivity under Robolectric, taps
 * rows and dialog buttons, and then waits with waitFor() for the work posted to the main looper.
 * rows() turns the visible list into one string so a whole screen can be compared with a single
 * assertion. Tests go offline or make every download fail by changing two system properties, and
 * tearDown() puts both back for the next test.
 */
package com.weltador.hi.settings.dicmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltador.hi.Host;
import com.weltador.hi.MainActivity;
import com.weltador.hi.R;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** The dictionary manager against the replacement server, as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class DicManagerTest {
    /**
     * The rows shown under the "All dictionaries" header when nothing from that list is installed
     * or downloading, in rows() format: a title, a " v" for each visible download button, and a
     * "|" after every row.
     */
    private static final String AVAILABLE = "All dictionaries|Vietnamese-English v|English-Vietnamese v|English-French v|";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Runs before every test: the process state is reset first, ctx is read after that, and
        // giveCertificate needs ctx before the server is started.
        Host.freshProcess();
        ctx = RuntimeEnvironment.getApplication();
        Host.giveCertificate(ctx);
        Host.startServer();
    }

    @After
    public void tearDown() {
        // Tests point http.proxyPort at port 1 or at a silent socket to cut off the server;
        // resetting it to Host.SERVER_PORT lets the next test reach the server again, and clearing
        // stubs.server.data ends the forced 404s.
        System.setProperty("http.proxyPort", String.valueOf(Host.SERVER_PORT));
        System.clearProperty("stubs.server.data");
    }

    @Test
    public void listsDownloadedAndAvailableWithCurrentMarkedAndCachedListOffline() throws Exception {
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        String expected = "Downloaded dictionaries|English-Hindi current|" + AVAILABLE;
        // A single installed dictionary is listed under "Downloaded dictionaries" and marked
        // current, and every server dictionary is listed with a download button.
        assertEquals(expected, rows(openManager(new Intent())));

        // The second open must show exactly the same rows with nothing answering, so the available
        // list has to come from a cache written by the first open.
        System.setProperty("http.proxyPort", "1"); // nothing answers: offline
        assertEquals(expected, rows(openManager(new Intent())));
    }

    @Test
    public void downloadShowsProgressInstallsAndBecomesCurrent() throws Exception {
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        RecyclerView list = openManager(new Intent());
        row(list, "English-French").performClick();
        // Tapping an available row asks for confirmation first; the message gives the name and the
        // size in MB.
        assertEquals("English-French (0.0 MB)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickPositive();
        // Because clickPositive() runs only one task, the row is caught in its starting state:
        // moved under the downloaded header with a stop button and 0.0 MB/0.0 MB progress.
        assertEquals("Downloaded dictionaries|English-Hindi current|English-French stop 0.0 MB/0.0 MB|"
                + "All dictionaries|Vietnamese-English v|English-Vietnamese v|", rows(list));

        // The download is finished once the current-dictionary preference names the new database
        // file.
        waitFor(() -> current().equals("English-French.db"));
        // The old current dictionary gets a remove button (" x") and loses its current mark, and
        // the new one has no stop button or progress text left.
        assertEquals("Downloaded dictionaries|English-Hindi x|English-French current|"
                + "All dictionaries|Vietnamese-English v|English-Vietnamese v|", rows(list));
        assertEquals("English-French is now the current dictionary", ShadowToast.getTextOfLatestToast());
        // Installing removes the downloaded archive, and the next line checks that lookups already
        // use the new database.
        assertFalse(new File(AppUtils.getAppDir(ctx), "English-French.zip").exists());
        assertEquals(" /kæt/<br/>noun: chat", meaning("cat"));
    }

    @Test
    public void setsAnotherCurrentRemovesOneAndCancelsARunningDownload() throws Exception {
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        // The fifth tab-separated field carries a version pair, which a downloaded item from the
        // server list may lack.
        install("English-Vietnamese-2.0.zip", "2\tEnglish-Vietnamese\t6,971\t24/10/2017 11:16\t2.0:6971");
        RecyclerView list = openManager(new Intent());
        row(list, "English-Hindi").performClick();
        assertEquals("Use English-Hindi as the current dictionary?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickPositive();
        assertEquals("English-Hindi.db", current());

        // The remove button inside the row is tapped, not the row itself, which would instead
        // offer to make it current.
        row(list, "English-Vietnamese").findViewById(R.id.btn_remove).performClick();
        clickPositive();
        assertEquals("English-Vietnamese removed", ShadowToast.getTextOfLatestToast());
        assertFalse(ctx.getDatabasePath("English-Vietnamese.db").exists());
        // A removed dictionary goes back to the available list, at the head of that list.
        assertEquals("Downloaded dictionaries|English-Hindi current|"
                + "All dictionaries|English-Vietnamese v|Vietnamese-English v|English-French v|", rows(list));

        // Port 0 lets the system pick a free port, and try-with-resources closes the socket before
        // the final check.
        try (ServerSocket silent = new ServerSocket(0)) { // accepts the request, never answers
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            row(list, "English-French").performClick();
            clickPositive();
            // With no answer arriving, the row keeps its starting progress, which gives the stop
            // button time to be tapped.
            assertEquals("Downloaded dictionaries|English-Hindi current|English-French stop 0.0 MB/0.0 MB|"
                    + "All dictionaries|English-Vietnamese v|Vietnamese-English v|", rows(list));
            row(list, "English-French").findViewById(R.id.btn_stop).performClick();
            // Stopping puts English-French back at the head of the available list, and
            // English-Hindi stays current.
            assertEquals("Downloaded dictionaries|English-Hindi current|"
                    + "All dictionaries|English-French v|English-Vietnamese v|Vietnamese-English v|", rows(list));
        }
        // A cancelled download leaves no database behind.
        assertFalse(ctx.getDatabasePath("English-French.db").exists());
    }

    @Test
    public void firstRunReturnsTheChosenDictionaryAndBackingOutStoresNone() throws Exception {
        // Without these tables MainActivity cannot start.
        new LearningRepository(ctx).createTables(); // as the splash screen does on first start
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DicManagerActivity.class.getName(), started.intent.getComponent().getClassName());
        // MainActivity starts the manager for a result with request code 2233.
        assertEquals(2233, started.requestCode);

        DicManagerActivity manager = Robolectric.buildActivity(DicManagerActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.lbl_title).getVisibility());
        manager.onBackPressed();
        // The manager's result after Back is handed back to MainActivity by hand, which finishes
        // the app and leaves no current dictionary stored.
        shadowOf(main).receiveResult(started.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals("", current());

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        main = again.get();
        started = shadowOf(main).getNextStartedActivityForResult();
        manager = Robolectric.buildActivity(DicManagerActivity.class, started.intent).setup().get();
        RecyclerView list = manager.findViewById(R.id.list_app);
        // In this run the list fills only after the bundled archives have been processed, so the
        // test waits for rows.
        waitFor(() -> !rows(list).isEmpty());
        row(list, "English-Vietnamese").performClick(); // installed from the bundled archives
        final DicManagerActivity chooser = manager;
        // Picking a row in this mode closes the manager and returns the choice in the DIC_NAME
        // extra.
        waitFor(chooser::isFinishing);
        Intent result = shadowOf(manager).getResultIntent();
        assertEquals("English-Vietnamese", result.getStringExtra("DIC_NAME"));
        // Pausing, delivering the result and resuming mirror a real return from the manager; the
        // loading panel then shows until the chosen dictionary is ready.
        again.pause();
        shadowOf(main).receiveResult(started.intent, shadowOf(manager).getResultCode(), result);
        again.resume(); // back from the manager, while the dictionary is prepared
        final MainActivity home = main;
        waitFor(() -> home.findViewById(R.id.loading_panel).getVisibility() == View.GONE);
        assertSame(main, again.get()); // not recreated
        assertFalse(main.isFinishing());
        assertEquals("English-Vietnamese.db", current());
        assertEquals(View.VISIBLE, main.findViewById(R.id.switchDict).getVisibility());
        // Read straight from the repository, the Vietnamese definition stays in its raw
        // tab-separated form, with no formatting applied.
        assertEquals("ˈæpəl\tdanh từ: quả táo", new DictionaryRepository(ctx).lookup("apple").get(0).definition);
    }

    @Test
    public void leavingWhileTheBundledDictionariesAreCopiedStillInstallsThem() throws Exception {
        // This manager is opened without waiting for the list to be visible, so the bundled copy
        // is still running when the row is tapped.
        ActivityController<DicManagerActivity> manager = Robolectric.buildActivity(DicManagerActivity.class, new Intent()).setup();
        RecyclerView list = manager.get().findViewById(R.id.list_app);
        waitFor(() -> !rows(list).isEmpty());
        row(list, "English-Vietnamese").performClick();
        Dialog copying = ShadowDialog.getLatestDialog();
        // The activity is destroyed while the copy dialog shows; the copy must still finish, which
        // the dialog going away shows.
        manager.pause().stop().destroy();
        waitFor(() -> !copying.isShowing());
        assertTrue(ctx.getDatabasePath("Vietnamese-English.db").exists());
        // Installing the bundled files does not pick a current dictionary, because the chooser was
        // left before a choice was returned.
        assertEquals("", current());
    }

    @Test
    public void headerRowReusedFromADictionaryRowDoesNothingWhenTapped() throws Exception {
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        RecyclerView list = openManager(new Intent());
        DictionaryListAdapter adapter = (DictionaryListAdapter) list.getAdapter();
        // A holder is first bound to a dictionary row and then bound again to the header at
        // position 0, so any click handling left over from the first binding would show up as a
        // dialog.
        DictionaryListAdapter.DictionaryViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, list.getChildAdapterPosition(row(list, "English-French")));
        adapter.onBindViewHolder(holder, 0); // "Downloaded dictionaries"
        holder.itemView.performClick();
        // No confirmation dialog means the header's click did nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateOfferedByMainDownloadsTheNewVersion() throws Exception {
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        // Unlike in the first-run test, this flag is stored, and MainActivity checks the installed
        // dictionary for an update instead of starting the chooser.
        PrefsHelper.putBoolean(ctx, "SETTING_FIRST_USE", false);
        new LearningRepository(ctx).createTables();
        // The installed English-Hindi database has no entry for "garden", which the updated one
        // has.
        assertEquals("Not found", meaning("garden"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("A new version of English-Hindi (0.0 MB) is available. Update now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickPositive();

        Intent started = shadowOf(main).getNextStartedActivity();
        // The extra passed to the manager is the dictionary's tab-separated line, starting with
        // its name and the new version, 1.1.
        assertTrue(started.getStringExtra("DIC_NAME").startsWith("English-Hindi\t1.1\t"));
        DicManagerActivity manager = Robolectric.buildActivity(DicManagerActivity.class, started).setup().get();
        assertEquals("Downloading English-Hindi", ((TextView) manager.findViewById(R.id.download_label)).getText().toString());
        waitFor(manager::isFinishing);
        assertEquals("English-Hindi updated", ShadowToast.getTextOfLatestToast());
        // The installed database now reports rating 1.1, the version named in the extra.
        assertEquals(1.1, new DictionaryRepository(ctx).getRating(), 0);
        assertEquals(" /ˈɡɑːdn/<br/>noun: बगीचा", meaning("garden"));
    }

    @Test
    public void failedDownloadSaysSoAndLeavesTheList() throws Exception {
        install("English-Hindi.zip", "10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54");
        RecyclerView list = openManager(new Intent());
        // Pointing the stub server at an empty directory makes every download fail.
        System.setProperty("stubs.server.data", Files.createTempDirectory("empty").toString()); // every file: 404
        row(list, "English-French").performClick();
        clickPositive();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, English-French goes back to the head of the available list, and the
        // current dictionary is unchanged.
        assertEquals("Downloaded dictionaries|English-Hindi current|"
                + "All dictionaries|English-French v|Vietnamese-English v|English-Vietnamese v|", rows(list));
        assertEquals("English-Hindi.db", current());
        assertFalse(ctx.getDatabasePath("English-French.db").exists());
    }

    /** Installs a bundled dictionary as the splash screen does and makes it current. */
    private void install(String asset, String line) {
        // The line is tab-separated: a number, the name, the size, a timestamp, and optionally a
        // version pair.
        DicItem item = new DicItem(line);
        AppUtils.copyAsset(ctx, AppUtils.getAppDir(ctx), asset);
        // The "x.db" path is only used to find the database directory; no file by that name is
        // created here.
        AppUtils.copyDatabase(item, AppUtils.getAppDir(ctx), ctx.getDatabasePath("x.db").getParent(), ctx);
        String downloaded = PrefsHelper.getString(ctx, "SETTING_DOWNLOADED_DIC", "");
        // Downloaded dictionaries are kept as one semicolon-separated string; the separator is
        // only added when the string is not empty, so the first item never starts with ";".
        PrefsHelper.putString(ctx, "SETTING_DOWNLOADED_DIC", (downloaded.isEmpty() ? "" : downloaded + ";") + item);
        // The current dictionary is stored as a database file name (name plus ".db"), which is the
        // value current() returns and the tests compare.
        PrefsHelper.putString(ctx, "SETTING_CURRENT_DIC", item.name + ".db");
    }

    private String current() {
        return PrefsHelper.getString(ctx, "SETTING_CURRENT_DIC", "");
    }

    /** The current dictionary's meaning of a word, as WordDetailActivity formats it. */
    private String meaning(String word) {
        String mean = new DictionaryRepository(ctx).lookup(word).get(0).definition;
        // "Not found" is returned as it is, so a failed lookup compares equal without any
        // formatting.
        return mean.equals("Not found") ? mean : AppUtils.formatDefinition(mean, ctx, true);
    }

    private RecyclerView openManager(Intent intent) throws Exception {
        RecyclerView list = Robolectric.buildActivity(DicManagerActivity.class, intent).setup().get().findViewById(R.id.list_app);
        // The activity may fill the list after setup returns, so the test waits for both a visible
        // list and at least one row.
        waitFor(() -> list.getVisibility() == View.VISIBLE && !rows(list).isEmpty());
        return list;
    }

    /** Runs the dialog's answer alone: what the download reports meanwhile waits in the queue. */
    private static void clickPositive() {
        // Pending main-looper work is run first so the latest dialog is fully shown before its
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one queued task runs after the click, so progress reports posted by a download
        // stay queued for later assertions.
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static View row(RecyclerView list, String name) {
        // A measure and layout pass at 1000 by 3000 px makes the RecyclerView create child views;
        // only children that were laid out are searched, and a missing name fails the test.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    /** Each row: its title, then what it shows (current mark, download, remove, stop) and its progress. */
    private static String rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            text.append(((TextView) row.findViewById(R.id.title)).getText());
            // marks[j] is appended when the button ids[j] is visible, so for example a row with
            // only the stop button and progress text "0.0 MB/0.0 MB" becomes "English-French stop
            // 0.0 MB/0.0 MB|".
            String[] marks = {" current", " v", " x", " stop"};
            int[] ids = {R.id.btn_default, R.id.btn_download, R.id.btn_remove, R.id.btn_stop};
            for (int j = 0; j < ids.length; j++) {
                if (row.findViewById(ids[j]).getVisibility() == View.VISIBLE) text.append(marks[j]);
            }
            CharSequence progress = ((TextView) row.findViewById(R.id.download_progress)).getText();
            boolean shown = row.findViewById(R.id.download_progress).getVisibility() == View.VISIBLE;
            // Progress is added only when the view is visible and has text, and every row ends
            // with "|"; a header row therefore reads just its title and "|".
            text.append(shown && progress.length() > 0 ? " " + progress : "").append("|");
        }
        return text.toString();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is polled for up to 20 seconds; each round drains the main looper so
        // results posted from background threads are delivered before the next check.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
