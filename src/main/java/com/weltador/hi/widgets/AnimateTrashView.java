/*
 * A frame layout showing a trash target made of a background image, an icon-and-text group and a
 * separate lid image, all from an inflated layout. animateIn and animateOut pop the target in and
 * out over 300 ms and switch its visibility. tintRed and tintBlack recolour only the background.
 * openLid and closeLid tilt the lid by 15 degrees, linked through the lidOpened flag so that
 * closeLid animates only after an openLid. Pivots come from measured sizes, so the animations
 * expect the view to have been laid out at least once.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.weltador.hi.R;
import com.weltador.hi.util.AppUtils;

public class AnimateTrashView extends FrameLayout {
    private ImageView bgImage;
    private LinearLayout iconAndText;
    private ImageView trashTop;
    /**
     * Set by openLid and cleared by closeLid; it stops a closeLid with no earlier open from
     * swinging the lid backwards.
     */
    private boolean lidOpened = false;

    public AnimateTrashView(Context context) {
        super(context);
        initViews();
    }

    public AnimateTrashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnimateTrashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the three children below are looked up under this
        // frame.
        View view = inflate(getContext(), R.layout.animate_trash_layout, this);
        bgImage = view.findViewById(R.id.bg);
        trashTop = view.findViewById(R.id.trash_top);
        iconAndText = view.findViewById(R.id.icon_and_text);
    }

    public void tintRed(){
        bgImage.setColorFilter(Color.RED);
    }

    public void tintBlack(){
        bgImage.setColorFilter(Color.BLACK);
    }

    /**
     * Returns 70 dp converted to pixels through AppUtils, a size callers can use for the target.
     */
    public int getDefSize() {
        return AppUtils.dpToPx(70, getResources());
    }

    public void animateIn() {
        // Made visible first so the scale and fade can be seen; the end listener in animateOut is
        // what hides it again.
        setVisibility(VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        // Centres the pivots so both pieces grow from their middle; before a measure pass the
        // sizes are 0 and the pivot falls on the top-left corner.
        ViewHelper.setPivotX(bgImage, bgImage.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(bgImage, bgImage.getMeasuredHeight() / 2.0f);
        ViewHelper.setPivotX(iconAndText, iconAndText.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(iconAndText, iconAndText.getMeasuredHeight() / 2.0f);
        // The background fades from 0 to 0.5 alpha and grows from half size while the icon and
        // text grow from nothing, all in one 300 ms run.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(bgImage, "alpha", 0, 0.5f),
                ObjectAnimator.ofFloat(iconAndText, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(iconAndText, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(bgImage, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(bgImage, "scaleY", 0.5f, 1));
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    public void animateOut() {

        AnimatorSet animatorSet = new AnimatorSet();
        ViewHelper.setPivotX(bgImage, bgImage.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(bgImage, bgImage.getMeasuredHeight() / 2.0f);
        ViewHelper.setPivotX(iconAndText, iconAndText.getMeasuredWidth() / 2.0f);
        ViewHelper.setPivotY(iconAndText, iconAndText.getMeasuredHeight() / 2.0f);
        // Exact reverse of animateIn: alpha 0.5 to 0, icon scale 1 to 0, background back to half
        // size.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(bgImage, "alpha", 0.5f, 0),
                ObjectAnimator.ofFloat(iconAndText, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(iconAndText, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(bgImage, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(bgImage, "scaleY", 1, 0.5f));
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding waits for the end so the shrink plays out; GONE also removes the view
                // from layout.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void openLid() {
        AnimatorSet animatorSet = new AnimatorSet();
        // rotate the lid around its bottom-right corner
        ViewHelper.setPivotX(trashTop, trashTop.getMeasuredWidth());
        ViewHelper.setPivotY(trashTop, trashTop.getMeasuredHeight());
        // Swings the lid from 0 to 15 degrees in 100 ms; the start is always 0, whatever the lid's
        // current angle.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(trashTop, "rotation", 0, 15f)
        );
        animatorSet.setDuration(100);
        animatorSet.start();
        // Recorded right after starting, not at animation end, so an immediate closeLid still
        // reverses the tilt.
        lidOpened = true;
    }

    /**
     * Does nothing unless openLid has run since the last close. Otherwise it rotates the lid from
     * 15 back to 0 over 100 ms.
     */
    public void closeLid() {
        if (lidOpened) {
            lidOpened = false;
            AnimatorSet animatorSet = new AnimatorSet();
            ViewHelper.setPivotX(trashTop, trashTop.getMeasuredWidth());
            ViewHelper.setPivotY(trashTop, trashTop.getMeasuredHeight());
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(trashTop, "rotation", 15, 0f)
            );
            animatorSet.setDuration(100);
            animatorSet.start();
        }
    }
}
