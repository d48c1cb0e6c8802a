/*
 * Runs a spelling round where the player rebuilds one word letter by letter from a grid of ten
 * keys, with a speak button that calls speakWord. onCreate decodes the argument, one JSON
 * WordEntry per line, and keeps the first entry as the word. onCreateView splits that word into
 * chunks of at most ten letters, puts the first chunk's distinct letters plus random decoys on two
 * rows of five keys, and wires each key. chunkIndex and charIndex carry progress between key
 * clicks. When the last letter is entered, the attached activity gets onComplete with allCorrect.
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
import android.widget.TextView;

import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.widgets.KeyView;
import com.weltador.hi.widgets.TouchFeedbackCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListenWriteFragment extends WordGameFragment {
    private List<String> chunks;
    private GridLayout gridLayout;
    private TouchFeedbackCard inputWord;
    private TextView answerView;
    private ImageView speakButton;
    private FragmentFactory.OnCompleteFragmentListener listener;
    private List<WordEntry> words;
    /**
     * Starts at 1 and is set to 0 by any wrong key and never reset, so a single miss makes the
     * result passed to onComplete 0.
     */
    private int allCorrect = 1;
    private boolean autoSpeak = true;

    /**
     * chunkIndex picks the chunk whose letters are on the keys; charIndex is the position in the
     * base word that the next key must match.
     */
    private int chunkIndex = 0;
    private int charIndex = 0;

    public static ListenWriteFragment newInstance(String wordListText) {
        ListenWriteFragment fragment = new ListenWriteFragment();
        Bundle args = new Bundle();
        args.putString("param1", wordListText);
        fragment.setArguments(args);
        return fragment;
    }

    public ListenWriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String data = getArguments().getString("param1");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            String[] lines = data.split("\n");

            words = new ArrayList<>();
            for (String line: lines) {
                words.add(gson.fromJson(line, WordEntry.class));
            }

            // The word is taken from the first line before the shuffle, so the shuffle never
            // changes which word is asked.
            this.word = words.get(0);
            Collections.shuffle(words);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener; any other host fails at attach with a
        // RuntimeException.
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
        // Cleared so that a key click after detach skips the onComplete call.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen_write, container, false);

        speakButton = rootView.findViewById(R.id.btn_speak);
        gridLayout = rootView.findViewById(R.id.grid);
        inputWord = rootView.findViewById(R.id.input_word);
        answerView = rootView.findViewById(R.id.answer);

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakWord();
            }
        });

        cards.add(inputWord);

        // split word into chunks with limited size
        chunks = new ArrayList<>();
        int i = 0;
        String chunk = "";
        int checkpoint = 0;
        String hint = "";
        // answer text
        for (i = 0; i < word.getBaseWord().length(); i++) {
            // The hint keeps spaces and masks every other character with a dash, so "hello world"
            // starts as "----- -----".
            hint += word.getBaseWord().charAt(i) == ' ' ? " " : "-";
            if (word.getBaseWord().charAt(i) == ' ' ) {
                continue;
            }
            // Each letter enters a chunk once, padded as " x " so contains matches whole entries;
            // "apple" trims to "a  p  l  e", which splits on the double space into four keys.
            if (!chunk.contains(" " + word.getBaseWord().charAt(i) + " ")) {
                chunk += " " + word.getBaseWord().charAt(i) + " ";
            }
            // checkpoint counts letters since the last cut, and spaces skip the increment. Each
            // chunk closes on its 10th letter, as the keys change after every 10th: the counter
            // restarts at -1 and is then raised to 0.
            if (checkpoint == 9) {
                chunks.add(chunk.trim());

                // reset chunk and checkpoint
                chunk = "";
                checkpoint = -1;
            }

            // This check comes after the space skip, so it adds the final chunk only when the last
            // character is a letter.
            if (word.getBaseWord().length() == i + 1) {
                // last chunk of the word
                chunks.add(chunk.trim());
            }
            checkpoint++;
        }

        hint = hint.trim();
        answerView.setText(hint);

        inputWord.setType(4);
        inputWord.bindCard(word, false);

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int windowWidthPx = size.x;

        int rowIdx = 0;
        int colIdx = 0;
        List<String> bag = new ArrayList<>();
        // A chunk of fewer than ten distinct letters is padded to exactly ten with decoys and
        // shuffled; a full chunk of ten keeps its order of first appearance.
        Collections.addAll(bag, chunks.get(chunkIndex).split("  "));
        if (bag.size() < 10) {
            bag.addAll(pickExtraLetters(bag, 10 - bag.size()));
            Collections.shuffle(bag);
        }
        for (i = 0; i < bag.size(); i++) {
            // Keys 0 to 4 fill row 0 and keys 5 to 9 fill row 1, each a 65 dp square.
            if (i == 5) {
                rowIdx++;
                colIdx = 0;
            }

            final KeyView key = new KeyView(getContext());
            key.setText(bag.get(i));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();

            params.height = AppUtils.dpToPx(65, getResources());
            params.width = AppUtils.dpToPx(65, getResources());
            params.setGravity(Gravity.CENTER);
            params.columnSpec = GridLayout.spec(colIdx);
            params.rowSpec = GridLayout.spec(rowIdx);

            key.setLayoutParams(params);

            gridLayout.addView(key);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the whole word is entered, every click returns here, so onComplete is
                    // sent at most once.
                    if (charIndex >= word.getBaseWord().length()) {
                        return;
                    }
                    // Matching ignores case, so key "a" accepts "A" in the word.
                    if (("" + word.getBaseWord().charAt(charIndex)).equalsIgnoreCase(key.getText())) {
                        String hint = "";
                        int nonSpaceChars = 0;
                        // The hint is rebuilt from scratch with real letters up to charIndex and
                        // dashes after it; nonSpaceChars counts the letters entered so far, this
                        // one included.
                        for (int j = 0; j < word.getBaseWord().length(); j++) {
                            if (word.getBaseWord().charAt(j) == ' ') {
                                hint += " ";
                            } else {
                                hint += j <= charIndex ? word.getBaseWord().charAt(j) : "-";
                            }
                            if (j <= charIndex && word.getBaseWord().charAt(j) != ' ') {
                                nonSpaceChars++;
                            }
                        }
                        answerView.setText(hint);
                        charIndex++;

                        // Spaces are never typed, so charIndex skips them: after "hello" in "hello
                        // world" it moves from 5 to 6.
                        while (charIndex < word.getBaseWord().length() && word.getBaseWord().charAt(charIndex) == ' ') {
                            charIndex++;
                        }
                        // The 10th, 20th and later correct letters line up with the cut made at
                        // each chunk's 10th letter, so the same key views are relabelled with the
                        // next chunk's letters and decoys.
                        if (nonSpaceChars % 10 == 0 && chunkIndex + 1 < chunks.size()) {
                            chunkIndex++;

                            List<String> newBag = new ArrayList<>();
                            Collections.addAll(newBag, chunks.get(chunkIndex).split("  "));
                            if (newBag.size() < 10) {
                                newBag.addAll(pickExtraLetters(newBag, 10 - newBag.size()));
                                Collections.shuffle(newBag);
                            }
                            for (int j = 0; j < newBag.size(); j++) {
                                ((KeyView) gridLayout.getChildAt(j)).setText(newBag.get(j));
                            }
                        }
                    } else {
                        allCorrect = 0;
                    }

                    // Completion is reported right after the last letter matches.
                    if (listener != null && charIndex >= word.getBaseWord().length()) {
                        listener.onComplete(allCorrect);
                    }
                }
            });
            colIdx++;
        }

        return rootView;
    }

    /**
     * Returns num letters from the alphabet string, in random order, that no bag entry equals
     * after lowercasing. num must not exceed the number of such letters or notFound.get throws;
     * with at most ten bag entries, at least sixteen remain.
     */
    private List<String> pickExtraLetters(List<String> bag, int num) {
        List<String> notFound = new ArrayList<>();
        int i = 0;
        for (i = 0; i < "abcdefghijklmnopqrstuvxyzw".length(); i++) {
            boolean found = false;
            for (int j = 0; j < bag.size(); j++) {
                if (bag.get(j).toLowerCase().equals("" + "abcdefghijklmnopqrstuvxyzw".charAt(i))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                notFound.add("" + "abcdefghijklmnopqrstuvxyzw".charAt(i));
            }
        }
        Collections.shuffle(notFound);
        List<String> extraBag = new ArrayList<>();
        for (i = 0; i < num; i++) {
            extraBag.add(notFound.get(i));
        }

        return extraBag;
    }
}
