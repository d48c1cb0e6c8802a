/*
 * Common base for the quiz fragments. It holds the target entry and the cards each quiz creates,
 * speaks the target on demand, and clears every card's image when destroyed.
 */
package com.weltador.hi.settings.learn.wordgame;

import android.support.v4.app.Fragment;

import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.Speaker;
import com.weltador.hi.widgets.TouchFeedbackCard;

import java.util.ArrayList;
import java.util.List;

public abstract class WordGameFragment extends Fragment {
    public WordEntry word;
    public List<TouchFeedbackCard> cards = new ArrayList<>();

    public void speakWord() {
        // Does nothing until a subclass has set the target.
        if (word == null) return;
        Speaker.getInstance(getContext()).speak(word.getBaseWord());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear memory
        for (TouchFeedbackCard card : cards) {
            card.clearImage();
        }
    }
}
