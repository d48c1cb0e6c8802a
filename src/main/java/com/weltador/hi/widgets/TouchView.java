/*
 * Floating touch indicator made of an icon and a message bubble, animated with NineOldAndroids
 * property animators. setLoading(true) pulses the icon by 10% once per second, and each pulse
 * starts the next until loading is set to false. setMessage grows the bubble from its left edge
 * and keeps the whole view fully opaque while it shows, because setAlpha is ignored while
 * messageVisible is true. hideMessage, also triggered by tapping the bubble, shrinks it and lets
 * setAlpha work again, while hideIcon and showIcon scale the icon and toggle the visibility of the
 * whole view.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.weltador.hi.R;
import com.weltador.hi.util.AppUtils;

public class TouchView extends RelativeLayout {
    private TextView messageView;
    private ImageView icon;
    private boolean loading = false;
    /**
     * True from showMessage until hideMessage starts; setAlpha is blocked while it holds.
     */
    private boolean messageVisible = false;

    public TouchView(Context context) {
        super(context);

        initView();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        View view = inflate(this.getContext(), R.layout.touch_view, this);
        icon = view.findViewById(R.id.touch_icon);

        messageView = view.findViewById(R.id.message);
        // Starts transparent so the first show fades it in.
        messageView.setAlpha(0);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMessage();
            }
        });
    }

    @Override
    public void setAlpha(float alpha) {
        // Ignored while a message shows, so a caller fading the view cannot hide an open message.
        if (!messageVisible) {
            super.setAlpha(alpha);
        }
    }

    public void setLoading(boolean load) {
        loading = load;
        if (load) {
            AnimatorSet set = new AnimatorSet();
            // Pivots at the centre so the pulse grows evenly; before the icon is measured they are
            // 0, and scaling is about its top-left corner.
            ViewHelper.setPivotX(icon, icon.getMeasuredWidth() / 2.0f);
            ViewHelper.setPivotY(icon, icon.getMeasuredHeight() / 2.0f);

            set.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 1, 1.1f, 1),
                    ObjectAnimator.ofFloat(icon, "scaleY", 1, 1.1f, 1));
            set.setDuration(1000);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Repeat the pulse while still loading
                    if (loading) {
                        // The set has no repeat count, so the pulse loops by restarting itself;
                        // after setLoading(false) the running pulse finishes and no new one
                        // starts.
                        TouchView.this.setLoading(loading);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            set.start();
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Must come before showMessage, because once messageVisible is true the alpha change would
        // be dropped.
        TouchView.this.setAlpha(1);
        showMessage();
    }

    private void showMessage() {
        messageView.setVisibility(VISIBLE);

        AnimatorSet set = new AnimatorSet();
        // Pivot at the left edge and vertical centre, so the bubble grows sideways from its left
        // side.
        ViewHelper.setPivotX(messageView, 0);
        ViewHelper.setPivotY(messageView, messageView.getMeasuredHeight() / 2.0f);

        set.playTogether(ObjectAnimator.ofFloat(messageView, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(messageView, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(messageView, "alpha", 0, 1));
        set.setDuration(300);
        set.start();

        messageVisible = true;
    }

    public void hideMessage() {
        // Returns early when the message is not shown, such as a second tap while it is already
        // gone.
        if (messageView.getVisibility() != VISIBLE) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        ViewHelper.setPivotX(messageView, 0);
        ViewHelper.setPivotY(messageView, messageView.getMeasuredHeight() / 2.0f);

        set.playTogether(ObjectAnimator.ofFloat(messageView, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(messageView, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(messageView, "alpha", 1, 0));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A message set while this ran stays shown.
                if (!messageVisible) messageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setDuration(300);
        set.start();

        // Cleared before the animation ends, so setAlpha works again at once and a setMessage
        // during the fade keeps the bubble visible.
        messageVisible = false;
    }

    public void setSize(int size) {
        // Size in dp converted to px and applied to both width and height, so the icon stays
        // square.
        int dimen = AppUtils.dpToPx(size, getResources());
        icon.getLayoutParams().height = dimen;
        icon.getLayoutParams().width = dimen;
        icon.requestLayout();
    }

    public void setTransparent(int alpha) {
        // Takes a percentage: 40 gives alpha 0.4. Only the icon changes, not the message.
        icon.setAlpha(alpha / 100f);
    }

    public void hideIcon() {
        AnimatorSet set = new AnimatorSet();
        ViewHelper.setPivotX(icon, icon.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(icon, icon.getMeasuredHeight() / 2.0f);

        set.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(icon, "scaleY", 1, 0));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the whole view, message included, once the icon has shrunk to 0.
                TouchView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setDuration(300);
        set.start();
    }

    public void showIcon() {
        // Made visible first so the grow animation is seen from scale 0.
        TouchView.this.setVisibility(VISIBLE);

        AnimatorSet set = new AnimatorSet();
        ViewHelper.setPivotX(icon, icon.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(icon, icon.getMeasuredHeight() / 2.0f);

        set.playTogether(ObjectAnimator.ofFloat(icon, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(icon, "scaleY", 0, 1));
        set.setDuration(300);
        set.start();
    }

}
