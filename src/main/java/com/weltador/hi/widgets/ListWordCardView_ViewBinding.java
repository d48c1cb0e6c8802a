/*
 * Connects ListWordCardView to its inflated layout. The constructor fills mList and mTitle from
 * the source view and routes clicks on btnSeeAll to seeAll through a debouncing listener. unbind
 * undoes all of this, and only once.
 */
package com.weltador.hi.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weltador.hi.R;

public class ListWordCardView_ViewBinding implements Unbinder {
    private ListWordCardView target;

    private View seeAllView;

    public ListWordCardView_ViewBinding(final ListWordCardView target, View source) {
        this.target = target;

        View view;
        // The required lookups fail, naming the quoted field or method, when the id is absent or
        // the view has another type.
        target.mList = Utils.findRequiredViewAsType(source, R.id.word_list, "field 'mList'", RecyclerView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.list_title, "field 'mTitle'", TextView.class);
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
        ListWordCardView target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
        target.mTitle = null;

        // Removing the listener stops the button from calling back into the cleared target.
        seeAllView.setOnClickListener(null);
        seeAllView = null;
    }
}
