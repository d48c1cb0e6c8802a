/*
 * Holds a word with a Rect built from left, top, right and bottom edges.
 */
package com.weltador.hi.model;

import android.graphics.Rect;

public class WordRegion {
    public String word;
    public Rect bounds;

    public WordRegion(String word, int l, int t, int r, int b) {
        this.word = word;
        bounds = new Rect(l, t, r, b);
    }
}
