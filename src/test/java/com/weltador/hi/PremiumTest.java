/*
 * Robolectric tests for the upgrade, invite, share and promo-code screens. Each test starts from
 * TestApp.prepare and advances background work with TestApp.settle. They check the screen state,
 * the latest toast or dialog, and the SETTING_PREMIUM preference. Only
 * ownedPurchaseRunsThePaidBranch sets an owned purchase, and tearDown resets the purchase list
 * after every test, so premium never leaks into another test.
 */
package com.weltador.hi;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.weltador.hi.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upgrade, invite and promo-code screens: every path runs and only a test's own purchase makes the app premium. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepare();
    }

    @After
    public void tearDown() {
        // Called with the SKU type and no product ids, in contrast to the "premium" id passed by
        // ownedPurchaseRunsThePaidBranch.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP);
    }

    @Test
    public void upgradeWithoutAPurchaseStaysFree() {
        UpgrateActivity upgrade = Robolectric.buildActivity(UpgrateActivity.class).setup().get();
        TestApp.settle();
        Button button = upgrade.findViewById(R.id.btnUpgrade);
        // the store offers no price: the button is usable without one
        assertTrue(button.isEnabled());
        // The label is the upgrade string formatted with an empty price argument.
        assertEquals(upgrade.getString(R.string.upgrade_now_50_000_for_1_year, ""), button.getText().toString());

        // With nothing owned, a click must neither finish the screen nor set the premium flag.
        button.performClick();
        TestApp.settle();
        assertFalse(upgrade.isFinishing());
        assertFalse(PrefsHelper.getBoolean(app, "SETTING_PREMIUM", false));
    }

    @Test
    public void ownedPurchaseRunsThePaidBranch() {
        // An owned "premium" purchase is registered before the activity starts, so it is present
        // when the screen first loads.
        BillingClient.setPurchasesForTest(BillingClient.SkuType.INAPP, "premium");
        UpgrateActivity upgrade = Robolectric.buildActivity(UpgrateActivity.class).setup().get();
        TestApp.settle();
        assertEquals(upgrade.getString(R.string.thanks_for_upgrade),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(upgrade.isFinishing());
        assertTrue(PrefsHelper.getBoolean(app, "SETTING_PREMIUM", false));

        // A fresh MainActivity, started with the intent the splash screen produces, must reflect
        // premium: no upgrade entry, the pro icon in the drawer header, and the ad card gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestApp.firstStart()).setup().get();
        TestApp.settle();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_upgrade).isVisible());
        assertEquals(View.VISIBLE, drawer.getHeaderView(0).findViewById(R.id.pro_icon).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adViewCard).getVisibility());
    }

    @Test
    public void inviteShowsTheDeviceCodeAndTheServerRefusesAFriendsCode() {
        InviteActivity friend = Robolectric.buildActivity(InviteActivity.class).setup().get();
        TestApp.settle();
        String friendsCode = ((TextView) friend.findViewById(R.id.your_code)).getText().toString();
        // The code is passed as the assertion message, so a failure shows its actual value.
        assertTrue(friendsCode, friendsCode.matches("[A-Z0-9]{6}"));

        // The stored device id is overwritten before the second screen is built, so that screen
        // gets a code different from the first, as asserted below. The first code then acts as a
        // friend's code.
        PrefsHelper.putString(app, "U_DEVICE_ID", "");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        TestApp.settle();
        String ownCode = ((TextView) invite.findViewById(R.id.your_code)).getText().toString();
        assertTrue(ownCode.matches("[A-Z0-9]{6}") && !ownCode.equals(friendsCode));
        ((EditText) invite.findViewById(R.id.txt_code)).setText(friendsCode);
        invite.findViewById(R.id.btn_submit).performClick();
        TestApp.settle();

        // Submitting the friend's code is refused with this server message. The submit button
        // stays enabled and premium stays off.
        assertEquals("This code can no longer be used", ShadowToast.getTextOfLatestToast());
        assertTrue(invite.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(PrefsHelper.getBoolean(app, "SETTING_PREMIUM", false));
    }

    @Test
    public void inviteWithTheServerDownAsksToCheckTheConnection() throws Exception {
        // The current proxy port is saved, and the finally block puts it back so later tests reach
        // the stub server again.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and closing the socket leaves that port with no
        // listener, so traffic sent to it as the proxy port fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
            TestApp.settle();
            // With no server reachable, no code is shown.
            assertEquals("", ((TextView) invite.findViewById(R.id.your_code)).getText().toString());
            ((EditText) invite.findViewById(R.id.txt_code)).setText("ABC234");
            invite.findViewById(R.id.btn_submit).performClick();
            TestApp.settle();
            assertEquals(invite.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void shareTheAppSendsTheStoreLink() {
        // The current dictionary is set before the screen starts, and the shared text is expected
        // to end with the "&hl=en" language parameter.
        PrefsHelper.putString(app, "SETTING_CURRENT_DIC", "English-Hindi.db");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.btnShare).performClick();
        TestApp.settle();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("&hl=en"));
    }

    @Test
    public void promoCodesAreRefused() {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        EditText code = share.findViewById(R.id.txtCode);
        // A malformed code is rejected with invalid_code, and the send button stays visible.
        code.setText("ab-12");
        share.findViewById(R.id.btnSendCode).performClick();
        TestApp.settle();
        assertEquals(share.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, share.findViewById(R.id.btnSendCode).getVisibility());

        // The toast record is cleared so the next assertion can only see a toast from the second
        // attempt.
        ShadowToast.reset();
        code.setText("SUMMER2024");
        share.findViewById(R.id.btnSendCode).performClick();
        TestApp.settle();
        // the promo-code store refuses the write
        assertEquals(share.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, share.findViewById(R.id.btnSendCode).getVisibility());
        // After the refused write, the progress bar is hidden again, the screen stays open, and
        // neither the premium flag nor PROMOTE_CODE is stored.
        assertEquals(View.GONE, share.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(share.isFinishing());
        assertFalse(PrefsHelper.getBoolean(app, "SETTING_PREMIUM", false));
        assertEquals("", PrefsHelper.getString(app, "PROMOTE_CODE", ""));
    }
}
