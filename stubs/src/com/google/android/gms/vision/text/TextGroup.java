// Part of the Mobile Vision stand-in: what Line and TextBlock share, a text made of parts
// joined by a separator, boxed by the union of the parts' boxes.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

abstract class TextGroup implements Text {
    private final List<? extends Text> parts;
    private final String separator;

    TextGroup(List<? extends Text> parts, String separator) {
        this.parts = parts;
        this.separator = separator;
    }

    @Override
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Text part : parts) {
            if (value.length() > 0) value.append(separator);
            value.append(part.getValue());
        }
        return value.toString();
    }

    @Override
    public Rect getBoundingBox() {
        Rect box = new Rect();
        for (Text part : parts) box.union(part.getBoundingBox());
        return box;
    }

    @Override
    public List<? extends Text> getComponents() {
        return parts;
    }
}
