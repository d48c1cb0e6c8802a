/*
 * Checks MainActivity's navigation drawer and start-up behavior under Robolectric. Each test
 * prepares the app with TestApp and starts MainActivity through start with an optional
 * show_premium_dialog extra. It then either picks drawer items and inspects the intents they
 * start, or reads preferences, views and dialogs once start-up has settled.
 */
package com.weltador.hi;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.weltador.hi.model.LessonGroup;
import com.weltador.hi.settings.display.DisplayActivity;
import com.weltador.hi.settings.learn.ListLessionActivity;
import com.weltador.hi.settings.recent.RecentWordActivity;
import com.weltador.hi.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepare();
    }

    private MainActivity start(String showPremiumDialog) {
        // A null extra starts the screen normally; the string 1 makes it open the premium offer,
        // as rewardedAdOfferGrantsNothingWithoutAnAd relies on.
        Intent intent = TestApp.firstStart().putExtra("show_premium_dialog", showPremiumDialog);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.settle();
        return main;
    }

    private Intent pick(MainActivity main, int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Asserting visibility first keeps a hidden item from passing. After 300 ms of looper time
        // the next started activity is returned, or null if nothing started.
        assertTrue(drawer.getMenu().findItem(itemId).isVisible());
        drawer.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerActionsStartWhatTheyName() {
        MainActivity main = start(null);

        // Each pick consumes the next started activity, so the items are checked one at a time in
        // this order.
        Intent about = pick(main, R.id.nav_about);
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version: 1.0", ((TextView) aboutScreen.findViewById(R.id.version)).getText().toString());

        Intent share = pick(main, R.id.nav_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.weltador.hi&hl=en", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = pick(main, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.weltador.hi"), rate.getData());

        Intent feedback = pick(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());

        assertEquals(UpgrateActivity.class.getName(), pick(main, R.id.nav_upgrade).getComponent().getClassName());
        assertEquals(RecentWordActivity.class.getName(), pick(main, R.id.nav_recent).getComponent().getClassName());
        assertEquals(DisplayActivity.class.getName(), pick(main, R.id.nav_setting).getComponent().getClassName());
        Intent yourList = pick(main, R.id.nav_fav);
        assertEquals(ListLessionActivity.class.getName(), yourList.getComponent().getClassName());
        // The favorites item opens the lesson list with a LessonGroup whose key is user, and the
        // screen built from that intent has a tab layout.
        assertEquals("user", ((LessonGroup) yourList.getSerializableExtra("data")).key);
        assertNotNull(Robolectric.buildActivity(ListLessionActivity.class, yourList).setup().get().findViewById(R.id.tab_layout));
    }

    /** Billing query, invite check and promo-code check leave the app free, and the banner is asked for. */
    @Test
    public void startUpSyncKeepsTheAppFreeAndRequestsAds() {
        MainActivity main = start(null);

        // the invite check ran (it gives the device its id) and was refused
        assertFalse(PrefsHelper.getString(app, "U_DEVICE_ID", "").isEmpty());
        // SETTING_PREMIUM is read with true as fallback, so false here means start-up wrote false,
        // not that the key is missing.
        assertFalse(PrefsHelper.getBoolean(app, "SETTING_PREMIUM", true));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // A free app keeps the upgrade item visible, hides the pro icon in the drawer header and
        // shows the ad card.
        assertTrue(drawer.getMenu().findItem(R.id.nav_upgrade).isVisible());
        assertEquals(View.GONE, drawer.getHeaderView(0).findViewById(R.id.pro_icon).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewCard).getVisibility());
    }

    /** The rewarded-ad offer of the tap-to-translate limit: no ad fills, so nothing is granted. */
    @Test
    public void rewardedAdOfferGrantsNothingWithoutAnAd() {
        // The count is stored before start so the end of the test can check that the failed offer
        // left it unchanged.
        PrefsHelper.putInt(app, "SETTING_CHECK_COUNT", 5);
        MainActivity main = start("1");

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is the require_premium_tap_ad string formatted with 9999999 for both
        // format arguments.
        assertEquals(main.getString(R.string.require_premium_tap_ad, 9999999, 9999999),
                shadowOf(offer).getMessage().toString());
        // Accepting with no ad loaded ends in the no-ad toast; its English text is compared
        // literally.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        assertEquals("No ad is available now. Please try again later.", ShadowToast.getTextOfLatestToast());
        // The count is still 5, so no reward was granted.
        assertEquals(5, PrefsHelper.getInt(app, "SETTING_CHECK_COUNT", 0));
    }
}
