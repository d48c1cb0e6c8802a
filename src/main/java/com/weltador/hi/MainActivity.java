/*
 * Main screen of a dictionary app. It binds views with ButterKnife, signs in anonymously with
 * Firebase, prepares or checks the dictionary database, wires the search view to a suggestion
 * adapter that opens WordDetailActivity, and starts or stops TouchService from a switch. Premium
 * state comes from three sources: the billing query, InviteCodeCheckTask and a Firebase promo-code
 * lookup. They all write the "SETTING_PREMIUM" preference, which the ad setup and updatePremiumUi
 * read. The order is: onCreate binds views and starts dictionary and billing work, onPostCreate
 * builds the search view, and onResume refreshes suggestions, recreates on a dictionary change and
 * refreshes the premium UI.
 */
package com.weltador.hi;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lapism.searchview.Search;
import com.lapism.searchview.widget.SearchAdapter;
import com.lapism.searchview.widget.SearchView;
import com.weltador.hi.billing.BillingHelper;
import com.weltador.hi.model.LessonGroup;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.settings.dicmanager.DicItem;
import com.weltador.hi.settings.dicmanager.DicManagerActivity;
import com.weltador.hi.settings.display.DisplayActivity;
import com.weltador.hi.settings.learn.LearnActivity;
import com.weltador.hi.settings.learn.ListLessionActivity;
import com.weltador.hi.settings.recent.RecentWordActivity;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DateUtils;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.Logger;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.util.RewardListener;
import com.weltador.hi.widgets.LearnCardView;
import com.weltador.hi.widgets.ListWordCardView;
import com.weltador.hi.widgets.WordOfTheDayView;
import com.weltador.hi.widgets.WordSuggestionAdapter;
import com.weltador.floattouch.TouchService;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Not bound by ButterKnife. It is looked up in the navigation header in onCreate, and
     * updatePremiumUi shows it only for premium users.
     */
    ImageView proIcon;
    /**
     * Assigned in setupSearchView, which runs from onPostCreate, so it is null during onCreate;
     * onResume checks for that before using it.
     */
    SearchView searchView;
    @BindView(R.id.touch_enable_switch)
    Switch touchEnableSwitch;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.wotd_card)
    WordOfTheDayView mWotdCard;

    @BindView(R.id.list_fav)
    ListWordCardView mListFav;

    @BindView(R.id.header)
    LinearLayout mHeader;

    @BindView(R.id.switch_dict)
    LinearLayout mSwitchDict;

    @BindView(R.id.adViewCard)
    CardView mAdViewCard;

    @BindView(R.id.learn_card)
    LearnCardView mLearnCard;

    /**
     * Date shown on the word-of-the-day card. loadFavorites creates it once, and the next/back
     * listeners then shift it in place by one day per tap.
     */
    Date wotdDate;

    @BindView(R.id.cur_dic_name)
    TextView mCurDictName;

    @BindView(R.id.loadingPanel)
    RelativeLayout loadingPanel;

    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123, MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 124;

    @BindView(R.id.main_layout)
    DrawerLayout mainLayout;

    @BindView(R.id.nav_drawer)
    NavigationView navDrawer;

    /**
     * Holds only what billing or the invite/promo checks found in this instance, unlike the stored
     * "SETTING_PREMIUM" flag, which the billing callback never lowers.
     */
    private boolean premium = false;
    /**
     * Created in setupSearchView only when the view had no adapter yet; showSwitchDictMenu keeps
     * its Vietnamese mode in step with useSubDic.
     */
    private WordSuggestionAdapter searchAdapter;
    private final int maxRecentWords = 4;
    /**
     * Static, so an invite or promo grant survives recreate() within the same process; the billing
     * callback treats it as a purchase.
     */
    private static boolean premiumGranted;
    private final int defaultPage = 1;
    /**
     * Created lazily on first use in setTouchService and reused for both startService and
     * stopService.
     */
    private Intent touchServiceIntent;
    /**
     * Request code matched in onActivityResult to re-check the overlay permission after the system
     * settings screen returns.
     */
    private final int requestCodeOverlay = 1234;
    private BillingHelper billingManager;

    @OnClick
    public void showSwitchDictMenu(View v){
        // Inflates menu_switch_dict into a popup anchored at the tapped view. Each choice updates
        // the dictionary label, the search hint and useSubDic.
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.mnu_av:
                        mCurDictName.setText(getString(R.string.eng_vi));
                        // useSubDic false selects the main dictionary; openWordDetail passes the
                        // flag on to WordDetailActivity.
                        useSubDic = false;
                        searchView.setHint(getString(R.string.search_word));
                        break;
                    case R.id.mnu_va:
                        mCurDictName.setText(getString(R.string.vi_eng));
                        searchView.setHint(getString(R.string.search_word_va));
                        useSubDic = true;
                        break;
                    default:
                        break;

                }
                // Runs for every item, the default branch included, so the adapter always ends up
                // matching the current useSubDic.
                searchAdapter.setVietnameseMode(useSubDic);
                return true;
            }
        });
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_switch_dict, popupMenu.getMenu());
        popupMenu.show();
    }

    /**
     * Launches DisplayActivity.
     */
    public void openSettings() {
        Intent settingsIntent = new Intent(this, DisplayActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Opens the app's page in the store.
     */
    public void rateApp() {
        // Uses a market: URI, so startActivity throws ActivityNotFoundException when no installed
        // app handles that scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.weltador.hi"));
        startActivity(intent);
    }

    /**
     * Sets up AppRate with the custom rate_us_dialog view. monitor counts this launch, and the
     * dialog appears only once the conditions hold: no install-day wait, three launches and a
     * one-day remind interval. It is called only when the dictionary update check offers no
     * update.
     */
    private void showRateUsDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View rateView = inflater.inflate(R.layout.rate_us_dialog, null);
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(1)
                .setShowLaterButton(true)
                .setShowNeverButton(false)
                .setDebug(false)
                .setView(rateView)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any @BindView field below is read, or those fields are still null.
        ButterKnife.bind(this);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Starts sign-in only when no user is cached; the returned task is not awaited, so later
        // code cannot rely on a user existing yet.
        if (auth.getCurrentUser() == null) {
            try {
                auth.signInAnonymously();
            } catch (Exception e) {

                // Only exceptions thrown synchronously by the call land here; asynchronous sign-in
                // failures go to the returned task.
                com.crashlytics.android.Crashlytics.logException(e);
            }

        }

        touchEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setTouchSwitch changes the checked state in code, which also fires this
                // listener; the isPressed test limits toggling to real user touches, so
                // programmatic updates do not re-enter toggleTapToTranslate.
                if (buttonView.isPressed()) {
                    toggleTapToTranslate();
                }
            }
        });

        View view = navDrawer.getHeaderView(0);
        proIcon = view.findViewById(R.id.pro_icon);
        mWotdCard.setListener(new WordOfTheDayView.WordOfTheDayListener() {
            @Override
            public void next() {
                // Blocks moving into the future. When today is shown, today plus one DAY is later
                // than now, so next does nothing; back has no lower limit.
                if (wotdDate.getTime() + DateUtils.DAY > System.currentTimeMillis()) {
                    return;
                }
                wotdDate.setTime(wotdDate.getTime()+ DateUtils.DAY);
                mWotdCard.loadWordOfDay(wotdDate);
            }

            @Override
            public void back() {
                wotdDate.setTime(wotdDate.getTime()- DateUtils.DAY);
                mWotdCard.loadWordOfDay(wotdDate);
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // translationZ exists only from Lollipop on. Older devices get no header elevation
                // change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // headerElevated makes the animation run only when scrolling moves between top
                    // and not-top, not on every scroll event. Cancelling first stops a running
                    // animation from fighting the new one.
                    if (scrollView.getScrollY() == 0) {
                        if (headerElevated) {
                            mHeader.animate().cancel();
                            mHeader.animate().translationZ(0).start();
                            headerElevated = false;
                        }
                    } else {
                        if (!headerElevated) {
                            mHeader.animate().cancel();
                            mHeader.animate().translationZ(AppUtils.dpToPx(8, getResources())).start();
                            headerElevated = true;
                        }
                    }
                }
            }
        });


        // Syncs the switch with whether TouchService is actually running, not with any stored
        // preference.
        setTouchSwitch(AppUtils.isServiceRunning(TouchService.class, this));

        navDrawer.setNavigationItemSelectedListener(this);

        initDictionary();

        //Billing
        billingManager = new BillingHelper(this, new BillingHelper.BillingCallback() {
            @Override
            public void onBillingSetupFinished() {

            }

            @Override
            public void onPurchasesQueried(List<Purchase> inventory) {
                // Counts as purchased when any purchase has sku "premium"; a null inventory means
                // not purchased.
                boolean isPremiumPurchased = false;
                if (inventory != null) {
                    for (Purchase purchase : inventory) {
                        if ("premium".equals(purchase.getSku())) {
                            isPremiumPurchased = true;
                            break;
                        }
                    }
                }

                // Records the billing-only result before the other sources are merged in;
                // InviteCodeCheckTask later writes this value back.
                premium = isPremiumPurchased;

                // Merges the sources: a static grant or an already stored true keeps the stored
                // flag true. For example, stored true plus no purchase still writes true, so this
                // callback never downgrades.
                if (premiumGranted) {
                    isPremiumPurchased = premiumGranted;
                }
                Boolean currentPremiumState = PrefsHelper.getBoolean(MainActivity.this, "SETTING_PREMIUM", false);
                isPremiumPurchased = currentPremiumState ? true : isPremiumPurchased;
                PrefsHelper.putBoolean(MainActivity.this, "SETTING_PREMIUM", isPremiumPurchased);
                Log.d("dictlog", "Initial inventory query finished; enabling main UI.");

                // The invite check runs only when billing found no purchase, and it may grant
                // premium or reconcile the stored flag.
                if (!premium) {
                    new InviteCodeCheckTask().execute();
                }

                // Refreshes the UI only when billing newly found a purchase that the stored flag
                // did not yet reflect.
                if (premium && !currentPremiumState) {
                    updatePremiumUi();
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String showPremium = intent.getStringExtra("show_premium_dialog");
            Logger.log("dictlog", "new intent " + (intent == null) + showPremium);

            // Only the exact string "1" triggers the rewarded-ad dialog. The reward resets
            // "SETTING_CHECK_COUNT" to 0; onNewIntent repeats this for an activity that is already
            // running.
            if ("1".equals(showPremium)) {
                showRewardedAdDialog(MainActivity.this, String.format(getString(R.string.require_premium_tap_ad), 9999999, 9999999), new RewardListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        PrefsHelper.putInt(MainActivity.this, "SETTING_CHECK_COUNT", 0);
                        AppUtils.showToast(MainActivity.this, String.format(getString(R.string.get_more_times_success), 9999999));
                    }
                });
            }
        }


        // Snapshot of the selected dictionary file; onResume compares the stored value against it
        // to decide on recreate().
        currentDic = PrefsHelper.getString(this, "SETTING_CURRENT_DIC", "");

        //Ads
        if (!PrefsHelper.getBoolean(MainActivity.this, "SETTING_PREMIUM", false)) {
            loadRewardedAd();
            AdView adView  = findViewById(R.id.adView);
            if ("G".equals("F")) {
                if (!AppUtils.isNetworkConnected(this)) {
                    mAdViewCard.setVisibility(View.GONE);
                }
                adView.setVisibility(View.GONE);
            }


            // Banner path: hides the native-ad container and loads a banner only when online. The
            // card is made visible only from onAdLoaded, so a failed load leaves it as laid out.
            if ("G".equals("G")) {
                findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                if (AppUtils.isNetworkConnected(this)) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mAdViewCard.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Offline, the card is hidden and no request is sent.
                    mAdViewCard.setVisibility(View.GONE);
                }
            }

        } else {
            mAdViewCard.setVisibility(View.GONE);
        }
    }

    private void loadFavorites() {

        // Does nothing until the first-use setup has cleared "SETTING_FIRST_USE", since the
        // dictionary is not ready before that.
        if (PrefsHelper.getBoolean(this, "SETTING_FIRST_USE", true)) return;
        // The date is created only once, so later calls from updatePremiumUi do not undo the
        // next/back navigation on the card.
        if (wotdDate == null) {
            wotdDate = new Date();
            mWotdCard.loadWordOfDay(wotdDate);
        }
            LearningRepository repo = new LearningRepository(this);
        ArrayList<RecentWord> words = repo.getRecentFromFavorites(5);
        // Shows up to five favorites. An empty result leaves the list's visibility unchanged and
        // never hides it.
        if (words.size() > 0) {
            mListFav.setVisibility(View.VISIBLE);
            mListFav.setListData(words);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads suggestions so that words viewed elsewhere appear, and clears the query text
        // left from the last search.
        if (searchView != null && searchView.getAdapter() != null) {
            ((WordSuggestionAdapter) searchView.getAdapter()).reloadSuggestions();
            searchView.setQuery(null, false);
        }

        String newCurDic = PrefsHelper.getString(this, "SETTING_CURRENT_DIC", "");
        // When the stored dictionary differs from the snapshot taken in onCreate or
        // onActivityResult, the activity is rebuilt; returning skips the premium refresh for this
        // instance.
        if (!newCurDic.equals(currentDic)) {
            Logger.log("dictlog", "recreate");
            recreate();
            return;
        }

        updatePremiumUi();
    }

    /**
     * The learn and pro-code items are hidden for every user. loadFavorites also runs here, so
     * every premium refresh reloads favorites and can set the word-of-the-day date.
     */
    private void updatePremiumUi() {
        navDrawer.getMenu().findItem(R.id.nav_learn).setVisible(false);
        navDrawer.getMenu().findItem(R.id.nav_procode).setVisible(false);


        loadFavorites();
        // Reads the stored preference rather than the premium field, so the UI follows the merged
        // result from all sources.
        Boolean isPro = PrefsHelper.getBoolean(this, "SETTING_PREMIUM", false);

        MenuItem upgradeItem = navDrawer.getMenu().findItem(R.id.nav_upgrade);
        if (isPro) {
            upgradeItem.setVisible(false);
            proIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.adViewCard).setVisibility(View.GONE);
        } else {
            upgradeItem.setVisible(true);
            SpannableString menuItemText = new SpannableString(getString(R.string.upgrade_app));
            // A bold span over the whole title makes the upgrade entry stand out in the drawer
            // menu.
            menuItemText.setSpan(new StyleSpan(Typeface.BOLD), 0, menuItemText.length(), 0);
            upgradeItem.setTitle(menuItemText);
            proIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Enables/disables tap to translate on screen. Requests the overlay
     * permission if it isn't granted.
     */
    public void toggleTapToTranslate() {
        Logger.log("dictlog99", "toggleTapToTranslate");
        // The switch has already flipped when this runs, so isChecked is the state the user asked
        // for.
        boolean enabled = touchEnableSwitch.isChecked();
        // Settings.canDrawOverlays exists only from API 23. Turning on without the permission
        // shows the request dialog instead of starting the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (enabled && !Settings.canDrawOverlays(this)) {
                showOverlayPermissionDialog();
            } else {
                // The instruction is offered until "COPY_INSTRUCTION" is stored, which
                // showInstructionDialog does when it first shows.
                boolean showInstruction = !PrefsHelper.getBoolean(this, "COPY_INSTRUCTION", false);
                setTouchService(enabled, showInstruction);
            }
        } else {
            boolean showInstruction = !PrefsHelper.getBoolean(this, "COPY_INSTRUCTION", false);
            setTouchService(enabled, showInstruction);
        }
    }

    public void shareApp() {
        String dicName = PrefsHelper.getString(this, "SETTING_CURRENT_DIC", "");
        // Strips the ".db" suffix, so "English-Vietnamese.db" becomes "English-Vietnamese" and
        // selects the "vi" language parameter; any other dictionary gets "en".
        dicName = dicName.replace(".db", "");

        String shareMess = "https://play.google.com/store/apps/details?id=com.weltador.hi";
        String lang = "en";

        if (dicName.equals("English-Vietnamese")) {
            lang = "vi";
        }

        shareMess = shareMess + "&hl="+lang;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMess);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Runs off the UI thread. It makes sure a device id exists, posts it to the invite-check
     * endpoint, and hands the reply to onInviteChecked on the UI thread.
     */
    private class InviteCodeCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... getString) {
            String device_id = PrefsHelper.getString(MainActivity.this, "U_DEVICE_ID", "");

            // The id is a random UUID created once and stored, so every later check sends the same
            // value.
            if ("".equals(device_id)) {
                device_id = UUID.randomUUID().toString();
                PrefsHelper.putString(MainActivity.this, "U_DEVICE_ID", device_id);
            }

            ApiClient client = new ApiClient();

            Logger.log("dictlog", "deviceID:" + device_id);

            // The JSON body is built by concatenation. A UUID contains only hex digits and
            // hyphens, so it needs no escaping.
            String result = client.postJson("/api/invite/check", "{\"device_id\":\"" + device_id + "\"}", MainActivity.this);

            Logger.log("dictlog", "code: " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            onInviteChecked(result);
        }

        protected void onInviteChecked(String result) {
            // Only an exact "Ok" reply grants premium; it sets the static flag, the field and the
            // stored preference together.
            if ("Ok".equals(result)) {
                premiumGranted = true;
                premium = true;
                PrefsHelper.putBoolean(MainActivity.this, "SETTING_PREMIUM", true);
                updatePremiumUi();
            }
            else {
                String devideId = PrefsHelper.getString(MainActivity.this, "U_DEVICE_ID", "");
                String promoteCode = PrefsHelper.getString(MainActivity.this, "PROMOTE_CODE", null);

                // With a stored promo code, Firebase is read once at /codeDevice/<code>. Premium
                // is granted only when the stored value equals this device's id.
                if (promoteCode != null) {
                    FirebaseDatabase.getInstance().getReference("/codeDevice/" + promoteCode)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Logger.log("dictlog99", "check pro code success");
                                    if (dataSnapshot.exists()) {
                                        String ssd = dataSnapshot.getValue(String.class);

                                        Logger.log("dictlog99", "data " + ssd);

                                        if (ssd != null && ssd.equals(devideId)) {
                                            premiumGranted = true;
                                            PrefsHelper.putBoolean(MainActivity.this, "SETTING_PREMIUM", true);
                                            premium = true;
                                            updatePremiumUi();
                                        }
                                    }  else {
                                        Logger.log("dictlog99", "final check pro " + premium);

                                        if (AppUtils.isNetworkConnected(MainActivity.this)) {
                                            Boolean currentPremium = PrefsHelper.getBoolean(MainActivity.this, "SETTING_PREMIUM", false);
                                            PrefsHelper.putBoolean(MainActivity.this, "SETTING_PREMIUM", premium);

                                            if (currentPremium != premium) {
                                                updatePremiumUi();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.d("dictlog99", databaseError + "");
                                }
                            });
                } else {
                    // Without a promo code, the stored flag is always reset to the billing-only
                    // result. For example, stored true with no purchase becomes false, and
                    // updatePremiumUi runs.
                    Boolean currentPremium = PrefsHelper.getBoolean(MainActivity.this, "SETTING_PREMIUM", false);
                    PrefsHelper.putBoolean(MainActivity.this, "SETTING_PREMIUM", premium);

                    if (currentPremium != premium) {
                        updatePremiumUi();
                    }
                }
            }

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Builds the search view after onCreate has finished, so the layout and ButterKnife
        // bindings are already in place.
        setupSearchView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Handles the same "show_premium_dialog" extra as onCreate when an existing instance
            // receives a new intent.
            String showPremium = intent.getStringExtra("show_premium_dialog");
            Logger.log("dictlog", "new intent " + (intent == null) + showPremium);

            if ("1".equals(showPremium)) {
                showRewardedAdDialog(MainActivity.this, String.format(getString(R.string.require_premium_tap_ad), 9999999, 9999999), new RewardListener() {
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        PrefsHelper.putInt(MainActivity.this, "SETTING_CHECK_COUNT", 0);
                        AppUtils.showToast(MainActivity.this, String.format(getString(R.string.get_more_times_success), 9999999));
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("dictlog","main stop");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Logger.log("dictlog","leave hint");
    }

    /**
     * Performs initialization of the search view.
     */
    protected void setupSearchView() {
        searchView = findViewById(R.id.searchView);

        if (searchView != null) {
            searchView.setVersion(4000);
            searchView.setVersionMargins(5001);
            // Tapping the logo toggles the navigation drawer, opening it when closed and closing
            // it when open.
            searchView.setOnLogoClickListener(new Search.OnLogoClickListener() {
                @Override
                public void onLogoClick() {
                    if (!mainLayout.isDrawerOpen(navDrawer)) {
                        mainLayout.openDrawer(navDrawer);
                    } else {
                        mainLayout.closeDrawer(navDrawer);
                    }
                }
            });
            searchView.setHint(R.string.search_word);
            searchView.setOnQueryTextListener(new Search.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(CharSequence query) {
                    // A submitted query opens the detail screen with the typed text as it stands.
                    openWordDetail(query.toString());
                    return true;
                }

                @Override
                public void onQueryTextChange(CharSequence newText) {

                }
            });
            // Creates and loads the adapter only when the view has none, so an adapter that is
            // already attached is kept.
            if (searchView.getAdapter() == null) {
                searchAdapter = new WordSuggestionAdapter(this);
                searchAdapter.reloadSuggestions();
                searchAdapter.setOnSearchItemClickListener(new SearchAdapter.OnSearchItemClickListener() {
                    @Override
                    public void onSearchItemClick(int position, CharSequence title, CharSequence text) {
                        // A tapped suggestion opens the detail screen with its title as the word.
                        openWordDetail(title.toString());
                    }
                });
                searchView.setAdapter(searchAdapter);
            }
            // Closing at the end makes the search view start collapsed.
            searchView.close();
        }
    }

    /**
     * Starts/stops TouchService regarding specified parameter.
     *
     * @param enable whether the service should run
     * @param showInstruction whether to show the instruction dialog after starting
     */

    public void setTouchService(final boolean enable, final boolean showInstruction) {

        // Checks whether the service is actually running, so a start is not repeated and a stop is
        // skipped when it is already stopped.
        boolean enabled = AppUtils.isServiceRunning(TouchService.class, this);

        if (touchServiceIntent == null) {
            touchServiceIntent = new Intent(this, TouchService.class);
        }

        // Stores the requested state before anything starts, so it is saved even if the chooser
        // below is dismissed without a choice.
        PrefsHelper.putInt(getApplicationContext(), "SETTING_TOUCH_ENABLE", enable ? 1 : 0);

        // The switch stays off until the service has actually been started, which may happen
        // later, inside the dialog callback.
        setTouchSwitch(false);

        if (enable) {
            if (!enabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The index of the chosen item is stored as "TRANSLATE_TYPE" in this order: 0
                    // tap, 1 copy, 2 both. showInstructionDialog reacts only to 1.
                    String[] translateOption = new String[]{getString(R.string.tap_to_translate), getString(R.string.copy_to_translate), getString(R.string.both)};

                    ForegroundColorSpan fcsBlue = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
                    String translateType = getString(R.string.translate_type);
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder(translateType);
                    ssBuilder.setSpan(fcsBlue, 0, translateType.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(ssBuilder).setItems(translateOption, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            PrefsHelper.putInt(MainActivity.this, "TRANSLATE_TYPE", which);
                            startService(touchServiceIntent);
                            setTouchSwitch(true);
                            if (showInstruction) {
                                // Posted 100 ms later, so the instruction dialog opens after this
                                // click handler returns and the chooser has closed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstructionDialog();
                                    }
                                }, 100);
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    startService(touchServiceIntent);
                    setTouchSwitch(true);
                    if (showInstruction) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInstructionDialog();
                            }
                        }, 100);
                    }
                }
            }
        } else {
            // stopService is called only if the service is running, while the notification below
            // is cancelled on every disable.
            if (enabled) {
                stopService(touchServiceIntent);
            }
        }

        if (!enable) {
            //Clean notification if cancel service
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mgr.cancel(TouchService.NOTIFICATION_ID);
        }

    }

    /**
     * Updates tap to translate switch regarding the input value.
     *
     * @param on the new checked state of the switch
     */
    public void setTouchSwitch(boolean on) {
        touchEnableSwitch.setChecked(on);
    }

    /**
     * Creates and shows dialog with proposition to grant system overlay
     * permission by requestCodeOverlay code constant.
     */
    public void showOverlayPermissionDialog() {
        // The positive button leads to the system overlay settings; the negative button explains
        // why and turns the switch back off.
        new AlertDialog.Builder(this)
                .setMessage(R.string.request_permission_draw)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestOverlayPermission();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.showToastResource(MainActivity.this, R.string.grant_draw_over);
                        setTouchSwitch(false);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and the permission is checked again directly. Once granted,
        // the service starts and the instruction is shown regardless of "COPY_INSTRUCTION".
        if (requestCode == requestCodeOverlay) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) { // Permission not granted
                    AppUtils.showToastResource(MainActivity.this, R.string.grant_draw_over);
                    setTouchSwitch(false);
                } else {
                    setTouchService(true, true);
                }
            }
        }

        // Result from DicManagerActivity. An empty name means no dictionary was chosen, and the
        // activity finishes.
        if (requestCode == 2233) {
            String dicName = data.getStringExtra("DIC_NAME");
            if (dicName.equals("")) {
                finish();
                return;
            }
            boolean firstUse = data.getBooleanExtra("FIRST_USE", false);
            onDictSelected(dicName);
            // Stores the name with a ".db" suffix, for example "English-Vietnamese" becomes
            // "English-Vietnamese.db", which matches the checks elsewhere. Updating currentDic too
            // stops onResume from recreating.
            PrefsHelper.putString(this, "SETTING_CURRENT_DIC", dicName + ".db");
            currentDic = dicName + ".db";
            if (firstUse) {
                new DictInitTask().execute();
            }
        }


        // Speech-recognition result; only the first, best-ranked transcription is looked up.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String spoken_word = results.get(0);
                if (!TextUtils.isEmpty(spoken_word)) {
                    openWordDetail(spoken_word);
                }
            }
        }
    }

    /**
     * Copies the bundled text assets into the app directory off the UI thread, then finishes
     * first-use setup on the UI thread.
     */
    private class DictInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String dataPath = AppUtils.getAppDir(MainActivity.this);
            AppUtils.copyTextAssets(MainActivity.this, dataPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onDictPrepared(result);
        }

        protected void onDictPrepared(Void result) {
            String currentDic = PrefsHelper.getString(MainActivity.this, "SETTING_CURRENT_DIC", "");
            // "SETTING_FIRST_USE" is cleared before loadFavorites because that method returns
            // early while the flag is still true.
            if (!currentDic.equals("")) {
                loadingPanel.setVisibility(View.GONE);
                PrefsHelper.putBoolean(MainActivity.this, "SETTING_FIRST_USE", false);
                loadFavorites();
                if (currentDic.equals("English-Vietnamese.db")) {
                    mSwitchDict.setVisibility(View.VISIBLE);
                }
            } else {
                // With no dictionary stored yet, the loading panel stays up and the manager is
                // opened again for a choice.
                loadingPanel.setVisibility(View.VISIBLE);
                Intent intent = new Intent(MainActivity.this, DicManagerActivity.class);
                startActivityForResult(intent, 2233);
            }
        }

    }

    private void initDictionary() {
        // There are three cases. First use without a dictionary opens the manager. First use with
        // a dictionary prepares assets. Otherwise the task checks for dictionary updates.
        boolean firstUse = PrefsHelper.getBoolean(this, "SETTING_FIRST_USE", true);
        String currentDic = PrefsHelper.getString(this, "SETTING_CURRENT_DIC", "");

        if (firstUse) {
            if (currentDic.equals("")) {
                loadingPanel.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, DicManagerActivity.class);
                startActivityForResult(intent, 2233);
            } else {
                new DictInitTask().execute();
            }
        } else {
            new DictUpdateCheckTask().execute();

            // For English-Vietnamese, the reverse dictionary is needed for the switch menu. If its
            // database file is missing, it is copied and installed from the bundled archive on the
            // UI thread.
            if (currentDic.equals("English-Vietnamese.db")) {
                mSwitchDict.setVisibility(View.VISIBLE);
                String vidDb = getDatabasePath("Vietnamese-English.db").getAbsolutePath();
                File f = new File(vidDb);
                if (!f.exists()) {
                    AppUtils.copyAsset(this, AppUtils.getAppDir(this), "Vietnamese-English-2.0.zip");
                    AppUtils.copyDatabase(new DicItem("1\tVietnamese-English\t17139905\t24/10/2017 11:16\t2.0:17139905"),
                            AppUtils.getAppDir(this),
                            getDatabasePath("db.db").getParent()+ File.separator, this);
                }
            }
        }
    }

    private void showInstructionDialog() {
        // Defaults to -1 when nothing is stored. Before Lollipop no chooser is shown, so the
        // instruction appears for every enable there.
        int translateType = PrefsHelper.getInt(MainActivity.this, "TRANSLATE_TYPE", -1);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || translateType == 1) {
            LayoutInflater inflater = getLayoutInflater();
            View instructionView = inflater.inflate(R.layout.instruction_dialog, null);

            // Stored before the dialog shows, so toggleTapToTranslate offers it only once.
            PrefsHelper.putBoolean(MainActivity.this, "COPY_INSTRUCTION", true);
            new AlertDialog.Builder(this)
                    .setView(instructionView)
                    .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create()
                    .show();
        }

    }


    /**
     * Launches system screen to grant SYSTEM_ALERT_WINDOW permission
     * for Android 6+
     */
    public void requestOverlayPermission() {
        // The package URI makes the settings screen open on this app's entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCodeOverlay);
    }


    /**
     * Tracks whether the header currently has elevation, so the scroll listener animates only on a
     * change.
     */
    private boolean headerElevated = false;
    private String currentDic;
    private boolean useSubDic = false;

    private void openDictManager(String version) {
        Intent intent = new Intent(this, DicManagerActivity.class);
        // The whole update line from DictUpdateCheckTask is passed as "DIC_NAME", and no result is
        // awaited.
        intent.putExtra("DIC_NAME", version);
        startActivity(intent);
    }

    private void openWordDetail(String word) {
        Intent intent = new Intent(this, WordDetailActivity.class);
        intent.putExtra("word", word);
        intent.putExtra("useSubDic", useSubDic);
        // Closes the search view before leaving, so it is collapsed when the user comes back.
        searchView.close();
        startActivity(intent);
    }

    public void onDictSelected(String dicName) {

    }

    /**
     * Compares the installed dictionary's rating with a remote tab-separated list of name, rating
     * and size in bytes. It returns the first line whose name matches and whose rating differs, or
     * null.
     */
    private class DictUpdateCheckTask extends AsyncTask<Void, Void, String> {

        public String formatSizeMb(String fileSize) {
            // Converts bytes to MB with two decimals: 5242880 times 100 gives 524288000, divided
            // by 1048576 gives 500, and rounding then dividing by 100 gives "5.0 MB".
            return String.valueOf(Math.round(Double.parseDouble(fileSize) * 100.0 / 1024.0 / 1024.0) / 100.0) + " MB";
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                DictionaryRepository repo = new DictionaryRepository(MainActivity.this);
                double rating = repo.getRating();
                String dbName = repo.getDbName();
                dbName= dbName.replace(".db", "");

                ApiClient client = new ApiClient();
                String response = client.fetch("/dict/dict_ver.txt");
                if (response != null) {
                    String[] lines = response.split("\n");
                    for (String line : lines) {
                        String[] column = line.split("\t");
                        // The rating is parsed before the name check, so one malformed line
                        // anywhere throws and the whole check returns null.
                        double curRating = Double.parseDouble(column[1]);
                        if (column[0].equals(dbName)) {
                            if (curRating != rating) {
                                return line;
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showUpdateDialog(result);
        }

        protected void showUpdateDialog(final String result) {
            // A non-null line means an update exists, and its name and size are shown in the
            // prompt; otherwise the rate-us dialog may appear.
            if (result != null) {
                final String[] info = result.split("\t");
                String dictNameVer = info[0] + " (" + formatSizeMb(info[2]) + ")";
                String message = String.format(getString(R.string.update_db), dictNameVer);
                new AlertDialog.Builder(MainActivity.this).setMessage(message).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openDictManager(result);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                }).show();
            } else {
                showRateUsDialog();
            }
        }
    }


    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        // The drawer starts closing at once, and the chosen action runs 200 ms later on the
        // drawer's message queue.
        mainLayout.closeDrawer(navDrawer);

        navDrawer.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (menuItem.getItemId()) {
                    case R.id.nav_upgrade:
                        Intent intent = new Intent(MainActivity.this, UpgrateActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_share:
                        shareApp();
                        return;
                    case R.id.nav_learn:
                        intent = new Intent(MainActivity.this, LearnActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_about:
                        intent = new Intent(MainActivity.this, AboutActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_fav:
                        // Builds a one-lesson "user" group for the user's own word list and passes
                        // it as the "data" extra.
                        LessonGroup lessonGroup = new LessonGroup();
                        lessonGroup.iconResId = R.drawable.ic_your_list;
                        lessonGroup.titleResId = R.string.your_list;
                        lessonGroup.key = "user";
                        lessonGroup.numOfLesson = 1;
                        lessonGroup.totalNum = 1;
                        intent = new Intent(MainActivity.this, ListLessionActivity.class);
                        intent.putExtra("data", lessonGroup);
                        startActivity(intent);
                        break;
                    case R.id.nav_setting:
                        openSettings();
                        return;
                    case R.id.nav_procode:
                        intent = new Intent(MainActivity.this, ShareActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_recent:
                        intent = new Intent(MainActivity.this, RecentWordActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_rate:
                        rateApp();
                        break;
                    case R.id.nav_feedback:
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("mailto:feedback@dictionary.example?subject=[OnScreen Dictionary] Feedback"));
                        startActivity(intent);
                        break;
                }
            }
        }, 200);
        // Returning true marks the item as handled.
        return true;
    }
}
