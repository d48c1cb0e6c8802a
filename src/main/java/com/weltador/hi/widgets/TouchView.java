package com.weltador.hi.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.a.i;
import com.weltador.hi.R;
import com.weltador.hi.util.AppUtils;

/**
 * Touch icon with a repeating loading pulse and a pop-up message that hides when clicked.
 */
public class TouchView extends RelativeLayout {
    private TextView messageView;
    private ImageView icon;
    private boolean loading = false;
    private boolean messageVisible = false;

    public TouchView(Context context) {
        super(context);

        initView();
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        View view = inflate(this.getContext(), R.layout.touch_view, this);
        icon = (ImageView) view.findViewById(R.id.touch_icon);

        messageView = (TextView) view.findViewById(R.id.message);
        // Starts transparent; showMessage fades it in.
        messageView.setAlpha(0);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMessage();
            }
        });
    }

    /**
     * Ignored while a message is shown, so fading the view can't hide the message.
     */
    @Override
    public void setAlpha(float alpha) {
        if (!messageVisible) {
            super.setAlpha(alpha);
        }
    }

    /**
     * Passing false only clears the flag. Nothing is stopped here; the listener's loading check
     * below stops calling back in. Each call with true builds a new animation set.
     */
    public void setLoading(boolean load) {
        loading = load;
        if (load) {
            com.nineoldandroids.a.c set = new com.nineoldandroids.a.c();
            com.nineoldandroids.b.a_2.a(icon, icon.getMeasuredWidth() / 2.0f);
            com.nineoldandroids.b.a_2.b(icon, icon.getMeasuredHeight() / 2.0f);

            set.a(i.a(icon, "scaleX", 1, 1.1f, 1),
                    i.a(icon, "scaleY", 1, 1.1f, 1));
            set.b(1000);

            set.a(new com.nineoldandroids.a.a_2.a_3() {
                @Override
                public void a(com.nineoldandroids.a.a_2 animation) {

                }

                @Override
                public void b(com.nineoldandroids.a.a_2 animation) {
                    // Repeat the pulse while still loading
                    if (loading) {
                        TouchView.this.setLoading(loading);
                    }
                }

                @Override
                public void c(com.nineoldandroids.a.a_2 animation) {

                }
            });

            set.a();
        }
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // Called before showMessage, while messageVisible is still false, so the alpha change is
        // not ignored.
        TouchView.this.setAlpha(1);
        showMessage();
    }

    private void showMessage() {
        messageView.setVisibility(VISIBLE);

        com.nineoldandroids.a.c set = new com.nineoldandroids.a.c();
        com.nineoldandroids.b.a_2.a(messageView, 0);
        com.nineoldandroids.b.a_2.b(messageView, messageView.getMeasuredHeight() / 2.0f);

        set.a(i.a(messageView, "scaleX", 0, 1),
                i.a(messageView, "scaleY", 0, 1),
                i.a(messageView, "alpha", 0, 1));
        set.b(300);
        set.a();

        // Set right away, not when the animation finishes.
        messageVisible = true;
    }

    public void hideMessage() {
        // If the message is already hidden or gone, there is nothing to animate.
        if (messageView.getVisibility() != VISIBLE) {
            return;
        }

        com.nineoldandroids.a.c set = new com.nineoldandroids.a.c();
        com.nineoldandroids.b.a_2.a(messageView, 0);
        com.nineoldandroids.b.a_2.b(messageView, messageView.getMeasuredHeight() / 2.0f);

        set.a(i.a(messageView, "scaleX", 1, 0),
                i.a(messageView, "scaleY", 1, 0),
                i.a(messageView, "alpha", 1, 0));

        set.a(new com.nineoldandroids.a.a_2.a_3() {
            @Override
            public void a(com.nineoldandroids.a.a_2 animation) {

            }

            @Override
            public void b(com.nineoldandroids.a.a_2 animation) {
                messageView.setVisibility(GONE);
            }

            @Override
            public void c(com.nineoldandroids.a.a_2 animation) {

            }
        });

        set.b(300);
        set.a();

        // Cleared at once, so setAlpha takes effect again while the message shrinks.
        messageVisible = false;
    }

    /**
     * size is in dp, and the icon is made square.
     */
    public void setSize(int size) {
        int dimen = AppUtils.dpToPx(size, getResources());
        icon.getLayoutParams().height = dimen;
        icon.getLayoutParams().width = dimen;
        icon.requestLayout();
    }

    /**
     * alpha is a percentage, so 40 becomes 0.4.
     */
    public void setTransparent(int alpha) {
        icon.setAlpha(alpha / 100f);
    }

    /**
     * The listener below sets the whole view GONE, not only the icon.
     */
    public void hideIcon() {
        com.nineoldandroids.a.c set = new com.nineoldandroids.a.c();
        com.nineoldandroids.b.a_2.a(icon, icon.getMeasuredWidth() / 2.0f);
        com.nineoldandroids.b.a_2.b(icon, icon.getMeasuredHeight() / 2.0f);

        set.a(i.a(icon, "scaleX", 1, 0),
                i.a(icon, "scaleY", 1, 0));

        set.a(new com.nineoldandroids.a.a_2.a_3() {
            @Override
            public void a(com.nineoldandroids.a.a_2 animation) {

            }

            @Override
            public void b(com.nineoldandroids.a.a_2 animation) {
                TouchView.this.setVisibility(GONE);
            }

            @Override
            public void c(com.nineoldandroids.a.a_2 animation) {

            }
        });

        set.b(300);
        set.a();
    }

    public void showIcon() {
        // Made visible first, because a GONE view draws nothing to animate.
        TouchView.this.setVisibility(VISIBLE);

        com.nineoldandroids.a.c set = new com.nineoldandroids.a.c();
        com.nineoldandroids.b.a_2.a(icon, icon.getMeasuredWidth() / 2.0f);
        com.nineoldandroids.b.a_2.b(icon, icon.getMeasuredHeight() / 2.0f);

        set.a(i.a(icon, "scaleX", 0, 1),
                i.a(icon, "scaleY", 0, 1));
        set.b(300);
        set.a();
    }

}
