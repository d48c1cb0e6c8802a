/*
 * Wires a WordOfTheDayView to its inflated layout. The constructor assigns each annotated field
 * and attaches click listeners that call speak, next and back, and unbind reverses every step.
 * ButterKnife.bind creates this class, and it may be unbound at most once.
 */
package com.weltador.hi.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltador.hi.R;

public class WordOfTheDayView_ViewBinding implements Unbinder {
  private WordOfTheDayView target;

  /**
   * The three clickable views are kept so that unbind can detach their listeners after the
   * target's fields are cleared.
   */
  private View speakView;

  private View nextView;

  private View backView;

  public WordOfTheDayView_ViewBinding(final WordOfTheDayView target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a wrong view type throws, and the error names the
    // field from the description string.
    target.mDay = Utils.findRequiredViewAsType(source, R.id.wotd_day, "field 'mDay'", TextView.class);
    target.mWord = Utils.findRequiredViewAsType(source, R.id.wotd_word_name, "field 'mWord'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.wotd_word_type, "field 'mType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wotd_btn_speak, "field 'mSpeak' and method 'speak'");
    target.mSpeak = Utils.castView(view, R.id.wotd_btn_speak, "field 'mSpeak'", ImageView.class);
    speakView = view;
    // DebouncingOnClickListener ignores further taps until its re-enable has been posted, so a
    // quick double tap calls speak only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speak();
      }
    });
    target.mMean = Utils.findRequiredViewAsType(source, R.id.wotd_word_mean, "field 'mMean'", TextView.class);
    view = Utils.findRequiredView(source, R.id.wotd_next, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(view, R.id.wotd_next, "field 'mNext'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.wotd_back, "field 'mBack' and method 'back'");
    target.mBack = Utils.castView(view, R.id.wotd_back, "field 'mBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    WordOfTheDayView target = this.target;
    // Guards against a second unbind. target is cleared first, so this check trips on any repeat
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDay = null;
    target.mWord = null;
    target.mType = null;
    target.mSpeak = null;
    target.mMean = null;
    target.mNext = null;
    target.mBack = null;

    speakView.setOnClickListener(null);
    speakView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
