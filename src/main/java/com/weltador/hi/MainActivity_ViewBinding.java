/*
 * Connects MainActivity's view fields to its inflated layout. The constructor looks up each
 * required view by ID in the given root, checks its class and assigns it to the matching activity
 * field. It also attaches a click listener to the dictionary switch that calls showSwitchDictMenu
 * with the clicked view. unbind reverses this exactly once: it nulls every assigned field, removes
 * that listener and drops the stored view.
 */
package com.weltador.hi;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;

import com.weltador.hi.widgets.LearnCardView;
import com.weltador.hi.widgets.ListWordCardView;
import com.weltador.hi.widgets.WordOfTheDayView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View switchDictView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws at bind time if the ID is missing from the layout or the view
    // has a different class. A layout change therefore fails here rather than showing up later as
    // a null field.
    target.loadingPanel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.loading_panel, "field 'loadingPanel'", RelativeLayout.class);
    target.touchEnableSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.touchEnableSwitch, "field 'touchEnableSwitch'", Switch.class);
    target.mainLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mainLayout'", DrawerLayout.class);
    target.navDrawer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navDrawer'", NavigationView.class);
    target.mListFav = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listFav, "field 'mListFav'", ListWordCardView.class);
    target.scrollView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.mHeader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", LinearLayout.class);
    target.mWotdCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.wotdView, "field 'mWotdCard'", WordOfTheDayView.class);
    target.mCurDictName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.curDictName, "field 'mCurDictName'", TextView.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.switchDict, "field 'mSwitchDict' and method 'showSwitchDictMenu'");
    target.mSwitchDict = butterknife.internal.Utils.castView(view, R.id.switchDict, "field 'mSwitchDict'", LinearLayout.class);
    // This is the only view that gets a listener, so it is the only view the binding must remember
    // for unbind.
    switchDictView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSwitchDictMenu(v);
      }
    });
    target.mLearnCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.learnCard, "field 'mLearnCard'", LearnCardView.class);
    target.mAdViewCard = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.adViewCard, "field 'mAdViewCard'", CardView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingPanel = null;
    target.touchEnableSwitch = null;
    target.mainLayout = null;
    target.navDrawer = null;
    target.mListFav = null;
    target.scrollView = null;
    target.mHeader = null;
    target.mWotdCard = null;
    target.mCurDictName = null;
    target.mSwitchDict = null;
    target.mLearnCard = null;
    target.mAdViewCard = null;

    // Removing the listener drops the anonymous listener's hold on the activity through target.
    switchDictView.setOnClickListener(null);
    switchDictView = null;
  }
}
