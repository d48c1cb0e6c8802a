/*
 * Displays one vocabulary card built from a WordEntry JSON string or, when created with a null
 * string, the result card that follows the last word. onCreate parses the "word" argument.
 * onCreateView wires the result panel's buttons for every card, then either fills in the word,
 * transcript, kind, meaning, sample sentence and image, or reveals the result panel and calls the
 * host's showResult. The host activity must implement Callback, because onAttach casts it, and the
 * reference is cleared again in onDetach. Sample audio plays through one MediaPlayer that is
 * reused across taps and released in onDestroy, while the word itself is spoken through Speaker.
 */
package com.weltador.hi.settings.learn.vocabulary;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.weltador.hi.R;
import com.weltador.hi.model.SentenceItem;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.Speaker;

import java.io.File;

public class WordCardFragment extends Fragment {

    /**
     * Implemented by the host activity: startNextGame is used by the result panel's next button,
     * and showResult is used when the result card is displayed.
     */
    public interface Callback {
        void startNextGame();
        void showResult();
    }

    private WordEntry word;
    private TextView wordView;
    private TextView meanView;
    private TextView sampleView;
    private TextView transcriptView;
    private TextView kindView;
    private TextView scoreView;

    private ImageView appsButton;
    private ImageView nextButton;
    private ImageView speakButton;
    private ImageView speakSampleButton;
    private RelativeLayout resultPanel;

    private ImageView image;
    private MediaPlayer player;

    private Callback callback;
    /**
     * 1-based position of the sample shown from the sample array; it builds the audio file name
     * "<baseWord>_sample_<n>.mp3".
     */
    private int sampleIndex = 1;
    /**
     * Stays true unless Glide was given an existing image file; onDestroy clears the image only
     * when this is false.
     */
    private boolean imageMissing = true;

    /**
     * Passing null creates the result card rather than a word card.
     */
    public static WordCardFragment newInstance(String word) {
        WordCardFragment fragment = new WordCardFragment();
        Bundle args = new Bundle();
        args.putString("word", word);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String w = getArguments().getString("word");
            Gson gson = new Gson();
            // A null word marks this fragment as the result card for the rest of its lifetime.
            word = (w == null) ? null : gson.fromJson(w, WordEntry.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_voca, container, false);
        resultPanel = view.findViewById(R.id.result_panel);
        scoreView = view.findViewById(R.id.score);
        appsButton = view.findViewById(R.id.btn_apps);
        nextButton = view.findViewById(R.id.btn_next);

        // The result panel is set up on every card, but it is made visible only on the result
        // card.
        scoreView.setText(getString(R.string.complete));
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.startNextGame();
                }
            }
        });

        // Word views are looked up only for word cards, so on the result card these fields stay
        // null and speak returns early.
        if (word != null) {
            image = view.findViewById(R.id.word_image);
            speakButton = view.findViewById(R.id.speak);
            speakSampleButton = view.findViewById(R.id.speak_sample);
            wordView = view.findViewById(R.id.word);
            transcriptView = view.findViewById(R.id.transcript);
            kindView = view.findViewById(R.id.kind);
            meanView = view.findViewById(R.id.mean);
            sampleView = view.findViewById(R.id.sample);

            transcriptView.setText(word.transcript);
            if (!TextUtils.isEmpty(word.kind)) {
                kindView.setVisibility(View.VISIBLE);
                kindView.setText("(" + word.kind + ")");
            } else {
                kindView.setVisibility(View.INVISIBLE);
            }
            wordView.setText(word.getBaseWord());
            meanView.setText(word.mean);

            // A missing, whitespace-only or empty-array sample hides both the text and its speaker
            // button.
            if (word.sample == null || word.sample.trim().equals("") || word.sample.trim().equals("[]")) {
                sampleView.setVisibility(View.GONE);
                speakSampleButton.setVisibility(View.GONE);
            } else {
                // JSON samples: show the first sentence that has a translation; a single object is
                // read as a list of one
                if (word.sample.startsWith("[") || word.sample.startsWith("{")) {
                    Gson gson = new Gson();
                    // A single object such as {...} is wrapped into [{...}], so both forms parse
                    // to SentenceItem[].
                    SentenceItem[] items = gson.fromJson(word.sample.startsWith("{") ? "[" + word.sample + "]" : word.sample, SentenceItem[].class);
                    SentenceItem item = null;
                    // Counts from 1: if items[0] has an empty translation and items[1] has one,
                    // then item is items[1] and sampleIndex is 2.
                    int count = 1;
                    for (SentenceItem i : items) {
                        if (!TextUtils.isEmpty(i.translation)) {
                            item = i;
                            sampleIndex = count;
                            break;
                        }
                        count++;
                    }
                    // If no sentence has a translation, the first one is shown and its audio index
                    // is 1.
                    if (item == null) {
                        item = items[0];
                        sampleIndex = 1;
                    }
                    // The sentence is drawn in white with the translation in italics on the next
                    // line; a null translation shows as empty.
                    sampleView.setText(Html.fromHtml("<font color=\"#FFFFFFFF\">" + item.sentence + "</font><br/>" +
                            "<i><font color=\"#9fc8d6\">" + (item.translation != null ? item.translation : "") + "</font></i>"));
                    // INVISIBLE keeps the button's layout space when the sentence has no audio,
                    // whereas the plain-text branch below uses GONE and removes it.
                    if (item.audio == 1) {
                        speakSampleButton.setVisibility(View.VISIBLE);
                    } else {
                        speakSampleButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    sampleView.setText(word.sample);
                    speakSampleButton.setVisibility(View.GONE);
                }
            }

            // The image is looked for as <imagesDir>/<name>.jpg and loaded only if that file
            // exists; otherwise the view keeps its layout default.
            String imageFile = AppUtils.getImagesDir(getContext()) + File.separator + word.getName() + ".jpg";
            imageMissing = true;
            if (new File(imageFile).exists()) {
                Glide.with(getContext()).load(new File(imageFile)).into(image);
                imageMissing = false;
            }
            speakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speak();
                }
            });
            speakSampleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays nothing if the sample audio file for the current sampleIndex is not on
                    // disk.
                    String sampleFile = AppUtils.getSoundsDir(getContext()) + File.separator + word.getBaseWord() + "_sample_" + sampleIndex + ".mp3";
                    if (new File(sampleFile).exists()) {
                        playFile(sampleFile);
                    }
                }
            });
        } else {
            // Runs each time the result card's view is created, which is when the host records the
            // lesson and may show an ad.
            resultPanel.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.showResult();
            }
        }

        return view;
    }

    /**
     * Creates the player on first use; stopping and resetting first returns it to the idle state
     * that setDataSource needs, and prepare blocks until the file is ready. Any failure is printed
     * and playback is skipped.
     */
    private void playFile(String file) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.setDataSource(file);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
        }

        if (image != null && !imageMissing) {
            image.setImageDrawable(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement Callback.
        callback = (Callback) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Does nothing on the result card; otherwise it speaks the base form of the word.
     */
    public void speak() {
        if (word == null) return;
        Speaker.getInstance(getContext()).speak(word.getBaseWord());
    }

}
