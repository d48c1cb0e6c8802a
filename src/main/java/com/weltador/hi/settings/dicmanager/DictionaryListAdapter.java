/*
 * Regroups dictionaries for a RecyclerView into a downloaded section and an available section,
 * each led by a header row. Header rows are ordinary DicItem objects whose name starts with
 * GROUP_PREFIX, so one layout and one holder serve both kinds and bindItem tells them apart by
 * that prefix. buildGroupedList runs in the constructor and in setDictionaries, and getItemCount
 * and bindItem read the list it builds. Row actions go to a DictionaryItemListener, while
 * selectItem marks a default dictionary and redraws.
 */
package com.weltador.hi.settings.dicmanager;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltador.hi.R;

import java.util.ArrayList;
import java.util.List;

public class DictionaryListAdapter extends RecyclerView.Adapter<DictionaryListAdapter.DictionaryViewHolder> {

    /**
     * Receives stop, remove and set-default actions; while it is null, bindItem attaches no click
     * handlers.
     */
    private DictionaryItemListener listener;
    /**
     * After construction this holds the list built by buildGroupedList, a new list object that
     * includes header rows, not the list passed in.
     */
    public List<DicItem> dictionaries;
    private Context context;
    /**
     * Marks a section header name; bindItem strips it for display, and buildGroupedList drops
     * input items carrying it, so regrouping never repeats headers.
     */
    private static final String GROUP_PREFIX = "__G__:";

    public DictionaryListAdapter(List<DicItem> items, Context context) {
        this.dictionaries = items;
        this.context = context;
        this.buildGroupedList();
    }

    /**
     * Regroups the list but does not notify the RecyclerView, so rows change on screen only once
     * the caller notifies the adapter.
     */
    public void setDictionaries(List<DicItem> dictionaries) {
        this.dictionaries = dictionaries;
        this.buildGroupedList();
    }

    private boolean groupHeaderShown = false;

    /**
     * Makes two passes in input order: the first keeps downloaded items, the second the rest, and
     * a header goes in just before the first item of each pass, so an empty section gets no
     * header. For example [A downloaded, B not, C downloaded] becomes [downloaded header, A, C,
     * available header, B], and an empty input stays empty.
     */
    public void buildGroupedList() {
        List<DicItem> newList = new ArrayList<>();
        boolean downloadedshown = false;
        for (DicItem i : this.dictionaries) {
            if (i.name.startsWith(GROUP_PREFIX)) {
                continue;
            } else {
                if (!i.downloaded) {
                    continue;
                }
            }
            if (!downloadedshown) {
                DicItem item = new DicItem(null);
                item.name = GROUP_PREFIX + context.getString(R.string.downloaded_dict);
                newList.add(item);
                downloadedshown = true;
            }
            newList.add(i);
        }

        boolean availableShown = false;
        for (DicItem i : this.dictionaries) {
            if (i.name.startsWith(GROUP_PREFIX)) {
                continue;
            } else {
                if (i.downloaded) {
                    continue;
                }
            }
            if (!availableShown) {
                DicItem item = new DicItem(null);
                item.name = GROUP_PREFIX + context.getString(R.string.all_avail_dict);
                newList.add(item);
                availableShown = true;
            }
            newList.add(i);
        }

        this.dictionaries = newList;
    }

    /**
     * Matches by name, so every row with that name becomes default and all others, headers
     * included, are cleared before the full redraw.
     */
    public void selectItem(DicItem item) {
        for (DicItem i : dictionaries) {
            i.isDefault = false;
            if (i.name.equals(item.name)) {
                i.isDefault = true;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setListener(DictionaryItemListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one app_item row; its itemView field refers to the same view the base class stores.
     */
    public static class DictionaryViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView progressText;
        public TextView titleText;
        public ImageView downloadButton;
        public ImageView removeButton;
        public ImageView stopButton;
        public ImageView defaultButton;
        public RelativeLayout downloadPanel;
        public TextView dividerView;

        public DictionaryViewHolder(View view) {
            super(view);
            this.itemView = view;
            progressText = view.findViewById(R.id.download_progress);
            titleText = view.findViewById(R.id.title);
            downloadPanel = view.findViewById(R.id.download_panel);
            downloadButton = view.findViewById(R.id.btn_download);
            removeButton = view.findViewById(R.id.btn_remove);
            dividerView = view.findViewById(R.id.setting_divider);
            stopButton = view.findViewById(R.id.btn_stop);
            defaultButton = view.findViewById(R.id.btn_default);
        }
    }

    /**
     * viewType is ignored because header and dictionary rows share the app_item layout and are
     * styled in bindItem.
     */
    public DictionaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
        return new DictionaryViewHolder(view);
    }

    /**
     * Holders are recycled between header and dictionary rows, so each branch sets color,
     * typeface, visibility and the row click explicitly; skipping one would carry over a previous
     * row's state.
     */
    public void bindItem(DictionaryViewHolder holder, int position) {
        final DicItem item = dictionaries.get(position);
        holder.titleText.setText(item.name);

        if (listener != null) {
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemove(item, position);
                }
            });
            holder.stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStop(item, position);
                }
            });
        }

        // Header rows hide every control and clear the row click, so tapping a header does
        // nothing.
        if (item.name.startsWith(GROUP_PREFIX)) {
            holder.titleText.setText(item.name.replace(GROUP_PREFIX, ""));
            holder.titleText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.titleText.setTypeface(null, Typeface.BOLD);

            holder.progressText.setVisibility(View.GONE);
            holder.stopButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.GONE);
            holder.defaultButton.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);

        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.textColor));
            holder.titleText.setTypeface(null, Typeface.NORMAL);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);

            // A positive downloadedBytes means a download is under way: progress reads downloaded
            // over total and only the stop button shows.
            if (item.downloadedBytes > 0) {
                holder.progressText.setText(item.formatDownloaded() + "/" + item.formatSize());
                holder.stopButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.defaultButton.setVisibility(View.GONE);
            } else {
                holder.progressText.setText("");
                holder.stopButton.setVisibility(View.GONE);

                // A downloaded row shows the default icon if it is default and the remove button
                // otherwise; a row not yet downloaded shows only the download button.
                if (item.downloaded) {
                    if (item.isDefault == true) {
                        holder.defaultButton.setVisibility(View.VISIBLE);
                        holder.removeButton.setVisibility(View.GONE);
                    } else {
                        holder.defaultButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.VISIBLE);
                    }
                    holder.downloadButton.setVisibility(View.GONE);
                } else {
                    holder.removeButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.defaultButton.setVisibility(View.GONE);
                }
            }

            // Tapping any dictionary row, downloaded or not, asks the listener to make it default.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onSetDefault(item, position);
                    }
                });
            }
        }
    }

    @Override
    public DictionaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DictionaryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Counts header rows along with dictionaries.
     */
    @Override
    public int getItemCount() {
        return dictionaries.size();
    }

    /**
     * Positions passed back are the bound adapter positions, which count header rows.
     */
    public interface DictionaryItemListener {
        void onStop(DicItem item, int position);

        void onRemove(DicItem item, int position);

        void onSetDefault(DicItem item, int position);
    }
}
