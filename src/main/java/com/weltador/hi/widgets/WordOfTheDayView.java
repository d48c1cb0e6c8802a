/*
 * Card that shows one dictionary word for a given day, with its part of speech, a short meaning
 * and a formatted date. loadWordOfDay starts a background LoadWordTask that reads the stored entry
 * for that date, looks it up in the dictionary and passes the result to setWord on the main
 * thread. next and back only forward taps to the listener, so the caller picks the new date and
 * calls loadWordOfDay again.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.model.WordMeaning;
import com.weltador.hi.model.WordOfTheDay;
import com.weltador.model.pair.TextPair;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DateUtils;
import com.weltador.hi.util.DictionaryRegistry;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.Speaker;

import java.util.Date;
import java.util.List;

public class WordOfTheDayView extends LinearLayout {

    @BindView(R.id.wotd_day)
    TextView mDay;

    @BindView(R.id.wotd_word_name)
    TextView mWord;

    @BindView(R.id.wotd_word_type)
    TextView mType;

    @BindView(R.id.wotd_btn_speak)
    ImageView mSpeak;

    @BindView(R.id.wotd_word_mean)
    TextView mMean;

    @BindView(R.id.wotd_next)
    ImageView mNext;

    @BindView(R.id.wotd_back)
    ImageView mBack;
    /**
     * Last word shown. It stays null until the first successful load and is read by the click and
     * speak handlers.
     */
    WordOfTheDay word;
    /**
     * Optional; next and back do nothing while it is null.
     */
    WordOfTheDayListener listener;

    public WordOfTheDayView(Context context) {
        super(context);
        initView();
    }

    public WordOfTheDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WordOfTheDayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setListener(WordOfTheDayListener listener) {
        this.listener = listener;
    }

    /**
     * Writes straight into the bound views, so it must run on the main thread after initView. For
     * example, type noun is shown as /noun/.
     */
    public void setWord(WordOfTheDay word) {
        this.word = word;
        mWord.setText(word.word);
        mMean.setText(word.meaning);
        mType.setText("/" + word.type + "/");
        mDay.setText(word.day);
    }

    private void initView() {
        // Inflates the layout into this view, then binds the annotated fields and OnClick methods
        // through the generated WordOfTheDayView_ViewBinding. Every constructor relies on this
        // before any setter runs.
        ButterKnife.bind(this, inflate(getContext(), R.layout.word_of_the_day, this));

        mWord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for the word last passed to setWord, with SAVE_WORD set
                // to false as an extra.
                Intent intent = new Intent(getContext(), WordDetailActivity.class);
                intent.putExtra("word", word.word);
                intent.putExtra("SAVE_WORD", false);
                getContext().startActivity(intent);
            }
        });
    }

    public void loadWordOfDay(Date date) {
        // Dates later than now are rejected before any task starts, so the view keeps whatever it
        // showed before.
        if (date.getTime() > System.currentTimeMillis()) {
            return;
        }
        new LoadWordTask(date).execute();
    }

    @OnClick(R.id.wotd_next)
    public void next() {
        if (listener != null) {
            listener.next();
        }
    }

    @OnClick(R.id.wotd_back)
    public void back() {
        if (listener != null) {
            listener.back();
        }
    }

    @OnClick(R.id.wotd_btn_speak)
    public void speak() {
        Speaker speaker = Speaker.getInstance(getContext());
        // Speaks the displayed text only after a word with a non-empty name has been loaded.
        if (word != null && !"".equals(word.word)) {
            speaker.speak(mWord.getText().toString());
        }
    }

    private class LoadWordTask extends AsyncTask<Void, Void, WordOfTheDay> {
        private Date date;

        public LoadWordTask(Date date) {
            this.date = date;
        }

        @Override
        protected WordOfTheDay doInBackground(Void... params) {
            WordOfTheDay wordOfTheDay = null;
            // Stored as "word#type"
            String wordString = AppUtils.getWordOfTheDay(getContext(), date);
            if (wordString != null) {
                DictionaryRepository dictionaryRepository = new DictionaryRepository(getContext());

                // parts[0] is the word that gets looked up, and parts[1] becomes the type shown
                // between slashes.
                String[] parts = wordString.split("#");
                String wordName = parts[0];
                List<WordMeaning> meanings = dictionaryRepository.lookup(wordName);
                // An empty lookup leaves wordOfTheDay null, and displayWord then changes nothing.
                if (meanings.size() > 0) {
                    boolean parseHtml = true;
                    // HTML formatting is skipped only when the repository reports a positive
                    // rating and its database is one of the two named Vietnamese pairs. Otherwise
                    // the definition goes through AppUtils.formatDefinition.
                    if (dictionaryRepository.getRating() > 0f) {
                        if (dictionaryRepository.getDbName().equals("English-Vietnamese.db")
                                || dictionaryRepository.getDbName().equals("Vietnamese-English.db")) {
                            parseHtml = false;
                        }
                    }
                    // The first meaning's short form is preferred; the full definition is used
                    // only when the short form is null.
                    String mean = meanings.get(0).shortMean;
                    if (mean == null) {
                        if (!parseHtml) {
                            mean = meanings.get(0).definition;
                        } else {
                            mean = AppUtils.formatDefinition(meanings.get(0).definition, WordOfTheDayView.this.getContext(), true);
                        }
                    }

                    mean = AppUtils.extractDefinition(mean);

                    // For the Not found placeholder, the meaning is replaced by a registry
                    // translation. The translation is kept only when it differs from the source
                    // text; otherwise the meaning stays empty.
                    if (meanings.get(0).definition.equals("Not found")) {
                        mean = "";
                        TextPair textPair = DictionaryRegistry.getInstance().getTranslation(
                                wordName, dictionaryRepository.getDbName(), getContext());
                        if (textPair != null && !textPair.second.equals(textPair.first)) {
                            mean = textPair.second;
                        }
                    }
                    wordOfTheDay = new WordOfTheDay(wordName, mean, parts[1],
                            DateUtils.formatDate(getContext(), date.getTime()));
                }
            }

            return wordOfTheDay;
        }

        @Override
        protected void onPostExecute(WordOfTheDay wordOfTheDay) {
            displayWord(wordOfTheDay);
        }

        protected void displayWord(WordOfTheDay wordOfTheDay) {
            if (wordOfTheDay != null) {
                setWord(wordOfTheDay);
                setVisibility(View.VISIBLE);
                // Shows the next arrow for any past day other than today. For today there is no
                // later day to move to, so the arrow is hidden.
                if (!DateUtils.isToday(date.getTime()) && date.getTime() <= System.currentTimeMillis()) {
                    mNext.setVisibility(VISIBLE);
                } else {
                    mNext.setVisibility(GONE);
                }
            }
        }
    }


    public interface WordOfTheDayListener {
        public void next();

        public void back();
    }
}
