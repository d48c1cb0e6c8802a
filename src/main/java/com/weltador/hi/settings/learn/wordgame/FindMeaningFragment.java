/*
 * Quiz screen that shows the target word's base form and asks the player to tap the matching card
 * among shuffled entries, laid out two per row as squares half the screen wide. onCreate decodes
 * the entries and picks the target, and onCreateView builds the cards and wires each card's select
 * listener. The first correct pick reports the result once to the hosting activity through
 * OnCompleteFragmentListener and then speaks the word. The host must implement that listener.
 */
package com.weltador.hi.settings.learn.wordgame;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.widgets.TouchFeedbackCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindMeaningFragment  extends WordGameFragment {
    private List<WordEntry> words;
    private TextView wordView;
    private GridLayout grid;
    private FragmentFactory.OnCompleteFragmentListener listener;

    // 1 until a wrong card is picked, then 0
    private int answerState = 1;
    /**
     * Cleared on the first correct pick, so any later tap, right or wrong, is ignored and
     * onComplete fires at most once per view.
     */
    private boolean answerable = true;

    /**
     * The only argument is the newline-separated JSON entry list, and its first line must be the
     * target word.
     */
    public static FindMeaningFragment newInstance(String listWord) {
        FindMeaningFragment fragment = new FindMeaningFragment();
        Bundle args = new Bundle();
        args.putString("param1", listWord);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String listWord = getArguments().getString("param1");

            com.google.gson.Gson gson = new com.google.gson.Gson();
            // Each line holds one WordEntry in JSON. The target is read before the shuffle, so it
            // is always the first line, while its card can land in any cell.
            String[] strs = listWord.split("\n");

            words = new ArrayList<>();
            for (String str : strs) {
                words.add(gson.fromJson(str, WordEntry.class));
            }
            word = words.get(0);
            Collections.shuffle(words);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement the listener, otherwise attaching throws.
        if (context instanceof FragmentFactory.OnCompleteFragmentListener) {
            listener = (FragmentFactory.OnCompleteFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCompleteFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener gone, a tap that arrives after detach skips the callback because of
        // the null check in the select listener.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_mean, container, false);

        wordView = view.findViewById(R.id.word);
        grid = view.findViewById(R.id.grid);
        wordView.setText(word.getBaseWord());

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        int rowIdx = 0, colIdx = 0;
        for (int index = 0; index < words.size(); index++) {
            // Entries 0 and 1 fill row 0. From entry 2 on, everything goes to row 1 with the
            // column counting again from 0, so four entries make a 2x2 grid and a fifth would sit
            // in row 1, column 2.
            if (index == 2) {
                rowIdx = 1;
                colIdx = 0;
            }

            final WordEntry eachWord = words.get(index);
            // Cards are compared with the target by name, so value 1 and type 2 go only to the
            // card or cards that share its name.
            boolean isCorrectWord = eachWord.getName().equals(word.getName());
            // Square cards half the screen wide, e.g. 540 px on a 1080 px wide display, so two
            // columns span the screen.
            int cardSize = screenWidth / 2;

            final TouchFeedbackCard card = new TouchFeedbackCard(getContext(), true, 0);
            // Tracked in the base class list so WordGameFragment.onDestroy can clear each card's
            // image.
            cards.add(card);
            card.setValue(isCorrectWord? 1 : 0);
            card.setType(isCorrectWord? 2 : 1);
            card.bindCard(eachWord, true);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.height = cardSize;
            param.width = cardSize;
            param.setGravity(Gravity.CENTER);
            param.columnSpec = GridLayout.spec(colIdx);
            param.rowSpec = GridLayout.spec(rowIdx);
            card.setLayoutParams(param);

            card.setSelectListener(new TouchFeedbackCard.SelectListener() {
                @Override
                public void onSelect(int state) {
                    if (!answerable) return;

                    // State 1 is treated as the correct pick. A wrong pick only drops answerState
                    // to 0 and leaves the question open, so tapping wrong then right reports 0,
                    // while a right first tap reports 1.
                    if (state == 1) {
                        answerable = false;
                        if (listener != null)
                            listener.onComplete(answerState);
                        speakWord();
                    } else {
                        answerState = 0;
                    }
                }
            });
            grid.addView(card);
            colIdx++;
        }

        return view;
    }
}
