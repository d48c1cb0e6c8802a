/*
 * Wires AboutActivity's views. The constructor finds the back image and the version text inside
 * the given root view and stores them in the activity's fields. It also routes clicks on the back
 * image to back(). unbind clears those fields and the listener, and works only once.
 */
package com.weltador.hi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View btnBackView;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'back'");
    target.btnBack = butterknife.internal.Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    // The view is kept here so unbind can still detach its click listener after the activity's
    // field has been nulled.
    btnBackView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.mVersion = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // The target field doubles as the bound flag, and null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.mVersion = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
