/*
 * Shows a bitmap placed so its pixels line up with raw screen coordinates, turns taps on it into
 * on-device text recognition, and underlines the recognised word. A touch handler filters taps by
 * touch slop and waits 200 ms, so a second quick tap can mark a double tap. It then starts a
 * DetectTask, which sets busy, crops the image around the tap, runs a TextRecognizer in the
 * background, and finds the word whose box holds the tap along with its surrounding sentence. On
 * the UI thread the result replaces words, the callback sends the TapListener either the single
 * word (single tap) or the sentence (double tap), and busy is cleared. While busy is set, touches
 * are swallowed and detectWordAt returns at once.
 */
package com.weltador.hi.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.weltador.hi.R;
import com.weltador.hi.model.ScreenshotRegion;
import com.weltador.hi.model.WordRegion;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.Logger;
import com.weltador.hi.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class TextImageView extends View {
    public interface TapListener {
        void onTapAt(int x, int y);
        void onText(String word);
        void onNoWord();
    }

    /**
     * Result of the latest detection, replaced in onDetectionDone; the callback reads its first
     * entry.
     */
    private List<WordRegion> words;
    private Bitmap image;
    private Paint imagePaint;
    private Paint linePaint;
    /**
     * Gap in px (2 dp) between a word's bottom edge and its underline.
     */
    private int lineOffset = 0;

    /**
     * Word drawn with an underline; set from the first detected word or by setCurrentWord.
     */
    private WordRegion currentWord;
    /**
     * True from DetectTask construction until onDetectionDone, so detections never overlap.
     */
    private boolean busy = false;
    /**
     * Crop limits in px (300 dp and 220 dp), passed to AppUtils.cropBitmap.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Read from preferences once at construction; the value 1 turns detection off.
     */
    private int translateType = -1;
    private TapListener listener;
    /**
     * Bounds of the cropped region in image coordinates, written by detectWords; needed to map the
     * recognizer's crop-relative boxes back to the screen.
     */
    private Rect cropRect;
    /**
     * Time in ms of the previous accepted tap, used for the 200 ms double-tap window.
     */
    private long lastTapTime = 0;
    private int touchY;
    /**
     * Set by the touch handler and read when the result arrives, to choose between word and
     * sentence; detectWordAt clears it.
     */
    boolean doubleTap = false;

    Handler handler;

    /**
     * Display size in px, captured once in initView; getOffset derives the area above the view
     * from it.
     */
    private Point screenSize;

    public TextImageView(Context context) {
        super(context);
        initView();
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        translateType = PrefsHelper.getInt(this.getContext(), "TRANSLATE_TYPE", -1);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        imagePaint = new Paint();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AppUtils.dpToPx(2, getResources()));

        setOnTouchListener(new TouchHandler());
        // Registering a click listener marks the view clickable; the touch listener does the
        // actual work.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lineOffset = AppUtils.dpToPx(2, getResources());
        maxWidth = AppUtils.dpToPx(300, getContext().getResources());
        maxHeight = AppUtils.dpToPx(220, getContext().getResources());

        // Bound to the thread that built the view, so delayed tap handling runs on that thread's
        // looper.
        handler = new Handler();
    }

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    public void setData(List<WordRegion> words) {
        this.words = words;
        invalidate();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        invalidate();
    }

    /**
     * Called from onDetectionDone after words already holds the result, so the field and the words
     * parameter are the same list; the x and y arguments are not used here.
     */
    private WordsCallback wordsCallback = new WordsCallback() {
        @Override
        public void onWordsFound(List<WordRegion> words, int x, int y) {
            // With no crop region, no detection has produced coordinates yet, so nothing is
            // reported.
            if (listener == null || cropRect == null) {
                return;
            }

            if (TextImageView.this.words.size() > 0) {
                currentWord = TextImageView.this.words.get(0);
                // A single tap reports only the word; a double tap reports the sentence collected
                // in recognizedText, which ends with a space.
                if (!doubleTap) {
                    listener.onText(currentWord.word);
                    Logger.log("tapdebug2", recognizedText);
                } else {
                    Logger.log("tapdebug2", "DT: " + recognizedText);
                    listener.onText(recognizedText);
                }
            } else {
                // An empty result (no hit, or recognizer unavailable) is reported as null.
                listener.onText(null);
            }
        }
    };

    /**
     * Starts a detection at a point without the tap timing; x and y must be raw screen
     * coordinates, like those from the touch handler. When detection is not possible this calls
     * onNoWord, whereas the touch handler calls onText(null) in the same case.
     */
    public void detectWordAt(int x, int y) {
        if (busy) {
            return;
        }
        doubleTap = false;

        // Detection needs Lollipop or later, a translateType other than 1, and an image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                translateType != 1 &&
                image != null) {
            touchY = y;
            if (listener != null) {
                listener.onTapAt(x, y);
            }
            (new DetectTask(x, y, getContext(), wordsCallback)).execute();
        } else {
            if (listener != null) {
                listener.onNoWord();
            }
        }
    }

    /**
     * Only drops the reference; no redraw is requested here.
     */
    public void clearImage() {
        image = null;
    }

    public boolean hasImage() {
        return image != null;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (image != null) {
            // Shifting the bitmap up by the height above the view puts image pixel (x, y) under
            // screen point (x, y), matching the raw touch coordinates. Example: with offset 120,
            // image row 500 is drawn at view row 380, which is screen row 500.
            canvas.drawBitmap(image, 0, -getOffset(), imagePaint);
        }

        if (currentWord != null && cropRect != null) {
            // Word bounds are relative to the crop, so adding cropRect gives image (screen)
            // coordinates and subtracting the offset gives view coordinates; the line runs the
            // word's full width, lineOffset below its bottom edge.
            canvas.drawLine(
                    cropRect.left + currentWord.bounds.left, cropRect.top + currentWord.bounds.bottom - getOffset() + lineOffset,
                    cropRect.left + currentWord.bounds.right, cropRect.top + currentWord.bounds.bottom - getOffset() + lineOffset,
                    linePaint);
        }
    }

    /**
     * This is the height of the screen area above this view. Example: a portrait screen 1920 px
     * tall with a view 1800 px tall gives offset 120. The size is captured at construction, so
     * the screen height is its short side in landscape and its long side in portrait.
     */
    private int getOffset() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Math.min(screenSize.x, screenSize.y) - getHeight();
        } else {
            return Math.max(screenSize.x, screenSize.y) - getHeight();
        }
    }

    private class TouchHandler implements OnTouchListener {
        private int downX;
        private int downY;
        private int touchSlop;

        public TouchHandler() {
            ViewConfiguration vc = ViewConfiguration.get(getContext());
            touchSlop = vc.getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every event while a detection runs, including ACTION_DOWN,
            // so downX and downY keep their previous values.
            if (busy) {
                return true;
            }

            int pointerIndex = event.getActionIndex();
            int action = event.getActionMasked();
            // Raw screen coordinates, not view-local ones; draw explains how they line up with the
            // image.
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    return true;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is treated the same as a lift.
                case MotionEvent.ACTION_CANCEL:
                    Logger.log("tapdebug", "click word " + x + ":" + y);
                    int dX = Math.abs(x - downX);
                    int dY = Math.abs(y - downY);

                    // Movement within the system touch slop on both axes counts as a tap; anything
                    // larger is a drag and gives onNoWord.
                    if (dX <= touchSlop && dY <= touchSlop) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                                translateType != 1 &&
                                image != null) {
                            long currentTap = System.currentTimeMillis();
                            Logger.log("tapdebug2", "click");
                            // Example: taps at 1000 and 1150 ms differ by 150, so the second one
                            // marks a double tap.
                            if (currentTap - lastTapTime <= 200) {
                                doubleTap = true;
                                Logger.log("tapdebug2", "double click");
                            } else {
                                doubleTap = false;
                            }

                            // Dropping the pending runnable means only the latest tap in a burst
                            // starts detection: the first tap of a double tap never runs, and the
                            // second runs 200 ms later with doubleTap still true.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    touchY = y;
                                    if (listener != null) {
                                        listener.onTapAt(x, y);
                                    }
                                    (new DetectTask(x, y, getContext(), wordsCallback)).execute();
                                }
                            }, 200);
                            lastTapTime = currentTap;

                        } else {
                            if (listener != null) {
                                // Detection is unavailable here, so a null word is reported.
                                listener.onText(null);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onNoWord();
                        }
                    }

                    return true;
                default: return false;
            }
        }
    }

    /**
     * One-shot task: built on the UI thread, recognition runs in doInBackground, and the result
     * arrives through onPostExecute.
     */
    private class DetectTask extends AsyncTask<Void, Void, List<WordRegion>> {
        private WordsCallback callback;
        private int tapY, tapX;
        private Context context;
        private TextRecognizer recognizer;

        @Override
        protected void onPostExecute(List<WordRegion> words) {
            // onPostExecute runs on the UI thread, so the field updates and listener calls in
            // onDetectionDone happen there.
            onDetectionDone(words);
        }

        public DetectTask(int tapX, int tapY, Context context, WordsCallback callback) {
            super();
            this.callback = callback;
            this.tapY = tapY;
            this.tapX = tapX;

            this.context = context;
            // Set on the UI thread before execute, so no tap starts a second detection meanwhile.
            busy = true;
        }

        @Override
        protected List<WordRegion> doInBackground(Void... params) {
            return detectWords();
        }

        /**
         * Runs on the background thread. busy is set in the constructor and cleared in
         * onDetectionDone on the UI thread. A new recognizer is built on each call and released
         * afterwards.
         */
        protected List<WordRegion> detectWords() {
            List<WordRegion> result = new ArrayList<>();
            recognizer = new TextRecognizer.Builder(context).build();

            if (!recognizer.isOperational()) {
                // The recognizer's dependencies are not available yet.
                Log.w("TextImageView", "Detector dependencies are not yet available.");

                // Tell the user when the device is low on storage.
                IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                // Registering a null receiver returns the sticky low-storage broadcast if one is
                // current, so a non-null result means storage is low.
                boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

                if (hasLowStorage) {
                    AppUtils.showToastResource(context, R.string.low_storage_error);
                    Log.w("TextImageView", context.getString(R.string.low_storage_error));
                    Crashlytics.setString("error", context.getString(R.string.low_storage_error));
                }
                Crashlytics.logException(new Exception("TextRecognizer is not Operational"));
                // An empty result makes the callback report null; the recognizer is still released
                // in onDetectionDone.
                return result;
            }

            // Crops around the tap within the px limits; the returned bounds locate the crop
            // inside the full image.
            ScreenshotRegion screenRegion = AppUtils.cropBitmap(image, tapY, maxWidth, tapX, maxHeight);
            cropRect = screenRegion.bounds;

            Frame imageFrame = new Frame.Builder().setBitmap(screenRegion.image).build();
            // Recognition runs on the crop only, so every box it returns is relative to the crop's
            // top-left corner.
            SparseArray<TextBlock> textBlocks = recognizer.detect(imageFrame);

            // Collect the sentence around the tapped word; stop once that sentence ends.
            boolean gotWords = false;
            // Blocks are walked in key order, and the loop stops after the first block that
            // contains a hit.
            for (int i = 0; i < textBlocks.size() && !gotWords; i++) {
                TextBlock textBlock = textBlocks.get(textBlocks.keyAt(i));
                // Reset for each block, so collected text never spans blocks. Example: in "Hello
                // world. Good day." a tap on "Good" leaves "Good day. ", because the reset after
                // "world." drops "Hello world. " and "day." ends the block.
                recognizedText = "";
                boolean isBlockFinished = false;
                boolean sentenceEnded = false;
                for (Text line : textBlock.getComponents()) {
                    if (isBlockFinished) {
                        break;
                    }
                    for (Text word : line.getComponents()) {
                        if (isBlockFinished) {
                            break;
                        }
                        if (sentenceEnded) { //previous word ended a sentence
                            recognizedText = "";
                            sentenceEnded = false;
                        }

                        recognizedText += word.getValue() + " ";
                        // Any word containing . ? ! or ; ends a sentence, including abbreviations.
                        // Once the tapped word is found, the next such word is appended and ends
                        // the block before it is hit-tested; a tapped word that ends its sentence
                        // ends the block itself.
                        if (word.getValue().contains(".") || word.getValue().contains("?") || word.getValue().contains("!") || word.getValue().contains(";")) {
                            if (gotWords) {
                                isBlockFinished = true;
                                sentenceEnded = true;
                                break;
                            }
                            sentenceEnded = true;
                        }

                        WordRegion wordRegion = new WordRegion(word.getValue(),
                                word.getBoundingBox().left, word.getBoundingBox().top,
                                word.getBoundingBox().right, word.getBoundingBox().bottom);

                        // Edges are inclusive; the tap is in screen coordinates, so the box is
                        // shifted by the crop origin first. Words after the hit in the same
                        // sentence are still tested until the sentence ends.
                        if (cropRect.left + wordRegion.bounds.left <= tapX && tapX <= cropRect.left + wordRegion.bounds.right &&
                                cropRect.top + wordRegion.bounds.top <= tapY && tapY <= cropRect.top + wordRegion.bounds.bottom) {
                            result.add(wordRegion);
                            gotWords = true;
                            // If the tapped word itself closed the sentence, the block ends at
                            // once; otherwise collection runs on to the next sentence end.
                            isBlockFinished = sentenceEnded;
                        }
                    }
                }
            }

            return result;
        }

        protected void onDetectionDone(List<WordRegion> result) {
            // Stored before the callback runs, because the callback reads this field rather than
            // its argument.
            words = result;
            if (callback != null) {
                callback.onWordsFound(result, tapX, tapY);
            }
            // Cleared only after the listener has been called, so a detectWordAt call made inside
            // onText still sees busy and returns.
            busy = false;

            if (recognizer != null) {
                // Each task builds its own recognizer, so only that instance is released here.
                recognizer.release();
            }
        }

    }

    private interface WordsCallback {
        void onWordsFound(List<WordRegion> result, int x, int y);
    }

    /**
     * Sentence around the last hit, with a space after each word; written by detectWords on the
     * background thread and read by the callback.
     */
    String recognizedText;

    /**
     * Replaces the underlined word; null removes the underline at the next draw.
     */
    public void setCurrentWord(WordRegion currentWord) {
        this.currentWord = currentWord;
    }

    public boolean isBusy() {
        return busy;
    }
}
