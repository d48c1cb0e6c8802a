/*
 * Listening quiz: the target word is only heard, through a speak button that can be pressed any
 * number of times, and the player taps the matching card among the shuffled entries. onCreate
 * decodes the newline-separated JSON entries and remembers the first as the target before
 * shuffling. onCreateView wires the button and lays out the cards two per row, each with a select
 * listener. The first correct pick reports to the host whether it came without any wrong pick.
 * Unlike the speak button, that pick speaks nothing. The host must implement
 * OnCompleteFragmentListener.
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
import android.widget.ImageView;

import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.widgets.TouchFeedbackCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenChooseFragment extends WordGameFragment {
    private List<WordEntry> words;
    private ImageView speakButton;
    private GridLayout grid;
    private FragmentFactory.OnCompleteFragmentListener listener;

    // 1 until a wrong card is picked, then 0
    private int answerState = 1;
    /**
     * Set to false on the first correct pick, so onComplete is sent at most once and further taps
     * do nothing.
     */
    private boolean answerable = true;

    public static ListenChooseFragment newInstance(String listWord) {
        ListenChooseFragment fragment = new ListenChooseFragment();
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
            // One WordEntry JSON object per line. Line one becomes the target before the shuffle,
            // so its card's position is random.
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
        // A host that does not implement the listener makes attaching throw.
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
        // Later taps see a null listener and skip the callback.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen_choose, container, false);

        speakButton = view.findViewById(R.id.btn_speak);
        grid = view.findViewById(R.id.grid);

        // Every press replays the target's base word, including after the question is answered.
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakWord();
            }
        });

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        int rowIdx = 0, colIdx = 0;
        for (int index = 0; index < words.size(); index++) {
            // The first two cards fill row 0 and the rest fill row 1 from column 0, e.g. four
            // entries give a 2x2 grid.
            if (index == 2) {
                rowIdx = 1;
                colIdx = 0;
            }

            final WordEntry eachWord = words.get(index);
            // The correct card is found by name equality with the target.
            boolean isCorrectWord = eachWord.getName().equals(word.getName());
            int cardSize = screenWidth / 2;

            TouchFeedbackCard card = new TouchFeedbackCard(getContext(), false, cardSize);
            cards.add(card);
            card.setValue(isCorrectWord? 1 : 0);
            // Every card gets type 3 whether correct or not, so only value 1 tells the right card
            // apart.
            card.setType(3);
            card.bindCard(eachWord, true);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            // The height is the card side plus 35 dp, e.g. 540 px plus 35 dp on a 1080 px wide
            // screen, while the width stays at the side alone.
            param.height = AppUtils.dpToPx(35, getResources()) + cardSize;
            param.width = cardSize;
            param.setGravity(Gravity.CENTER);
            param.columnSpec = GridLayout.spec(colIdx);
            param.rowSpec = GridLayout.spec(rowIdx);
            card.setLayoutParams(param);

            card.setSelectListener(new TouchFeedbackCard.SelectListener() {
                @Override
                public void onSelect(int state) {
                    if (!answerable) return;

                    // State 1 counts as correct. A wrong tap before it has already set answerState
                    // to 0, so only a right first tap reports 1.
                    if (state == 1) {
                        answerable = false;
                        if (listener != null)
                            listener.onComplete(answerState);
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
