// Stand-in for Mobile Vision's TextBlock: a paragraph-like block of lines, joined by newlines.
package com.google.android.gms.vision.text;

import java.util.List;

public class TextBlock extends TextGroup {
    TextBlock(List<Line> lines) {
        super(lines, "\n");
    }
}
