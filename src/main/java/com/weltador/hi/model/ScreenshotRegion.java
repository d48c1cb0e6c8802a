/*
 * Holds a Bitmap paired with a Rect bounds; the constructor stores both references as given.
 */
package com.weltador.hi.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ScreenshotRegion {
    public Bitmap image;
    public Rect bounds;

    public ScreenshotRegion(Bitmap image, Rect bounds) {
        this.image = image;
        this.bounds = bounds;
    }
}
