/*
 * Base factory that returns null, plus the listener that quiz hosts implement for results.
 */
package com.weltador.hi.settings.learn.wordgame;

public class FragmentFactory {
    public WordGameFragment create(String listWord) {
        return null;
    }

    public interface OnCompleteFragmentListener {
        void onComplete(int state);
    }
}
