/*
 * Connects DisplayFragment to its inflated layout: the constructor finds each required view,
 * stores it in the fragment's fields, and attaches debounced click listeners that call the
 * fragment's four click methods. The clickable views are kept here so unbind can detach their
 * listeners after clearing the fragment's fields. unbind may run once; a second call throws
 * because target is already null.
 */
package com.weltador.hi.settings.display;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltador.hi.R;

public class DisplayFragment_ViewBinding implements Unbinder {
  private DisplayFragment target;

  private View dragTranslateView;

  private View listDictView;

  private View floatButtonSettingView;

  private View setTimeView;

  /**
   * Each required lookup throws if the id is missing or of another type, so the layout must
   * contain every one of these views.
   */
  public DisplayFragment_ViewBinding(final DisplayFragment target, View source) {
    this.target = target;

    View view;
    target.mFbPanel = Utils.findRequiredViewAsType(source, R.id.fb_panel, "field 'mFbPanel'", LinearLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ScrollView.class);
    target.mSwitchAlarm = Utils.findRequiredViewAsType(source, R.id.switch_alarm, "field 'mSwitchAlarm'", Switch.class);
    target.mSwitchShowPopup = Utils.findRequiredViewAsType(source, R.id.switch_show_popup, "field 'mSwitchShowPopup'", Switch.class);
    target.mTimeValue = Utils.findRequiredViewAsType(source, R.id.time_value, "field 'mTimeValue'", TextView.class);
    // This view is both a field and a click target, so it is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.btnDragTranslate, "field 'btnDragTranslate' and method 'showDragTranslateAlert'");
    target.btnDragTranslate = Utils.castView(view, R.id.btnDragTranslate, "field 'btnDragTranslate'", LinearLayout.class);
    dragTranslateView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a double tap opens a single dialog or activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDragTranslateAlert();
      }
    });
    target.mSwitchDrag = Utils.findRequiredViewAsType(source, R.id.switch_drag, "field 'mSwitchDrag'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btnListDict, "method 'openDictionaries'");
    listDictView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDictionaries();
      }
    });
    view = Utils.findRequiredView(source, R.id.float_button_setting, "method 'showFbPanel'");
    floatButtonSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFbPanel();
      }
    });
    view = Utils.findRequiredView(source, R.id.set_time, "method 'openTimeDialog'");
    setTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTimeDialog();
      }
    });
  }

  @Override
  public void unbind() {
    DisplayFragment target = this.target;
    // A null target is the sign that unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFbPanel = null;
    target.mRootView = null;
    target.mSwitchAlarm = null;
    target.mSwitchShowPopup = null;
    target.mTimeValue = null;
    target.btnDragTranslate = null;
    target.mSwitchDrag = null;

    // Clearing the listeners stops the views from holding the fragment through their handlers.
    dragTranslateView.setOnClickListener(null);
    dragTranslateView = null;
    listDictView.setOnClickListener(null);
    listDictView = null;
    floatButtonSettingView.setOnClickListener(null);
    floatButtonSettingView = null;
    setTimeView.setOnClickListener(null);
    setTimeView = null;
  }
}
