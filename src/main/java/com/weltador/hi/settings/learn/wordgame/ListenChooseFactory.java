/*
 * Creates the listening quiz fragment from the newline-separated entry list.
 */
package com.weltador.hi.settings.learn.wordgame;

public class ListenChooseFactory extends FragmentFactory {
    @Override
    public WordGameFragment create(String listWord) {
        return ListenChooseFragment.newInstance(listWord);
    }
}
