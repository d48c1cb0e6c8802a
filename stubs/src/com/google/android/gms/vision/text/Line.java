// Stand-in for Mobile Vision's Line: the words of one text line, joined by spaces.
package com.google.android.gms.vision.text;

import java.util.List;

public class Line extends TextGroup {
    Line(List<Element> elements) {
        super(elements, " ");
    }
}
