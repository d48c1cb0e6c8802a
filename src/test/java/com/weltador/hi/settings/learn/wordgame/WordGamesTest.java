/*
 * Plays game types 1 to 5 of lesson 1 of the server's course, which has seven words. The first
 * word is answered wrong once and everything else right, so each game ends at 6/7. Each game is
 * built from the intent openGame gives and played through its pager or grid with clicks, real taps
 * and idled time. assertResult then checks the score, the recorded progress and the next game's
 * intent. A further test types a phrase of more than 20 letters on the listen and write keyboard.
 */
package com.weltador.hi.settings.learn.wordgame;

import static com.weltador.hi.settings.learn.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.weltador.hi.R;
import com.weltador.hi.settings.learn.vocabulary.VocaActivity;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.widgets.KeyView;
import com.weltador.hi.widgets.TouchFeedbackCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Each game of lesson 1 of the server's course (7 words), one wrong answer on the first word. */
@RunWith(RobolectricTestRunner.class)
public class WordGamesTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = install();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock, so delayed page changes and animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The result shows the score, the lesson's progress holds the game, Next opens the following game. */
    private void assertResult(Activity game, int type, String score, Class<?> next) {
        assertEquals(View.VISIBLE, game.findViewById(R.id.result_panel).getVisibility());
        assertEquals(score, text(game.getWindow().getDecorView(), R.id.score));
        // Progress is a space-separated list of game types, and padding both sides with spaces
        // matches whole entries only. For example, " 1 " is found in " 0 1 " but not in " 10 ".
        assertTrue((" " + new LearningRepository(ctx).getLesson(1, "animals").progress + " ").contains(" " + type + " "));
        game.findViewById(R.id.btn_next).performClick();
        Intent started = started(game);
        assertEquals(next.getName(), started.getComponent().getClassName());
        // Game types wrap: after 5 comes 0, the card screen.
        assertEquals((type + 1) % 6, started.getIntExtra("gameType", -1));
        assertTrue(game.isFinishing());
    }

    /** Plays each page of a quiz game: a wrong pick first on page 0, then the right one. */
    private void playQuiz(int type, Class<?> next) throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, openGame(type)).setup().get();
        ViewPager pager = game.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Takes the current page's fragment, not page i's, so a page that did not advance
            // would be played again.
            WordGameFragment page = (WordGameFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            String answer = page.word.getBaseWord();
            if (type == 5) {
                ViewGroup keys = page.getView().findViewById(R.id.grid);
                // On page 0 the loop starts at -1, an extra round that clicks a key whose letter
                // is not in the answer. The other rounds click each answer letter in order,
                // matching case-insensitively, and the first matching key wins.
                for (int c = i == 0 ? -1 : 0; c < answer.length(); c++) {
                    for (int k = 0; k < keys.getChildCount(); k++) {
                        String key = ((KeyView) keys.getChildAt(k)).getText();
                        if (c < 0 ? !answer.contains(key) : key.equalsIgnoreCase("" + answer.charAt(c))) {
                            keys.getChildAt(k).performClick();
                            break;
                        }
                    }
                }
            } else {
                for (TouchFeedbackCard card : page.cards) {
                    // Page 0 taps every wrong card before the right one; the expected 6/7 shows
                    // the word counts as one miss however many wrong taps there were.
                    if (i == 0 && !card.getWordString().equals(answer)) tap(card);
                }
                for (TouchFeedbackCard card : page.cards) {
                    if (card.getWordString().equals(answer)) tap(card);
                }
            }
            // 1100 ms lets the page move on after an answer.
            idleFor(1100);
        }
        assertResult(game, type, "6/7", next);
    }

    @Test
    public void findTheMeaning() throws Exception {
        playQuiz(1, GameActivity.class);
    }

    @Test
    public void findTheWord() throws Exception {
        playQuiz(2, GameActivity.class);
    }

    @Test
    public void listenAndChoose() throws Exception {
        playQuiz(3, MatchWordActivity.class);
    }

    @Test
    public void listenAndWrite() throws Exception {
        playQuiz(5, VocaActivity.class);
    }

    @Test
    public void listenAndWriteAPhraseOfOver20Letters() throws Exception {
        Intent intent = openGame(5);
        String phrase = "thank you very much indeed";
        // The phrase is put in front of the lesson's words, so it is the first page.
        intent.putExtra("listWord", "{\"name\": \"" + phrase + "\", \"mean\": \"many thanks\"}\n" + intent.getStringExtra("listWord"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        View page = ((FragmentPagerAdapter) ((ViewPager) game.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        ViewGroup keys = page.findViewById(R.id.grid);
        // Spaces are not typed: "thank you very much indeed" is 22 letters, and the answer field
        // must still show it with its spaces.
        for (char letter : phrase.replace(" ", "").toCharArray()) {
            for (int k = 0; k < keys.getChildCount(); k++) {
                if (((KeyView) keys.getChildAt(k)).getText().equals("" + letter)) {
                    keys.getChildAt(k).performClick();
                    break;
                }
            }
        }
        assertEquals(phrase, text(page, R.id.answer));
    }

    @Test
    public void matchWords() throws Exception {
        MatchWordActivity game = Robolectric.buildActivity(MatchWordActivity.class, openGame(4)).setup().get();
        ViewGroup grid = game.findViewById(R.id.grid);
        boolean wrongDone = false;
        // Each round makes one pair of taps; the loop ends when the result appears or after 20
        // rounds.
        for (int round = 0; round < 20 && game.findViewById(R.id.result_panel).getVisibility() != View.VISIBLE; round++) {
            pairs:
            for (int l = 1; l < grid.getChildCount(); l += 2) {
                for (int r = 0; r < grid.getChildCount(); r += 2) {
                    TouchFeedbackCard left = (TouchFeedbackCard) grid.getChildAt(l), right = (TouchFeedbackCard) grid.getChildAt(r);
                    // Until wrongDone is set, the condition picks a pair with different words,
                    // which is the one wrong match; after that it picks only equal pairs.
                    if (left.getAlpha() > 0 && right.getAlpha() > 0 && left.getWordString().equals(right.getWordString()) != !wrongDone) {
                        tap(left);
                        // The first tapped card shows its selection with the accent colour on its
                        // overlay.
                        assertEquals(game.getResources().getColor(R.color.colorAccent),
                                ((ColorDrawable) left.findViewById(R.id.overlay_panel).getBackground()).getColor());
                        tap(right);
                        wrongDone = true;
                        idleFor(700);
                        break pairs;
                    }
                }
            }
        }
        assertResult(game, 4, "6/7", GameActivity.class);
    }
}
