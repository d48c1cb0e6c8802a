// Stand-in for Mobile Vision's Line: the words of one text line, joined by spaces.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class Line implements Text {
    private final List<Element> elements;

    Line(List<Element> elements) {
        this.elements = elements;
    }

    @Override
    public String getValue() {
        return TextRecognizer.join(elements, " ");
    }

    @Override
    public Rect getBoundingBox() {
        return TextRecognizer.union(elements);
    }

    @Override
    public List<? extends Text> getComponents() {
        return elements;
    }
}
