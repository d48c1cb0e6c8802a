/*
 * Creates the word-picking quiz fragment from the newline-separated entry list.
 */
package com.weltador.hi.settings.learn.wordgame;

public class FindWordFactory extends FragmentFactory {
    @Override
    public WordGameFragment create(String listWord) {
        return FindWordFragment.newInstance(listWord);
    }
}
