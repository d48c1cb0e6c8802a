/*
 * A list-row widget that inflates the learn_item layout and fills its icon, title and subtitle
 * through setters. The views are found once during construction.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltador.hi.R;

public class LearnItemView extends RelativeLayout {
    /**
     * Public, unlike the other child views, so callers can reach the ImageView directly and not
     * only through setIcon.
     */
    public ImageView icon;
    private TextView titleView;
    private TextView subTitleView;

    public LearnItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.learn_item, this);
        icon = view.findViewById(R.id.item_icon);
        titleView = view.findViewById(R.id.item_title);
        subTitleView = view.findViewById(R.id.item_sub_title);
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
    }
}
