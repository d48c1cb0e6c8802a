/*
 * Quiz screen that shows the target entry on a fixed, non-clickable card and asks the player to
 * pick the option card with the same name from the shuffled entries below it. onCreate decodes the
 * newline-separated JSON entries and remembers the first one as the target before shuffling.
 * onCreateView lays out the options two per row and wires each option's select listener. The first
 * correct pick speaks the word and then tells the host whether it came without any wrong pick. The
 * host must implement OnCompleteFragmentListener.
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

import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.widgets.TouchFeedbackCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindWordFragment extends WordGameFragment {
    private TouchFeedbackCard inputCard;
    private GridLayout grid;
    private List<WordEntry> words;
    private FragmentFactory.OnCompleteFragmentListener listener;

    // 1 until a wrong card is picked, then 0
    private int answerState = 1;
    /**
     * Cleared on the first correct pick, so later taps are ignored and the host hears about this
     * question at most once.
     */
    private boolean answerable = true;

    public static FindWordFragment newInstance(String listWord) {
        FindWordFragment fragment = new FindWordFragment();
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
            // Each line is one WordEntry in JSON. Line one is taken as the target before the list
            // is shuffled.
            String[] strs = listWord.split("\n");

            this.words = new ArrayList<WordEntry>();
            for (String str : strs) {
                words.add(gson.fromJson(str, WordEntry.class));
            }
            this.word = words.get(0);
            Collections.shuffle(words);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws immediately.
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
        // A tap after detach then finds no listener and skips the callback.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find_word, container, false);

        inputCard = view.findViewById(R.id.input_word);
        // The target card is tracked too, so WordGameFragment.onDestroy clears its image along
        // with the options.
        cards.add(inputCard);

        grid = view.findViewById(R.id.grid);
        // Made non-clickable and given no select listener, so this card only displays the target.
        inputCard.setType(3);
        inputCard.setClickable(false);
        inputCard.bindCard(word, true);

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        int rowIdx = 0, colIdx = 0;
        for (int index = 0; index < words.size(); index++) {
            // The first two options fill row 0 and the rest go to row 1, restarting at column 0,
            // so four entries form a 2x2 grid.
            if (index == 2) {
                rowIdx = 1;
                colIdx = 0;
            }

            WordEntry eachWord = words.get(index);
            // Only the value marks the correct option here, because every option gets type 1.
            // Options match the target by name, not by base word.
            final boolean isCorrectWord = eachWord.getName().equals(word.getName());
            final TouchFeedbackCard card = new TouchFeedbackCard(getContext(), true, 0);
            cards.add(card);
            card.setValue(isCorrectWord? 1 : 0);
            card.setType(1);
            card.bindCard(eachWord, false);

            int cardSize = screenWidth / 2;

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            // Options are half the screen wide but a fixed 80 dp tall, e.g. 540 px wide on a 1080
            // px display.
            param.height = AppUtils.dpToPx(80, getResources());
            param.width = cardSize;
            param.setGravity(Gravity.CENTER);
            param.columnSpec = GridLayout.spec(colIdx);
            param.rowSpec = GridLayout.spec(rowIdx);
            card.setLayoutParams(param);

            card.setSelectListener(new TouchFeedbackCard.SelectListener() {
                @Override
                public void onSelect(int state) {
                    if (!answerable) return;

                    // State 1 counts as correct. Any earlier wrong pick has already set
                    // answerState to 0, so the host receives 1 only for a right first tap.
                    if (state == 1) {
                        answerable = false;
                        // The word is spoken before onComplete is called on the host.
                        speakWord();
                        if (listener != null)
                            listener.onComplete(answerState);
                    } else {
                        // A wrong pick keeps the question open and only loses the first-try
                        // result.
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
