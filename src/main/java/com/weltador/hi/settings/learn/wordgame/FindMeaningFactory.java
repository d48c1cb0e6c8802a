/*
 * Creates the meaning quiz fragment from the newline-separated entry list.
 */
package com.weltador.hi.settings.learn.wordgame;

public class FindMeaningFactory extends FragmentFactory {
    @Override
    public WordGameFragment create(String listWord) {
        return FindMeaningFragment.newInstance(listWord);
    }
}
