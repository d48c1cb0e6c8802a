/*
 * Shows a word either as text or as an image loaded from the app's images folder. A tap reveals a
 * coloured overlay (or the image, in type 2) in a circle growing from the touch point, then
 * reports the card's value to a SelectListener. fullHeight and overlayHeight must be set before
 * initViews, since they choose the layout and size the overlay; bindCard fills the card and
 * setType picks which views are shown. setValue colours the overlay and stores the number passed
 * on select, and by default a card accepts one tap and then ignores further ones.
 */
package com.weltador.hi.widgets;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltador.hi.R;
import com.weltador.hi.model.WordEntry;
import com.weltador.hi.util.AppUtils;

import io.codetail.animation.ViewAnimationUtils;

import java.io.File;

public class TouchFeedbackCard extends RelativeLayout {
    private TextView overlayPanel;
    private ImageView image;

    private TextView wordText;
    private TextView divider;
    private TextView imageWord;

    private SelectListener selectListener;
    private WordEntry cardData;
    /**
     * Display mode from setType: 1 and 2 show text, 3 shows the image with a caption, 4 the image
     * alone; -1 until setType is called.
     */
    private int type;
    /**
     * Passed to SelectListener.onSelect; 1 gives the primary colour, any other value the fail
     * colour.
     */
    private int value = -1;
    /**
     * Own flag, not the View's clickable state; setClickable writes only this.
     */
    private boolean clickable = true;
    /**
     * When true, the card stays tappable after a select.
     */
    private boolean clickManyTime = false;
    private boolean fullHeight = false;
    /**
     * True while the image view holds the placeholder or nothing loaded from file; clearImage
     * leaves it alone in that case.
     */
    private boolean imageMissing = true;

    private int overlayHeight = 0;

    public TouchFeedbackCard(Context context) {
        super(context);

        initViews();
    }

    /**
     * Both fields are assigned before initViews, which reads them to pick the layout and size the
     * overlay.
     */
    public TouchFeedbackCard(Context context, boolean fullHeight, int overlayHeight) {
        super(context);
        this.fullHeight = fullHeight;
        this.overlayHeight = overlayHeight;

        initViews();
    }

    public TouchFeedbackCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public TouchFeedbackCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void setClickManyTime(boolean clickManyTime) {
        this.clickManyTime = clickManyTime;
    }

    public String getWordString() {
        // bindCard must have run first; cardData is null before that.
        return cardData.getBaseWord();
    }

    @Override
    public void setClickable(boolean value) {
        // Does not call super, so the View's own clickable state is unchanged; onTouchEvent reads
        // this flag.
        clickable = value;
    }

    public void setListener(SelectListener listener) {
        selectListener = listener;
    }

    public void setValue(int value) {
        if (value == 1) {
            setColor(getResources().getColor(R.color.colorPrimary));
        } else {
            setColor(getResources().getColor(R.color.cardFail));
        }

        this.value = value;
    }

    public void bindCard(WordEntry entry, boolean isLearnMeaning) {
        // Runs before imageMissing is reset, so it sees the previous binding's state.
        clearImage();
        cardData = entry;
        // In meaning mode, both the text and the image caption show the meaning instead of the
        // base word.
        wordText.setText(isLearnMeaning ? entry.mean : entry.getBaseWord());
        imageWord.setText(isLearnMeaning ? entry.mean : entry.getBaseWord());

        imageMissing = true;
        // Type 1 is text-only, so no image is loaded; the default -1 and type 2 still load one,
        // and type 2 reveals it on tap.
        if (type != 1) {
            // The file name is the entry name plus .jpg inside the app's images folder.
            String imagePath = AppUtils.getImagesDir(getContext()) + File.separator + entry.getName() + ".jpg";
            if (new File(imagePath).exists()) {
                Glide.with(getContext()).load(new File(imagePath)).into(image);
                imageMissing = false;
            } else {
                // show no image available
                image.setImageResource(R.drawable.no_image_available);
                imageMissing = true;
            }
        }
    }

    private void initViews() {
        View contentView = inflate(getContext(), fullHeight ? R.layout.touch_feedback_card_full_heigh : R.layout.touch_feedback_card, this);

        wordText = contentView.findViewById(R.id.word_text);
        overlayPanel = contentView.findViewById(R.id.overlay_panel);
        // Zero, the default, keeps the layout's own height.
        if (overlayHeight > 0) {
            overlayPanel.setHeight(overlayHeight);
        }
        divider = contentView.findViewById(R.id.setting_divider);

        imageWord = contentView.findViewById(R.id.image_word);
        image = contentView.findViewById(R.id.image);

        type = -1;
    }

    public void setColor(int color) {
        overlayPanel.setBackgroundColor(color);
    }

    public void setCardColors(int backgroundColorId, int textColorId) {
        wordText.setBackgroundColor(getResources().getColor(backgroundColorId));
        wordText.setTextColor(getResources().getColor(textColorId));
        // Hides the overlay so the colours set here show through.
        overlayPanel.setVisibility(INVISIBLE);
    }

    public void setType(int type) {
        this.type = type;

        switch (type) {
            case 1:
            case 2:
                wordText.setVisibility(VISIBLE);
                // Type 2 hides the image until a tap reveals it in place of the overlay.
                image.setVisibility(GONE);
                overlayPanel.setVisibility(INVISIBLE);
                divider.setVisibility(INVISIBLE);
                imageWord.setVisibility(INVISIBLE);
                break;
            case 3:
                wordText.setVisibility(INVISIBLE);
                image.setVisibility(VISIBLE);

                divider.setVisibility(VISIBLE);
                imageWord.setVisibility(VISIBLE);
                overlayPanel.setVisibility(INVISIBLE);
                break;

            case 4:
                wordText.setVisibility(INVISIBLE);
                image.setVisibility(VISIBLE);

                divider.setVisibility(INVISIBLE);
                imageWord.setVisibility(INVISIBLE);
                overlayPanel.setVisibility(INVISIBLE);
                break;

        }
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    int downX;
    int downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickable) {
            return super.onTouchEvent(event);
        }

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int)event.getX();
            downY = (int)event.getY();
        }

        if (action == MotionEvent.ACTION_UP) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            int dX = Math.abs(x - downX);
            int dY = Math.abs(y - downY);
            // A lift within 29 px of the press on both axes counts as a tap; longer moves are
            // ignored.
            if (dX < 30 && dY < 30) {


                float w = this.getWidth();
                float h = this.getHeight();

                // The reveal radius is the distance to the farthest corner, so the circle covers
                // the whole card. Example: on a 200 by 100 card, a tap at (50, 20) gives corner
                // distances 53.9, 94.3, 170.0 and 151.3, so the radius is 170.
                float distanceTopLeft = (float) Math.hypot(x, y);
                float distanceBottomLeft = (float) Math.hypot(x, h - y);
                float distanceBottomRight = (float) Math.hypot(w - x, h - y);
                float distanceTopRight = (float) Math.hypot(w - x, y);
                float maxDistance = distanceTopLeft;

                maxDistance = Math.max(maxDistance, distanceBottomLeft);
                maxDistance = Math.max(maxDistance, distanceBottomRight);
                maxDistance = Math.max(maxDistance, distanceTopRight);


                (type == 2 ? image : overlayPanel).setVisibility(VISIBLE);

                // Before Lollipop the view just appears, without the circular reveal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Animator anim = ViewAnimationUtils.createCircularReveal((type == 2 ? image : overlayPanel), x, y, 0, maxDistance);
                    anim.setInterpolator(new AccelerateDecelerateInterpolator());
                    anim.setDuration(350);
                    anim.start();
                }


                if (selectListener != null) {
                    selectListener.onSelect(value);
                }

                // Turns off further taps after the first unless clickManyTime is set; later
                // touches go to the superclass.
                if (!clickManyTime) {
                    setClickable(false);
                }
            }
        }

        // Consuming every event, including ACTION_DOWN, is what lets ACTION_UP reach this method.
        return true;
    }

    public void clearImage() {
        if (image != null) {
            // Only a file-loaded image is cleared; the placeholder resource is kept.
            if (!imageMissing) {
                image.setImageDrawable(null);
            }
        }
    }

    public interface SelectListener {
        void onSelect(int value);
    }
}
