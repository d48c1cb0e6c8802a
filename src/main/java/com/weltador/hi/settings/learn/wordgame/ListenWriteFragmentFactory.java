/*
 * Creates the listen-and-write game fragment, passing the data string through unchanged.
 */
package com.weltador.hi.settings.learn.wordgame;

public class ListenWriteFragmentFactory extends FragmentFactory {
    @Override
    public WordGameFragment create(String data) {
        return ListenWriteFragment.newInstance(data);
    }
}
