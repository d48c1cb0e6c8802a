/*
 * Offers the premium in-app product and links to the invite and share screens. The BillingHelper
 * callback drives the flow. When setup finishes, the activity queries the product details to put
 * its price on the upgrade button. When purchases are reported, it grants premium in preferences
 * if any purchase carries the premium SKU, then thanks the user and closes. Tapping upgrade sends
 * an analytics event and starts the purchase flow, while the invite and share buttons open their
 * screens and close this one.
 */
package com.weltador.hi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.weltador.hi.billing.BillingHelper;
import com.weltador.hi.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class UpgrateActivity extends BaseActivity {

    @BindView(R.id.btnUpgrade) Button btnUpgrade;
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrate);
        ButterKnife.bind(this);
        // start billing
        billingHelper = new BillingHelper(this, new BillingHelper.BillingCallback() {
            @Override
            public void onBillingSetupFinished() {
                // The price query waits for this callback, so the button label is filled in only
                // after billing setup reports completion.
                queryPremiumPrice();
            }

            @Override
            public void onPurchasesQueried(List<Purchase> purchases) {
                // A null or empty list grants nothing and leaves the screen open.
                if (purchases == null || purchases.size() == 0) {
                    return;
                }
                boolean found = false;
                // Only the exact "premium" SKU counts; any other purchases in the list are
                // ignored.
                for (Purchase purchase : purchases) {
                    if ("premium".equals(purchase.getSku())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    showAlert(getString(R.string.thanks_for_upgrade));
                    PrefsHelper.putBoolean(UpgrateActivity.this, "SETTING_PREMIUM", true);
                    // The tracker call is wrapped so that an analytics failure is only logged to
                    // Crashlytics and finish() below still runs.
                    try {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setAction("UpgradePRO_Success")
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    finish();
                }
            }
        });
    }

    private void queryPremiumPrice() {
        List<String> skuList = new ArrayList<>();
        skuList.add("premium");
        billingHelper.querySkuDetails("inapp", skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // A response code of 0 is the billing library's OK result. With any other code, a
                // null list or an empty list, the label gets an empty price. Premium price also
                // stays empty when no item in the list matches the SKU.
                if (responseCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                    String premiumPrice = "";
                    for (SkuDetails item : skuDetailsList) {
                        if ("premium".equals(item.getSku())) {
                            premiumPrice = item.getPrice();
                            break;
                        }
                    }
                    btnUpgrade.setText(String.format(getString(R.string.upgrade_now_50_000_for_1_year), premiumPrice));
                } else {
                    btnUpgrade.setText(String.format(getString(R.string.upgrade_now_50_000_for_1_year), ""));
                }
                // The button is enabled on both branches, so a purchase can be started even when
                // no price was shown.
                btnUpgrade.setEnabled(true);
            }
        });
    }

    @OnClick(R.id.btnClose)
    public void close() {
        finish();
    }

    @OnClick(R.id.btnInvite)
    public void invite() {
        // Finishing after the start means Back from the invite screen skips this screen; share
        // below does the same.
        startActivity(new Intent(this, InviteActivity.class));
        finish();
    }

    @OnClick(R.id.btnShare)
    public void share() {
        startActivity(new Intent(this, ShareActivity.class));
        finish();
    }

    @OnClick(R.id.btnUpgrade)
    public void upgrade() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("TapUpgradePRO")
                .build());
        try {
            // If launching throws, the catch shows an error, hides progress, sends the exception
            // message as the analytics label and logs the exception.
            billingHelper.launchPurchaseFlow("premium", "inapp");
        } catch (Exception e) {
            showError("Error launching purchase flow. Another async operation in progress.");
            hideProgress();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("launchPurchaseFlow_fail").setLabel(e.getMessage()).build());
            Crashlytics.logException(e);
        }
    }
}
