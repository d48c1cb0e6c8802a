/*
 * Connects LearnCardView to its inflated layout. The constructor fills mTitle and mLoadingPanel
 * from the source view and routes clicks on btnSeeAll to seeAll through a debouncing listener.
 * unbind undoes all of this, and only once.
 */
package com.weltador.hi.widgets;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltador.hi.R;

public class LearnCardView_ViewBinding implements Unbinder {
    private LearnCardView target;

    private View seeAllView;

    public LearnCardView_ViewBinding(final LearnCardView target, View source) {
        this.target = target;

        View view;
        // The required lookups fail, naming the quoted field or method, when the id is absent or
        // the view has another type.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.list_title, "field 'mTitle'", TextView.class);
        target.mLoadingPanel = Utils.findRequiredViewAsType(source, R.id.loading_panel, "field 'mLoadingPanel'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btnSeeAll, "method 'seeAll'");
        seeAllView = view;
        // The debouncing listener collapses clicks that arrive in quick succession into one seeAll
        // call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.seeAll();
            }
        });
    }

    @Override
    public void unbind() {
        LearnCardView target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mLoadingPanel = null;

        // Removing the listener stops the button from calling back into the cleared target.
        seeAllView.setOnClickListener(null);
        seeAllView = null;
    }
}
