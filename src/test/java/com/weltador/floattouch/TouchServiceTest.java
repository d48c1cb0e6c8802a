/*
 * Drives the floating translation service end to end under Robolectric. setUp installs the
 * English-Hindi dictionary and starts the replacement server, and start launches the service and
 * picks out its overlay views. The tests then feed it touches, captures, clipboard text and
 * settings changes. Captures are bitmaps drawn here with known text, so a tap position can be
 * computed with the same Paint that drew the words. Results are read back from the panel's meaning
 * view, the learning database, started intents and preferences, while the main looper is polled as
 * lookups finish in the background.
 */
package com.weltador.floattouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.weltador.data.db.FavoriteWord;
import com.weltador.hi.Host;
import com.weltador.hi.MainActivity;
import com.weltador.hi.R;
import com.weltador.hi.ScreenShotActivity;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.settings.dicmanager.DicItem;
import com.weltador.hi.settings.display.DisplayActivity;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.widgets.TranslatePanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

// Robolectric has no MediaProjection: the tests hand the panel the image a capture would give.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchServiceTest {
    private Application app;
    private TouchService service;
    private TranslatePanel panel;
    private View bubble;

    @Before
    public void setUp() throws Exception {
        // Every test gets the signing certificate and the local server before any request is made;
        // startServer tolerates a server already started by another test class.
        app = RuntimeEnvironment.getApplication();
        Host.giveCertificate(app);
        Host.startServer();
        // The current dictionary, installed as the splash screen does on first run.
        String appDir = AppUtils.getAppDir(app);
        AppUtils.copyAsset(app, appDir, "English-Hindi.zip");
        // The database goes into the directory that holds the app's databases; the x.db name
        // serves only to get that directory from getDatabasePath.
        AppUtils.copyDatabase(new DicItem("10\tEnglish-Hindi\t6,783,612\t9/3/2016 10:54"), appDir,
                app.getDatabasePath("x.db").getParent() + File.separator, app);
        // The preferences then point at that database and mark initialization done, and the
        // learning tables exist before any lookup or favorite is stored.
        PrefsHelper.putString(app, "SETTING_CURRENT_DIC", "English-Hindi.db");
        new LearningRepository(app).createTables();
        PrefsHelper.putBoolean(app, "IS_DB_INITIALIZED", true);
    }

    private void start(int translateType, Intent intent) {
        // The translate type is written before the service is built so the service starts in the
        // intended mode; these tests use 0 for tapping a capture and 1 for copied text.
        PrefsHelper.putInt(app, "TRANSLATE_TYPE", translateType);
        service = Robolectric.buildService(TouchService.class, intent).create().startCommand(0, 1).get();
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The service's three overlays come last: panel, bubble, trash.
        int n = overlays.size();
        // This relies on the service adding exactly these three views after any others; the trash
        // view at n - 1 is not kept.
        panel = (TranslatePanel) overlays.get(n - 3);
        bubble = overlays.get(n - 2);
    }

    private static void touch(View view, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and the coordinates are relative to the
        // view that receives the event.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View view, int x, int y) {
        // Every drag starts at 10,10 in the view, so only the end point differs between tests.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger's click: the view is pressed while its click runs. */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Idles the main looper until the panel shows a meaning (OCR and lookups run in the background). */
    private String meaning() throws InterruptedException {
        TextView mean = panel.findViewById(R.id.word_mean);
        // Makes up to 400 rounds, each advancing the looper 250 ms of virtual time and sleeping 25
        // ms of real time for background threads. On timeout it returns the empty text, so the
        // caller's assertEquals fails with an empty actual value.
        for (int i = 0; i < 400 && mean.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(25);
        }
        return mean.getText().toString();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Where the middle of the last word of text is on the capture. */
    private int middleOfLastWord(String text) {
        // Averages the full line width and the width up to and including the last space, which is
        // where the last word starts, then adds the x = 10 that showCapture draws at. For example,
        // widths of 180 and 120 give 10 + 150 = 160. It must run after showCapture sets the shared
        // paint to size 30, or the widths are measured at the default size.
        return 10 + (int) (paint.measureText(text) + paint.measureText(text.substring(0, text.lastIndexOf(' ') + 1))) / 2;
    }

    /** The screen a capture would give: black text on white, 30 px high, at the baselines given. */
    private void showCapture(String line1, String line2) {
        paint.setTextSize(30);
        // The 320 by 470 size matches the screen the trash test drops onto. Baselines at y = 100
        // and y = 200 mean that taps at 92 and 190 land inside the glyphs just above each
        // baseline.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(line1, 10, 100, paint);
        canvas.drawText(line2, 10, 200, paint);
        panel.setImage(screen);
        panel.setVisibility(View.VISIBLE);
    }

    @Test
    public void tapOnAWordOfTheCaptureShowsItsMeaning() throws Exception {
        start(0, null);
        showCapture("Good day", "I eat an apple");
        // y = 190 falls on the second line and x on the middle of apple, so the word must be
        // picked out of its line rather than taking the whole line.
        tap(panel.findViewById(R.id.img_screenshot), middleOfLastWord("I eat an apple"), 190);
        assertEquals("apple /ˈæpəl/\nnoun: सेब", meaning());

        // The panel's buttons act on the word just shown: favorite stores it in the learning
        // database, and fullscreen opens its detail screen with the word as extra.
        panel.findViewById(R.id.favorite).performClick();
        LearningRepository learning = new LearningRepository(app);
        List<FavoriteWord> favorites = learning.getFavorites();
        assertEquals("apple", favorites.get(0).word);
        panel.findViewById(R.id.fullscreen).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("apple", detail.getStringExtra("word"));
        // One lookup was made, so today's check count stands at one.
        assertEquals(1, AppUtils.getDailyCheckCount(app));

        // Speak fetches the word's sound address and keeps it.
        panel.findViewById(R.id.read).performClick();
        // Polls up to 200 times with 25 ms sleeps, about 5 s, until the address is stored.
        for (int i = 0; i < 200 && learning.getWordAudioUrl("apple") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals("http://media.example/dict/audio/apple.mp3", learning.getWordAudioUrl("apple"));
    }

    @Test
    public void doubleTapTakesTheSentence() throws Exception {
        start(0, null);
        showCapture("Hello. Thank you", "");
        View screenshot = panel.findViewById(R.id.img_screenshot);
        tap(screenshot, middleOfLastWord("Hello. Thank you"), 92);
        // A second tap on the same spot makes a double tap, which takes the sentence around the
        // word, here the one after Hello.
        tap(screenshot, middleOfLastWord("Hello. Thank you"), 92);
        assertEquals("Thank you \n\nधन्यवाद", meaning());

        // A tapped word that ends its sentence takes that sentence, not the next one.
        ((TextView) panel.findViewById(R.id.word_mean)).setText("");
        // The meaning text cleared above makes meaning() wait for this lookup instead of returning
        // the previous result at once.
        tap(screenshot, middleOfLastWord("Hello."), 92);
        tap(screenshot, middleOfLastWord("Hello."), 92);
        assertTrue(meaning().startsWith("Hello."));
    }

    @Test
    public void captureInLandscapeLinesUpWithTheScreen() {
        // The qualifier is set before start so the service lays out its overlays for a landscape
        // screen, which is why the capture is 470 wide and 320 high.
        RuntimeEnvironment.setQualifiers("+land");
        start(0, null);
        Bitmap screen = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        panel.setImage(screen);
        View view = panel.findViewById(R.id.img_screenshot);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Only the bottom-left pixel of the drawn view is checked; it is red when the image
        // reaches the view's left and bottom edges.
        assertEquals(Color.RED, drawn.getPixel(0, view.getHeight() - 1));
    }

    @Test
    public void copyingTextShowsItsMeaning() throws Exception {
        start(1, null);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", " banana "));
        // The panel is expected to be visible right after the clip changes, before the looper
        // runs; the spaces around banana are not part of the looked-up word.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("banana /bəˈnɑːnə/\nnoun: केला", meaning());
    }

    @Test
    public void bubbleTapOrDropOnAWordAsksForACapture() {
        start(0, null);
        tap(bubble, 10, 10);
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), capture.getComponent().getClassName());
        // It binds the service (the host hands over the binder) and asks for the screen capture.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TouchService.class), service.onBind(null));
        ScreenShotActivity screenShot = Robolectric.buildActivity(ScreenShotActivity.class, capture).setup().get();
        assertEquals(88, shadowOf(screenShot).getNextStartedActivityForResult().requestCode);

        // With DRAG_TRANSLATE on, releasing the dragged bubble away from the trash also asks for a
        // capture.
        PrefsHelper.putBoolean(app, "DRAG_TRANSLATE", true);
        drag(bubble, 100, 200);
        assertEquals(ScreenShotActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Today's count used up: the premium offer opens instead.
        AppUtils.getDailyCheckCount(app);
        PrefsHelper.putInt(app, "SETTING_CHECK_COUNT", 9999999);
        tap(bubble, 10, 10);
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("1", offer.getStringExtra("show_premium_dialog"));
    }

    @Test
    public void droppingTheBubbleOnTheTrashStopsTheService() {
        start(0, null);
        // The drop point is the horizontal middle of a 320 by 470 screen, 35 dp up from the bottom
        // edge, where the trash sits.
        drag(bubble, 160, 470 - AppUtils.dpToPx(35, app.getResources()));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sizeAndTransparencyChangeTheBubble() {
        start(0, null);
        // DisplayActivity is given a running TouchService, overlay permission and the service's
        // binder, so its settings can reach the live bubble.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TouchService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).setComponentNameAndServiceForBindService(running.service, service.onBind(null));
        DisplayActivity activity = Robolectric.setupActivity(DisplayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // Each bar gets the start-tracking, progress and stop-tracking sequence a drag produces.
        // Both end at 80, which gives an 80 dp icon, an alpha of 80 / 100 = 0.8 and a stored size
        // of 80.
        for (int id : new int[]{R.id.sb_touch_size, R.id.sb_transparent}) {
            SeekBar bar = activity.findViewById(id);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(bar);
            bar.setProgress(80);
            listener.onStopTrackingTouch(bar);
        }
        View icon = bubble.findViewById(R.id.touch_icon);
        assertEquals(AppUtils.dpToPx(80, app.getResources()), icon.getLayoutParams().width);
        assertEquals(0.8f, icon.getAlpha(), 0.001f);
        // The fallback 40 applies only when the key is missing, so reading 80 proves the size was
        // stored.
        assertEquals(80, PrefsHelper.getInt(app, "SETTING_TOUCH_SIZE", 40));
    }

    @Test
    public void mainScreenSwitchAsksForTheOverlayThenStartsAndStopsTheService() {
        // Without overlay permission the switch first asks for it, and pressing OK starts the
        // system overlay settings screen for a result.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Switch toggle = activity.findViewById(R.id.touchEnableSwitch);

        press(toggle);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.request_permission_draw), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission before the result arrives lets the activity go on to the
        // translate-type list; picking item 1 stores TRANSLATE_TYPE 1 and starts the service.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = types.getListView();
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PrefsHelper.getInt(app, "TRANSLATE_TYPE", -1));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TouchService.class.getName(), started.getComponent().getClassName());
        assertTrue(toggle.isChecked());

        // The started intent is reused to run the service, and its foreground notification text
        // matches the copy mode chosen.
        start(1, started);
        assertEquals(app.getString(R.string.copy_to_translate),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        // The switch looks for a running TouchService, so one is registered before the second
        // press, which stops it and unchecks the switch.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        press(toggle);
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(toggle.isChecked());
    }
}
