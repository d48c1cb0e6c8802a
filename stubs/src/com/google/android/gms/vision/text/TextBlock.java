// Stand-in for Mobile Vision's TextBlock: a paragraph-like block of lines, joined by newlines.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public class TextBlock implements Text {
    private final List<Line> lines;

    TextBlock(List<Line> lines) {
        this.lines = lines;
    }

    @Override
    public String getValue() {
        return TextRecognizer.join(lines, "\n");
    }

    @Override
    public Rect getBoundingBox() {
        return TextRecognizer.union(lines);
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}
