// Stand-in for lapism SearchView 2.x's SearchView: a search bar built in code (logo, text field)
// over a suggestion list. Each text change runs the adapter's Filter; the keyboard's action
// submits. Version 4000 (toolbar) is always shown; 4001 (menu item) stays hidden until
// open(MenuItem). Logo 1002 is a back arrow; margins 5001 (toolbar) float the bar, 5002 (menu
// item) fit it to the top.
package com.lapism.searchview.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lapism.searchview.Search;

public class SearchView extends FrameLayout {
    private static final int VERSION_MENU_ITEM = 4001;
    private static final int VERSION_MARGINS_TOOLBAR = 5001;
    private static final int LOGO_ARROW = 1002;

    private final TextView logo;
    private final EditText queryText;
    private final RecyclerView suggestions;
    private RecyclerView.Adapter adapter;
    private Filter filter;
    private int version;
    private boolean open;
    private Search.OnLogoClickListener onLogoClickListener;
    private Search.OnOpenCloseListener onOpenCloseListener;
    private Search.OnQueryTextListener onQueryTextListener;

    private final RecyclerView.AdapterDataObserver listUpdater = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showSuggestions();
        }
    };

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Custom XML attributes in attrs are not read here, unlike the library, which styles the view
     * from them.
     */
    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The frame takes the focus the text field gives up on close (see close()).
        setFocusableInTouchMode(true);
        int padding = dp(12);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);

        logo = new TextView(context);
        logo.setText("\u2630");
        logo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        logo.setPadding(padding, padding, padding, padding);
        logo.setOnClickListener(view -> {
            if (onLogoClickListener != null) onLogoClickListener.onLogoClick();
            else if (open) close();
        });
        bar.addView(logo);

        queryText = new EditText(context);
        queryText.setSingleLine(true);
        queryText.setBackgroundColor(Color.TRANSPARENT);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setOnEditorActionListener((view, actionId, event) -> {
            submit();
            return true;
        });
        queryText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) open();
        });
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s);
                if (filter != null) filter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bar.addView(queryText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        suggestions = new RecyclerView(context);
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        suggestions.setBackgroundColor(Color.WHITE);
        suggestions.setVisibility(GONE);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        column.addView(suggestions, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setVersion(int version) {
        this.version = version;
        setVisibility(version == VERSION_MENU_ITEM && !open ? GONE : VISIBLE);
    }

    public void setVersionMargins(int versionMargins) {
        int margin = versionMargins == VERSION_MARGINS_TOOLBAR ? dp(8) : 0;
        setPadding(margin, margin, margin, margin);
    }

    public void setLogo(int logo) {
        // The logo is a text glyph here, not one of the library's drawable icons; any value other
        // than the arrow shows the menu glyph.
        this.logo.setText(logo == LOGO_ARROW ? "\u2190" : "\u2630");
    }

    public void setHint(CharSequence hint) {
        queryText.setHint(hint);
    }

    public void setHint(int hintResId) {
        queryText.setHint(hintResId);
    }

    public void setOnLogoClickListener(Search.OnLogoClickListener listener) {
        onLogoClickListener = listener;
    }

    public void setOnOpenCloseListener(Search.OnOpenCloseListener listener) {
        onOpenCloseListener = listener;
    }

    public void setOnQueryTextListener(Search.OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(listUpdater);
        this.adapter = adapter;
        filter = adapter instanceof Filterable ? ((Filterable) adapter).getFilter() : null;
        adapter.registerAdapterDataObserver(listUpdater);
        suggestions.setAdapter(adapter);
        showSuggestions();
    }

    /** Sets the text (null clears it); submits it too when asked. */
    public void setQuery(CharSequence query, boolean submit) {
        queryText.setText(query);
        queryText.setSelection(queryText.length());
        if (submit) submit();
    }

    /** Shows the bar (a menu item's search), focuses the field and shows the suggestions. */
    public void open(MenuItem menuItem) {
        // The menu item is ignored here; the library uses its position to animate the bar open,
        // while this stub just shows the bar at once.
        open();
    }

    public void close() {
        if (!open) return;
        open = false;
        requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        showSuggestions();
        // The bar disappears at once here; the library animates it closed.
        if (version == VERSION_MENU_ITEM) setVisibility(GONE);
        if (onOpenCloseListener != null) onOpenCloseListener.onClose();
    }

    private void open() {
        if (open) return;
        open = true;
        setVisibility(VISIBLE);
        queryText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(queryText, InputMethodManager.SHOW_IMPLICIT);
        showSuggestions();
        if (onOpenCloseListener != null) onOpenCloseListener.onOpen();
    }

    private void submit() {
        CharSequence query = queryText.getText().toString();
        if (onQueryTextListener != null && !TextUtils.isEmpty(query)) onQueryTextListener.onQueryTextSubmit(query);
    }

    private void showSuggestions() {
        suggestions.setVisibility(open && adapter != null && adapter.getItemCount() > 0 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
