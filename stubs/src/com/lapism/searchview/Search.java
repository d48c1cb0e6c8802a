// Stand-in for lapism SearchView 2.x's Search: the search bar's listener interfaces.
package com.lapism.searchview;

public final class Search {
    private Search() {
    }

    public interface OnLogoClickListener {
        void onLogoClick();
    }

    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(CharSequence query);

        void onQueryTextChange(CharSequence newText);
    }
}
