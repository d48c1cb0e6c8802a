/*
 * Shows a dictionary translation panel over a screenshot. The embedded TextImageView reports taps
 * through the TapListener callbacks. showLoadingAt asks it to detect a word, onTapAt places a
 * spinner, onText starts a LookupTask, and LookupTask.showResult fills the text and slides the
 * panel up. The panel's position lives in translatePanel's translationY, with the expanded and
 * panelState fields. Drags are observed through onInterceptTouchEvent and handed to
 * PanelTouchListener, which snaps or flings the panel between states. Every setVisibility call on
 * this view, including making it visible, notifies the HideListener.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.VelocityTrackerCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.model.WordMeaning;
import com.weltador.hi.model.WordRegion;
import com.weltador.data.db.FavoriteWord;
import com.weltador.data.db.RecentWord;
import com.weltador.model.pair.TextPair;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRegistry;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.util.Speaker;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

/**
 * Implements TapListener so that the screenshot view's word-detection results arrive as onTapAt,
 * onText and onNoWord calls on this panel.
 */
public class TranslatePanel extends RelativeLayout implements TextImageView.TapListener {
    private boolean autoHide = true;

    private ScrollView translatePanel;
    private TextView meanText;
    private TextView instructionText;
    private ProgressBar loadingIcon;
    private ImageView readButton;
    private ImageView readAltButton;
    private ImageView fullscreenButton;
    private ImageView favoriteButton;
    private ImageView favoriteDoneButton;
    private RelativeLayout actionPanel;
    private TextImageView screenshotView;
    /**
     * True from expandPanel until collapsePanel, which returns at once while it is false, so
     * collapsing twice animates only once.
     */
    private boolean expanded = false;
    private Point screenSize;
    /**
     * Only fling and moveToPeek read this state; expandPanel sets 3, collapsePanel sets 0, and the
     * touch handlers set 1, 2 or 3.
     */
    private int panelState = 0; //0 - hidden, 1 - pulled to the top, 2 - bottom-aligned, 3 - peeking
    /**
     * Converted from dp at field initialisation, after the superclass constructor has run, so
     * getResources is available; it is the gap kept from the window top in state 1 and from the
     * bottom in state 2.
     */
    private int collapsedOffset = AppUtils.dpToPx(50, this.getResources());
    /**
     * Height of the panel left showing in the peek state, reached by expandPanel.
     */
    private int peekOffset = AppUtils.dpToPx(150, this.getResources());
    private HideListener hideListener;
    /**
     * While true, expandPanel shows the instruction text; collapsePanel or a tap in the peek state
     * clears it.
     */
    private boolean firstUse = false;
    /**
     * Read once in initViews; a value of 1 makes a null lookup text hide the whole overlay.
     */
    private int translateType = -1;
    /**
     * Lets only one lookup be added to the daily check count until setShouldCount re-arms it.
     */
    private boolean shouldCount = true;
    /**
     * Set by showLoadingAt and cleared by onText, so a null text that answers a requested
     * detection also runs onNoWord.
     */
    private boolean pendingShow = false;

    public TranslatePanel(Context context) {
        super(context);
        initViews();
    }

    private PanelTouchListener touchListener;

    private void initViews() {
        // Read only here, so a later change to this preference reaches only panels created
        // afterwards.
        translateType = PrefsHelper.getInt(getContext(), "TRANSLATE_TYPE", -1);

        // The display size is captured once, in the orientation at construction; getBottomOffset
        // corrects for a later rotation.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        screenSize = new Point();
        d.getSize(screenSize);
        // Inflating with this view as root attaches the layout's children directly to this panel.
        View view = inflate(getContext(), R.layout.text_image_view, this);
        screenshotView = view.findViewById(R.id.img_screenshot);
        meanText = view.findViewById(R.id.word_mean);
        translatePanel = view.findViewById(R.id.translate_panel);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            translatePanel.setBackgroundResource(R.drawable.trans_panel);
        }
        loadingIcon = view.findViewById(R.id.ic_loading);
        readButton = view.findViewById(R.id.read);
        readAltButton = view.findViewById(R.id.read2);
        actionPanel = view.findViewById(R.id.actionPanel);
        favoriteButton = view.findViewById(R.id.favorite);
        favoriteDoneButton = view.findViewById(R.id.favorite_2);
        fullscreenButton = view.findViewById(R.id.fullscreen);
        instructionText = view.findViewById(R.id.instr_msg);

        touchListener = new PanelTouchListener(getContext());

        // The panel starts fully transparent, and animatePanel fades it in or out as it moves.
        translatePanel.setAlpha(0);
        // Consumes every touch that lands on the panel so it does not fall through to the
        // screenshot below. Drags are still seen because the parent's onInterceptTouchEvent runs
        // before this listener.
        translatePanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Registers this panel for the screenshot view's tap, text and no-word callbacks.
        screenshotView.setListener(this);
    }

    /**
     * Calls shutdown on the Speaker returned by getInstance, which the read buttons also use.
     */
    public void stopSpeech(){
        Speaker.getInstance(getContext()).shutdown();
    }

    public boolean isImageShown(){
        return screenshotView.isBusy();
    }

    /**
     * Distance from the top of the display to the top of this view, used to turn screen tap
     * coordinates into view coordinates. screenSize is taken once at construction, so the display
     * height is its short side in landscape and its long side in portrait.
     */
    private int getBottomOffset() {
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // For example, a 1080x1920 display in landscape with a view 1000 px tall gives 1080 -
            // 1000 = 80.
            return Math.min(screenSize.x, screenSize.y) - getHeight();
        } else {
            return Math.max(screenSize.x, screenSize.y) - getHeight();
        }
    }

    public void setOnHideListener(HideListener listener){
        hideListener = listener;
    }

    @Override
    public void onTapAt(int x, int y) {
        // Centres the spinner on the tap. Y is in screen coordinates, so the view's distance from
        // the screen top is subtracted. For example, y = 900, an icon 40 px high and an offset of
        // 80 give a translation of 900 - 20 - 80 = 800. X also subtracts the icon's own layout
        // left.
        loadingIcon.setTranslationY(y - loadingIcon.getHeight() / 2 - getBottomOffset());
        loadingIcon.setTranslationX(x - loadingIcon.getWidth() / 2 - loadingIcon.getLeft());
        loadingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoWord() {
        // When the panel is up, hiding waits 300 ms, the length of the collapse animation, so the
        // slide-out is seen before the view turns invisible.
        if (expanded) {
            collapsePanel();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.INVISIBLE);
                    screenshotView.setCurrentWord(null);
                }
            }, 300);
        } else {
            setVisibility(View.INVISIBLE);
            screenshotView.setCurrentWord(null);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Notifies the listener on every visibility change, not only on hiding.
        super.setVisibility(visibility);
        if (hideListener != null) hideListener.onHide();
    }

    public void setFirstUse(boolean firstUse) {
        this.firstUse = firstUse;
    }

    public void setShouldCount(boolean shouldCount){
        this.shouldCount = shouldCount;
    }

    @Override
    public void onText(String text) {
        // A null text means no word was found. The panel collapses. The whole overlay is hidden
        // only before Lollipop, when translateType is 1, or when no screenshot is loaded;
        // otherwise the screenshot stays visible.
        if (text == null) {
            collapsePanel();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || translateType == 1 || !screenshotView.hasImage())
                setVisibility(View.INVISIBLE);
            loadingIcon.setVisibility(GONE);
            // collapsePanel has already cleared expanded, so onNoWord takes its immediate branch
            // here.
            if (pendingShow) onNoWord();
            pendingShow = false;
            return;
        }
        pendingShow = false;

        boolean premium = PrefsHelper.getBoolean(getContext(), "SETTING_PREMIUM", false);
        // For non-premium users, one lookup is added: the stored daily count plus one is written
        // back, and counting stops until shouldCount is set again.
        if (!premium && shouldCount){
            int count = AppUtils.getDailyCheckCount(getContext()) + 1;
            PrefsHelper.putInt(getContext(), "SETTING_CHECK_COUNT", count);
            shouldCount = false;
        }
        // The dictionary lookup runs on a background thread; its result returns to the UI thread
        // through onPostExecute.
        new LookupTask(text).execute();
    }

    /**
     * Html.fromHtml turns each link into a URLSpan. Each one is swapped for a WordLinkSpan over
     * the same range, so a tapped link looks up its target word in this panel. The
     * LinkMovementMethod is what lets the spans receive clicks.
     */
    private void setMean(String mean) {
        meanText.setText(Html.fromHtml(mean));

        meanText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = meanText.getText();
        // The text is copied into a builder so its spans can be removed and replaced.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int len = text.length();
        for (URLSpan urlSpan : builder.getSpans(0, len, URLSpan.class)) {
            WordLinkSpan linkSpan = new WordLinkSpan(urlSpan.getURL());
            int startTag = builder.getSpanStart(urlSpan);
            int endTag = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(linkSpan, startTag, endTag, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        meanText.setText(builder);
    }

    /**
     * Slides the panel from where it is to just below the window bottom while fading it from 1 to
     * 0. For example, a window 1920 high and a panel top of 400 give a target of 1520, so the
     * panel's top lands at 1920.
     */
    public void collapsePanel() {
        if (!expanded) return;
        float targetPosition = getWindowSize().y - translatePanel.getTop();
        animatePanel(translatePanel.getTranslationY(), targetPosition, 1, 0);
        expanded = false;
        panelState = 0;

        // The instruction text is dismissed with the first collapse; before Lollipop the stored
        // touch position is also reset to 0.
        if (firstUse) {
            instructionText.setVisibility(View.GONE);
            firstUse = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                PrefsHelper.putInt(getContext(), "SETTING_TOUCH_POS_Y", 0);
            }
        }
    }

    /**
     * First places the panel just below the window bottom, then animates it up by peekOffset with
     * a fade-in. Continuing the example above, at a density of 3 it moves from 1520 to 1520 - 450
     * = 1070, leaving 150 dp visible.
     */
    public void expandPanel() {
        translatePanel.setTranslationY(getWindowSize().y - translatePanel.getTop());
        translatePanel.setVisibility(VISIBLE);
        float targetPosition = translatePanel.getTranslationY() - peekOffset;
        animatePanel(translatePanel.getTranslationY(), targetPosition, 0, 1);
        // The 350 ms delay lets the 300 ms slide-in finish before the instructions appear.
        if (firstUse) postDelayed(new Runnable() {
            @Override
            public void run() {
                showInstructions();
            }
        }, 350);
        expanded = true;
        panelState = 3;
    }

    private void showInstructions() {
        instructionText.setVisibility(View.VISIBLE);
    }

    public void setData(List<WordRegion> data) {
        screenshotView.setData(data);
    }

    public void setImage(Bitmap image) {
        // A null bitmap clears the screenshot instead of setting one.
        if (image == null) {
            screenshotView.clearImage();
        } else {
            screenshotView.setImage(image);
        }
    }

    public void showLoadingAt(int posX, int posY) {
        // Marking the request pending lets a null detection result also hide the overlay through
        // onNoWord.
        pendingShow = true;
        screenshotView.detectWordAt(posX, posY);
    }

    /**
     * Uses the same delayed hide as onNoWord, so the collapse animation finishes before the view
     * becomes invisible.
     */
    public void hidePanel() {
        if (expanded) {
            collapsePanel();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.INVISIBLE);
                    screenshotView.setCurrentWord(null);
                }
            }, 300);
        } else {
            setVisibility(View.INVISIBLE);
            screenshotView.setCurrentWord(null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Hides the panel when BACK or HOME is released; returning true consumes every key event,
        // whatever its code or action.
        if (event.getAction() != KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            hidePanel();
        }
        return true;
    }

    /**
     * Queried on each call, so it follows the current orientation, unlike screenSize; before
     * Honeycomb the older width and height getters are used.
     */
    private Point getWindowSize() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wm.getDefaultDisplay().getSize(size);
        } else {
            size.set(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        }
        return size;
    }

    /**
     * Runs alpha and translationY together for 300 ms; the 300 ms hide delays elsewhere match this
     * duration.
     */
    private void animatePanel(float fromPos, float toPos, float fromOpacity, float toOpacity) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(translatePanel, "alpha", fromOpacity, toOpacity),
                ObjectAnimator.ofFloat(translatePanel, "translationY", fromPos, toPos));
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Observe drags on the panel without stealing events from the children
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        // Returning false never steals the gesture; children keep getting events while the drag
        // listener watches them.
        return false;
    }

    public interface HideListener{
        void onHide();
    }

    /**
     * Link span created by setMean; clicking it sends the link's URL-decoded target through
     * onText, which counts and looks it up like a tapped word. If decoding throws, the stack trace
     * is printed and the raw URL is used.
     */
    private class WordLinkSpan extends ClickableSpan {
        private String url;

        public WordLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            onText(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text uses the primary dark colour without an underline.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.colorPrimaryDark));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Drags the panel vertically with the pointer, then on release either snaps it to a resting
     * state, flings it up or away, or treats the gesture as a tap.
     */
    private class PanelTouchListener implements OnTouchListener {

        /**
         * The first pointer at ACTION_DOWN; moves and velocity follow only this pointer.
         */
        private int pointerId;

        private VelocityTracker velocityTracker;
        private float velocityY;

        private int lastY;
        private int downY;
        private int touchSlop;
        private int minFlingVelocity;

        private boolean dragging;

        public PanelTouchListener(Context context) {
            ViewConfiguration config = ViewConfiguration.get(context);
            this.touchSlop = config.getScaledTouchSlop();
            this.minFlingVelocity = config.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            final int action = ev.getActionMasked();

            // Until a drag starts, events outside the panel's current on-screen bounds (layout top
            // plus translation, through its height) are ignored. Once dragging, the finger is
            // followed anywhere.
            if (!dragging && (ev.getY() < (translatePanel.getTop() + translatePanel.getTranslationY()) || ev.getY() > (translatePanel.getTop() + translatePanel.getTranslationY() + translatePanel.getHeight())))
                return false;

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // One tracker is kept per gesture and recycled on UP or CANCEL, so a DOWN
                    // either obtains a new one or clears a leftover one.
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }

                    velocityTracker.addMovement(ev);
                    lastY = (int) ev.getY();
                    downY = (int) ev.getY();
                    pointerId = ev.getPointerId(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (velocityTracker == null) {
                        break;
                    }

                    int pointerIndex = ev.findPointerIndex(pointerId);
                    if (pointerIndex == -1) {
                        Log.e("panel_dev", "Invalid pointerId=" + pointerId + " in onTouchEvent");
                        break;
                    }

                    final int y = (int) ev.getY(pointerIndex);
                    // lastY only moves while dragging, so until the slop is crossed dy is the
                    // total distance from the down point.
                    float dy = y - lastY;

                    // The slop is taken off the first step so the panel does not jump. For
                    // example, with a slop of 24 a move of -30 becomes -6.
                    if (!dragging && Math.abs(dy) > touchSlop) {
                        dragging = true;
                        if (dy < 0) {
                            dy += touchSlop;
                        } else {
                            dy -= touchSlop;
                        }
                    }

                    if (dragging) {
                        // If the step would lift the panel's top above the window top, the top is
                        // pinned at 0. The drag then scrolls the text inside the ScrollView
                        // instead, but only when the text is taller than the panel.
                        if (translatePanel.getTop() + translatePanel.getTranslationY() + dy <= 0) {
                            translatePanel.setTranslationY(-translatePanel.getTop());
                            if (meanText.getHeight() - translatePanel.getHeight() > 0)
                                translatePanel.scrollBy(0, (int) -dy);
                        } else {
                            translatePanel.setTranslationY(translatePanel.getTranslationY() + dy);
                        }
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (velocityTracker == null) {
                        break;
                    }

                    // A touch that never passed the slop counts as a tap; otherwise the inner
                    // scroll is reset and the release speed decides between fling and snap.
                    if (!dragging) {
                        moveToPeek();
                    } else {
                        translatePanel.scrollTo(0, 0);

                        // Velocity is in pixels per second, the unit of the system's minimum fling
                        // velocity it is compared with.
                        velocityTracker.computeCurrentVelocity(1000);
                        velocityY = VelocityTrackerCompat.getYVelocity(velocityTracker, pointerId);

                        if (Math.abs(velocityY) > minFlingVelocity) {
                            fling(velocityY);
                        } else {
                            snapToNearest();
                        }
                    }

                    velocityTracker.recycle();
                    velocityTracker = null;
                    dragging = false;

                    break;
                }
                default:
                    return false;
            }

            return true;
        }

        /**
         * Negative velocity is upward. From the peek state an upward fling goes to the
         * bottom-aligned state through moveToPeek; from any other state it pulls the panel's top
         * to collapsedOffset. A downward fling dismisses the panel after the collapse animation.
         */
        private void fling(float velocity) {
            float targetPosition;

            if (velocity < 0) {
                if (panelState == 3) {
                    moveToPeek();
                    return;
                } else {
                    targetPosition = collapsedOffset - translatePanel.getTop();
                    panelState = 1;
                }
                animatePanel(translatePanel.getTranslationY(), targetPosition, 1, 1);


            } else {
                collapsePanel();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.INVISIBLE);
                        screenshotView.setCurrentWord(null);
                    }
                }, 300);
            }
        }

        /**
         * Thresholds are half and three quarters of the window height, with the half taken in
         * integer division. For a window 1920 high these are 960 and 1440. A top at or above 960
         * pulls to the top. A top down to 1440 bottom-aligns with a 50 dp gap, unless the panel is
         * too tall for that, in which case it also pulls to the top. Anything lower returns to
         * peek.
         */
        private void snapToNearest() {
            float targetPosition;
            float panelTop = translatePanel.getTop() + translatePanel.getTranslationY();
            float middle = getWindowSize().y / 2;
            float middleBetween = 3.0F * middle / 2.0F;

            if (panelTop <= middle) {
                targetPosition = collapsedOffset - translatePanel.getTop();
                panelState = 1;
            } else if (panelTop <= middleBetween) {
                targetPosition = getWindowSize().y - collapsedOffset - translatePanel.getTop() - translatePanel.getHeight();
                panelState = 2;
                if (translatePanel.getTop() + targetPosition < collapsedOffset) {
                    targetPosition = collapsedOffset - translatePanel.getTop();
                    panelState = 1;
                }
            } else {
                targetPosition = getWindowSize().y - peekOffset - translatePanel.getTop();
                panelState = 3;
            }
            animatePanel(translatePanel.getTranslationY(), targetPosition, 1, 1);
        }

        /**
         * Dismisses the instruction text if it is showing. Only in the peek state does it move the
         * panel, raising it to bottom-aligned, clamped so its top stays at or below
         * collapsedOffset; in other states a tap leaves it in place.
         */
        private void moveToPeek() {
            float currentPos = translatePanel.getTranslationY();
            float targetPosition;
            if (instructionText.getVisibility() == View.VISIBLE) {
                instructionText.setVisibility(View.GONE);
                firstUse = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    PrefsHelper.putInt(getContext(), "SETTING_TOUCH_POS_Y", 0);
                }
            }

            if (panelState == 3) {
                targetPosition = getWindowSize().y - collapsedOffset - translatePanel.getTop() - translatePanel.getHeight();

                if (translatePanel.getTop() + targetPosition < collapsedOffset) {
                    targetPosition = collapsedOffset - translatePanel.getTop();
                }

                panelState = 2;
                animatePanel(currentPos, targetPosition, 1, 1);
            }
        }
    }

    /**
     * Looks up the word off the UI thread and returns the display HTML, the cleaned word and a
     * short meaning, in that order, for showResult.
     */
    private class LookupTask extends AsyncTask<Void, Void, List<String>> {

        private String word;

        public LookupTask(String word) {
            this.word = word;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // A single word is stripped of everything except ASCII letters, hyphens, apostrophes
            // and whitespace, so "Hello," becomes "Hello"; a phrase containing a space is kept as
            // it is.
            String cleanWord = word.contains(" ") ? word : word.replaceAll("[^a-zA-Z\\-'\\s]", "");

            DictionaryRepository repository = new DictionaryRepository(getContext());
            List<WordMeaning> meanings = repository.lookup(cleanWord);
            String html = "";
            for (WordMeaning meaning : meanings) {
                // Meanings are separated by a blank line, and each starts with its word in bold.
                if (!html.equals("")) html += "<br/><br/>";
                // The formatting flag is false only when the repository's rating is positive and
                // its database name equals the one compared here.
                html += "<b>" + meaning.word.trim() + "</b>"
                        + AppUtils.formatDefinition(meaning.definition, getContext(), repository.getRating() <= 0 || !repository.getDbName().equals("English-Vietnamese.db"));
            }
            String shortMean = "";
            Log.d("panel_dev99", html);
            // This suffix marks that the last meaning was not found, which triggers the registry
            // translation.
            if (html.endsWith("<br/><br/><i>Not found</i>")) {
                // The registry result replaces the page only when its translation differs from its
                // source text. The word is recorded as recent whenever a result comes back, with
                // an empty short meaning if the two were equal.
                TextPair result = DictionaryRegistry.getInstance().getTranslation(cleanWord, repository.getDbName(), getContext());
                if (result != null) {
                    String mean = result.second;
                    if (!mean.equals(result.first)) {
                        shortMean = mean;
                        html = "<b>" + cleanWord + "</b><br/><br/>" + mean;
                    }
                    RecentWord recent = new RecentWord();
                    recent.word = cleanWord;
                    recent.mean = shortMean;
                    repository.addRecent(recent);
                }

                // If the lookup still ends in the not-found marker and there is no network, a
                // notice that a connection is needed is appended.
                if (html.endsWith("<br/><br/><i>Not found</i>") && !AppUtils.isNetworkConnected(getContext())) {
                    html += "<br/><i class='p10l'>" + getContext().getString(R.string.connect_required) + "</i>";
                }
            } else {
                // The short meaning comes from the first meaning's own field when it has one,
                // otherwise it is extracted from the built HTML.
                if (meanings.size() > 0 && meanings.get(0).shortMean != null)
                    shortMean = meanings.get(0).shortMean;
                else
                    shortMean = AppUtils.extractDefinition(html);

                RecentWord recent = new RecentWord();
                recent.word = cleanWord;
                recent.mean = shortMean;
                repository.addRecent(recent);
            }

            // The order of this list is the contract with showResult, which reads it by index.
            return Arrays.asList(html, cleanWord, shortMean);
        }

        @Override
        protected void onPostExecute(List<String> data) {
            showResult(data);
        }

        /**
         * When the panel is already up, it collapses first and swaps the text after 350 ms, past
         * the 300 ms animation, so the old meaning slides away before the new one rises.
         */
        protected void showResult(List<String> results) {
            final String html = results.get(0);
            final String word = results.get(1);
            final String shortMean = results.get(2);
            if (expanded) {
                collapsePanel();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMean(html);
                        expandPanel();
                    }
                }, 350);
            } else {
                setMean(html);
                expandPanel();
            }

            // Words longer than 30 characters hide the action row and show only the alternate read
            // button.
            if (word.length() > 30) {
                actionPanel.setVisibility(GONE);
                readAltButton.setVisibility(VISIBLE);
            } else {
                actionPanel.setVisibility(VISIBLE);
                readAltButton.setVisibility(GONE);
            }

            // The listeners are rebuilt for each result so they act on this result's word and
            // short meaning.
            readButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Speaker.getInstance(getContext()).speak(word);
                }
            });
            readAltButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Speaker.getInstance(getContext()).speak(word);
                }
            });

            // The favourite button is reset to its unsaved look on every new result.
            favoriteButton.setVisibility(VISIBLE);
            favoriteDoneButton.setVisibility(GONE);
            // Saves the word with status 0 and type "user", then swaps to the saved-state button;
            // no duplicate check is made here.
            favoriteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    LearningRepository repository = new LearningRepository(getContext());
                    FavoriteWord fav = new FavoriteWord();
                    fav.word = word;
                    fav.mean = shortMean;
                    fav.wstatus = 0;
                    fav.wtype = "user";
                    repository.saveFavorite(fav);
                    favoriteButton.setVisibility(GONE);
                    favoriteDoneButton.setVisibility(VISIBLE);
                }
            });

            // Hides the overlay and opens the detail screen for the word; FLAG_ACTIVITY_NEW_TASK
            // lets the start succeed even when the context is not an Activity.
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapsePanel();
                    setVisibility(View.INVISIBLE);
                    screenshotView.setCurrentWord(null);
                    Intent intent = new Intent(getContext(), WordDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("word", word);
                    getContext().startActivity(intent);
                }
            });

            // The spinner placed by onTapAt is hidden, and the screenshot is redrawn to reflect
            // the current word.
            loadingIcon.setVisibility(GONE);
            screenshotView.invalidate();
        }
    }
}
