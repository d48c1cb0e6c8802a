/*
 * Connects ShareActivity's annotated fields and click handlers to views found under a given root
 * view, and disconnects them again. The constructor looks up each required view by id, casts it
 * where the field has a concrete type, and installs listeners that forward taps to sendCode and
 * share. The clicked views are kept in fields so that unbind can remove their listeners. unbind
 * clears the activity's fields and may run only once.
 */
package com.weltador.hi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  private View sendCodeView;

  private View shareView;

  @UiThread
  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    target.mShareInst = Utils.findRequiredViewAsType(source, R.id.shareInst, "field 'mShareInst'", TextView.class);
    target.mCode = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'mCode'", EditText.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mLoading'", ProgressBar.class);
    // The send-code button is both a field and a click target, so it is looked up once, cast for
    // the field, and kept in sendCodeView for unbinding.
    view = Utils.findRequiredView(source, R.id.btnSendCode, "field 'btnSendCode' and method 'sendCode'");
    target.btnSendCode = Utils.castView(view, R.id.btnSendCode, "field 'btnSendCode'", Button.class);
    sendCodeView = view;
    // DebouncingOnClickListener ignores further clicks on bound views until the current click has
    // been handled, which blocks rapid double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendCode();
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
    ShareActivity target = this.target;
    // target doubles as the bound flag: a second call finds it null and throws instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mShareInst = null;
    target.mCode = null;
    target.mLoading = null;
    target.btnSendCode = null;

    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
