/*
 * A list-row widget that inflates the game_item layout into itself and exposes setters for its
 * icon, title and check mark. The child views are looked up once in the constructor, so any setter
 * can be called right after construction.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltador.hi.R;

public class GameItemView extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private ImageView checkView;

    public GameItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.game_item, this);
        iconView = view.findViewById(R.id.item_icon);
        checkView = view.findViewById(R.id.check_icon);
        titleView = view.findViewById(R.id.item_title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * GONE rather than INVISIBLE, so an unchecked row also gives up the check mark's space in the
     * layout.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            checkView.setVisibility(VISIBLE);
        } else {
            checkView.setVisibility(GONE);
        }
    }
}
