/*
 * A single-key widget that inflates the key_view layout and wraps one TextView, whose text is set
 * and read back as a plain String.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltador.hi.R;

public class KeyView extends RelativeLayout {
    private TextView textView;

    public KeyView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.key_view, this);
        textView = view.findViewById(R.id.txt_key);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Converting the CharSequence to a String drops any styling on the text.
     */
    public String getText() {
        return textView.getText().toString();
    }
}
