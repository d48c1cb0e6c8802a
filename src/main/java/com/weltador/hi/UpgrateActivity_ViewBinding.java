/*
 * Connects UpgrateActivity's button field and its four click handlers to views under a given root
 * view, and undoes that on unbind. Each required view is looked up by id and gets a listener that
 * forwards to upgrade, close, invite or share. Only the upgrade button is also cast and stored as
 * a field. The views are kept so that unbind can clear every listener, and a null target marks the
 * bindings as already cleared.
 */
package com.weltador.hi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UpgrateActivity_ViewBinding implements Unbinder {
  private UpgrateActivity target;

  private View upgradeView;

  private View closeView;

  private View inviteView;

  private View shareView;

  @UiThread
  public UpgrateActivity_ViewBinding(final UpgrateActivity target, View source) {
    this.target = target;

    View view;
    // A missing view makes the lookup throw, and the quoted description names the field and method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.btnUpgrade, "field 'btnUpgrade' and method 'upgrade'");
    target.btnUpgrade = Utils.castView(view, R.id.btnUpgrade, "field 'btnUpgrade'", Button.class);
    upgradeView = view;
    // The debouncing listener drops further clicks until the current one has been handled, which
    // guards the purchase launch against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInvite, "method 'invite'");
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.invite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'share'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgrateActivity target = this.target;
    // A second unbind finds target null and throws rather than clearing listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // btnUpgrade is the only field on the activity. The other three buttons are reached only
    // through the stored views, whose listeners are removed next.
    target.btnUpgrade = null;

    upgradeView.setOnClickListener(null);
    upgradeView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
