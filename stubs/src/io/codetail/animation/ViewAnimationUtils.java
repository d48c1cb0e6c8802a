// Stand-in for io.codetail CircularReveal's ViewAnimationUtils: hands on to the framework's
// android.view.ViewAnimationUtils (API 21+), which this host has.
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public final class ViewAnimationUtils {
    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // Unlike the library, this fails below API 21.
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
