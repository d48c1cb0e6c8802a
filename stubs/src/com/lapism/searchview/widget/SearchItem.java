// Stand-in for lapism SearchView 2.x's SearchItem: one suggestion row (icon and title).
package com.lapism.searchview.widget;

import android.content.Context;

/**
 * Unlike the library's item, no subtitle is kept.
 */
public class SearchItem {
    private CharSequence title;
    int icon1Resource;

    public SearchItem(Context context) {
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setIcon1Resource(int icon1Resource) {
        this.icon1Resource = icon1Resource;
    }
}
