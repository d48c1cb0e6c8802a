// Stand-in for Mobile Vision's Text: a recognized piece of text (block, line or word), its box
// in the frame's pixels and the smaller pieces it is made of.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {
    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
