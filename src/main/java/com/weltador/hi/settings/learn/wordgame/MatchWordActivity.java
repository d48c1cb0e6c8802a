/*
 * Matching game with two columns of six cards, where the player pairs a left card with the right
 * card of the same entry. A matched pair fades and slides out, then is refilled with entries not
 * yet shown on each side until a side's pool runs out. Once the number of cleared pairs equals the
 * number of entries, the score of pairs matched without a prior mistake is shown and the lesson
 * item is recorded. selectCard keeps the pending-selection state, replaceCards does the animation
 * and refill, and pickRandomWords supplies the random, name-deduplicated picks both rely on.
 */
package com.weltador.hi.settings.learn.wordgame;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.settings.learn.GameListActivity;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.widgets.TouchFeedbackCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MatchWordActivity extends BaseActivity {
    private GridLayout grid;
    private RelativeLayout resultPanel;
    private TextView scoreView;
    private ImageView backButton, nextButton;

    /**
     * words keeps input order, and its indexes are the pairing keys. leftWords and rightWords
     * collect every entry ever dealt to each column and are only appended to, so an entry already
     * shown on a side is never dealt there again.
     */
    private List<WordEntry> words, leftWords, rightWords;
    private int gameType, lessonNum;
    private String lessonType;
    private String wordList;

    /**
     * The highlighted card on each side. Each keeps pointing at its card after the pair is
     * resolved, until the next tap on that side replaces it.
     */
    private TouchFeedbackCard selectedLeft, selectedRight;
    /**
     * Index in words of the card waiting for a partner, or -1 when no card is pending.
     */
    private int selectedIndex = -1;
    private boolean selectedIsLeft = false;
    /**
     * Keyed by index in words. An entry stays true until it is the left card of a wrong pairing,
     * and only pairs still true add to matchedCount.
     */
    private HashMap<Integer, Boolean> firstTry;
    /**
     * matchedCount counts first-try matches, clearedPairs counts all matches, and totalWords is
     * the number of parsed entries.
     */
    private int matchedCount = 0, totalWords = 0, clearedPairs = 0;
    private List<TouchFeedbackCard> cards = new ArrayList<>();
    /**
     * Created together with the activity on the UI thread, so the delayed colour resets run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_word);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        gameType = intent.getIntExtra("gameType", -1);
        lessonNum = intent.getIntExtra("LESSON_NUM", -1);
        lessonType = intent.getStringExtra("LESSON_TYPE");
        wordList = intent.getStringExtra("listWord");

        getSupportActionBar().setTitle(title);

        grid = findViewById(R.id.grid);
        resultPanel = findViewById(R.id.result_panel);
        scoreView = findViewById(R.id.score);
        backButton = findViewById(R.id.btn_apps);
        nextButton = findViewById(R.id.btn_next);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Game types 0 to 5 cycle: gameType 3 opens 4, 5 wraps to 0, and a missing extra
                // (-1) opens 0.
                int nextIndex = (gameType + 1) > 5
                        ? 0 : gameType + 1;

                Intent playerIntent = new Intent(MatchWordActivity.this,
                        GameListActivity.lessonActivities[nextIndex]);
                // The next game gets the same entries and lesson extras, and this screen is
                // finished after starting it.
                playerIntent.putExtra("listWord", wordList);
                playerIntent.putExtra("title", getString(GameListActivity.lessonTitleIds[nextIndex]));
                playerIntent.putExtra("gameType", nextIndex);
                playerIntent.putExtra("LESSON_NUM", lessonNum);
                playerIntent.putExtra("LESSON_TYPE", lessonType);

                startActivity(playerIntent);
                finish();
            }
        });

        String[] strs = wordList.split("\n");
        words = new ArrayList<>();
        com.google.gson.Gson gson = new com.google.gson.Gson();

        Integer i = 0;
        firstTry = new HashMap<>();
        // Every entry starts with first-try credit under its position in words.
        for (String str : strs) {
            words.add(gson.fromJson(str, WordEntry.class));
            firstTry.put(i++, true);
        }
        totalWords = words.size();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;

        // The left column gets six random entries with distinct names. The right column gets four
        // of those six, then two more from any entry not yet on the right, so at least four right
        // cards have a partner on the left. Both lists must reach six for the get calls below, so
        // the list needs at least six distinct names.
        leftWords = pickRandomWords(words, new ArrayList<WordEntry>(), 6);
        rightWords = pickRandomWords(leftWords, new ArrayList<WordEntry>(), 4);
        rightWords.addAll(pickRandomWords(words, rightWords, 6 - rightWords.size()));

        int rowIdx = 0;
        for (int index = 0; index < 6; index++) {
            final WordEntry leftEntry = leftWords.get(index);
            final WordEntry rightEntry = rightWords.get(index);

            final TouchFeedbackCard leftCard = new TouchFeedbackCard(this, true, 0);
            cards.add(leftCard);
            // The value is the entry's position in words, looked up by base word, so both cards of
            // a pair carry the same number.
            leftCard.setValue(indexOfWord(leftEntry.getBaseWord()));
            leftCard.setColor(getResources().getColor(R.color.colorAccent));
            leftCard.setClickManyTime(true);
            leftCard.setType(1);
            leftCard.bindCard(leftEntry, false);

            final TouchFeedbackCard rightCard = new TouchFeedbackCard(this, true, 0);
            cards.add(rightCard);
            rightCard.setValue(indexOfWord(rightEntry.getBaseWord()));
            rightCard.setClickManyTime(true);
            rightCard.setColor(getResources().getColor(R.color.colorAccent));
            rightCard.setType(1);
            rightCard.bindCard(rightEntry, true);

            // Half the screen width, so the two columns fill the row, e.g. 540 px each on a 1080
            // px display.
            int cardSize = screenWidth / 2;

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.height = AppUtils.dpToPx(82, getResources());
            param.width = cardSize;
            param.setGravity(Gravity.CENTER);
            // Explicit row and column specs place each card, so the order of the addView calls
            // does not affect the layout.
            param.columnSpec = GridLayout.spec(0);
            param.rowSpec = GridLayout.spec(rowIdx);
            leftCard.setLayoutParams(param);

            param = new GridLayout.LayoutParams();
            param.height = AppUtils.dpToPx(82, getResources());
            param.width = cardSize;
            param.setGravity(Gravity.CENTER);
            param.columnSpec = GridLayout.spec(1);
            param.rowSpec = GridLayout.spec(rowIdx);
            rightCard.setLayoutParams(param);

            // The callback's argument is ignored, and selectCard works out the pairing from the
            // card itself.
            leftCard.setSelectListener(new TouchFeedbackCard.SelectListener() {
                @Override
                public void onSelect(int idx) {
                    selectCard(leftCard, true);
                }
            });
            rightCard.setSelectListener(new TouchFeedbackCard.SelectListener() {
                @Override
                public void onSelect(int idx) {
                    selectCard(rightCard, false);
                }
            });
            grid.addView(rightCard);
            grid.addView(leftCard);
            rowIdx++;
        }
    }

    /**
     * Handles one tap. It highlights the card on its side and un-highlights that side's previous
     * pick. Then it either stores the card as pending, replaces a pending pick on the same side,
     * or compares it with a pending pick on the other side by index in words.
     */
    private void selectCard(TouchFeedbackCard card, boolean isLeft) {
        // The index is looked up from the card's word string through indexOfWord, not taken from
        // its value.
        int index = indexOfWord(card.getWordString());

        // set card click effect
        if (isLeft) {
            if (selectedLeft != null)
                selectedLeft.setCardColors(R.color.white, R.color.textColor);

            selectedLeft = card;
            selectedLeft.setCardColors(R.color.colorAccent, R.color.white);
        } else {
            if (selectedRight != null)
                selectedRight.setCardColors(R.color.white, R.color.textColor);

            selectedRight = card;
            selectedRight.setCardColors(R.color.colorAccent, R.color.white);
        }

        // first selected
        if (selectedIndex == -1) {
            selectedIndex = index;
            selectedIsLeft = isLeft;
            return;
        }

        // reselect one side card
        if (isLeft == selectedIsLeft) {
            selectedIndex = index;
            return;
        }

        // select another side card
        if (index == selectedIndex) { // correct
            // A pair scores only if its entry never was the left card of a wrong pairing. For
            // example, once a left entry has been paired wrongly, matching it later still clears
            // the pair but leaves matchedCount unchanged.
            if (firstTry.get(index)) {
                matchedCount++;
            }
            selectedIndex = -1;
            clearedPairs++;
            replaceCards(selectedLeft, selectedRight);
        } else { // not correct
            // The blame always goes to the left card of the wrong pair: the pending index if the
            // pending pick was on the left, otherwise the index of the card just tapped.
            firstTry.put(selectedIsLeft ? selectedIndex : index, false);
            selectedIndex = -1;
            // Both highlights stay visible for 200 ms before resetting, so the wrong pair can be
            // seen. The pair's own cards are reset, not a card selected in the meantime.
            final TouchFeedbackCard wrongLeft = selectedLeft, wrongRight = selectedRight;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    wrongLeft.setCardColors(R.color.white, R.color.textColor);
                    wrongRight.setCardColors(R.color.white, R.color.textColor);
                }
            }, 200);
        }
    }

    /**
     * Fades both cards to alpha 0 over 300 ms while sliding them out by the card width plus 10 px,
     * the left card to the left and the right card to the right. When that ends, it refills and
     * slides them back in, or leaves them hidden.
     */
    private void replaceCards(final TouchFeedbackCard leftCard, final TouchFeedbackCard rightCard) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(leftCard, "alpha", new float[]{1f, 0f}),
                ObjectAnimator.ofFloat(leftCard, "translationX", new float[]{0f, -leftCard.getWidth() - 10}),
                ObjectAnimator.ofFloat(rightCard, "alpha", new float[]{1f, 0f}),
                ObjectAnimator.ofFloat(rightCard, "translationX", new float[]{0f, leftCard.getWidth() + 10}));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // The new left entry is any entry never shown on the left. The new right entry is
                // preferably one already dealt to the left but never shown on the right, so it has
                // a partner to find, and otherwise any entry never shown on the right. The right
                // pick is made before the new left entry joins leftWords, so it can't be that
                // entry.
                List<WordEntry> leftReplaces = pickRandomWords(words, leftWords, 1);
                List<WordEntry> rightReplaces = pickRandomWords(leftWords, rightWords, 1);
                if (rightReplaces.size() == 0) {
                    rightReplaces = pickRandomWords(words, rightWords, 1);
                }

                WordEntry newLeftEntry = null, newRightEntry = null;
                if (leftReplaces.size() > 0) {
                    newLeftEntry = leftReplaces.get(0);
                    // An entry drawn for one side is recorded in its list even when the other side
                    // comes up empty.
                    leftWords.add(newLeftEntry);
                }
                if (rightReplaces.size() > 0) {
                    newRightEntry = rightReplaces.get(0);
                    rightWords.add(newRightEntry);
                }

                // A slot is refilled only when both sides got an entry. Otherwise both cards stay
                // transparent and shifted out.
                if (newLeftEntry != null && newRightEntry != null) {
                    leftCard.bindCard(newLeftEntry, false);
                    rightCard.bindCard(newRightEntry, true);
                    leftCard.setCardColors(R.color.white, R.color.textColor);
                    rightCard.setCardColors(R.color.white, R.color.textColor);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            ObjectAnimator.ofFloat(leftCard, "alpha", new float[]{0f, 1f}),
                            ObjectAnimator.ofFloat(leftCard, "translationX", new float[]{-leftCard.getWidth() - 10, 0f}),
                            ObjectAnimator.ofFloat(rightCard, "alpha", new float[]{0f, 1f}),
                            ObjectAnimator.ofFloat(rightCard, "translationX", new float[]{leftCard.getWidth() + 10, 0f}));
                    set.setDuration(300);
                    set.start();
                } else if (clearedPairs == totalWords) {
                    showResult();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        set.setDuration(300);
        set.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear memory
        for (TouchFeedbackCard card : cards) {
            card.clearImage();
        }
    }

    private void showResult() {
        // The score is first-try matches over all entries, e.g. "6/8" when two entries lost their
        // first-try credit.
        scoreView.setText(matchedCount + "/" + words.size());
        resultPanel.setVisibility(View.VISIBLE);

        // Records the finished item with the lesson number, game type and lesson type read from
        // the intent.
        new LearningRepository(this).recordLessonItem(lessonNum, gameType, lessonType);
    }

    /**
     * Linear search by base word. With duplicates the first equal entry wins, and -1 means no
     * match.
     */
    private int indexOfWord(String word) {
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).getBaseWord().equals(word)) return i;
        }
        return -1;
    }

    /**
     * Returns up to count random entries from sourceList whose names do not appear in compareList.
     * Fewer come back once the candidates run out, and neither input list is changed.
     * Deduplication here is by name, while indexOfWord matches by base word.
     */
    private List<WordEntry> pickRandomWords(List<WordEntry> sourceList, List<WordEntry> compareList, int count) {
        List<WordEntry> picked = new ArrayList<>();
        List<WordEntry> candidates = new ArrayList<>();
        for (WordEntry entry : sourceList) {
            boolean existed = false;
            for (WordEntry eachEntry : compareList) {
                if (entry.getName().equals(eachEntry.getName())) {
                    existed = true;
                    break;
                }
            }
            if (!existed) candidates.add(entry);
        }

        Random random = new Random();

        // Each draw removes the chosen candidate, so no entry is picked twice. For example, count
        // 6 with 4 candidates returns all 4 in random order.
        for (int i = 1; i <= count; i++) {
            if (candidates.size() > 0) {
                int idx = random.nextInt(candidates.size());
                picked.add(candidates.get(idx));
                candidates.remove(idx);
            }
        }

        return picked;
    }
}
