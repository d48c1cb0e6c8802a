// Stand-in for lapism SearchView 2.x's SearchAdapter: the suggestion list under the search bar.
// A subclass supplies the Filter that the SearchView runs on each text change; its results go
// into getResultsList().
package com.lapism.searchview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private final List<SearchItem> results = new ArrayList<>();
    private OnSearchItemClickListener onSearchItemClickListener;

    /**
     * The context argument is ignored in this stub, while the library's adapter uses it.
     */
    public SearchAdapter(Context context) {
    }

    public List<SearchItem> getResultsList() {
        return results;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        onSearchItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        row.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (onSearchItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // The subtitle is always null in this stub, since rows carry only a title; the
                // library's rows can also have a subtitle.
                onSearchItemClickListener.onSearchItemClick(position, results.get(position).getTitle(), null);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchItem item = results.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon1Resource, 0, 0, 0);
    }

    public interface OnSearchItemClickListener {
        void onSearchItemClick(int position, CharSequence title, CharSequence subtitle);
    }
}
