/*
 * Binds recent words to rows showing the word, its meaning and an icon whose role depends on
 * editMode. Outside edit mode, icon and row taps go to the WordActionListener for speaking and
 * opening. A long press or setEditMode switches every row to a close icon that deletes the word
 * from the repository and from the words list. The list is the one passed in, so removals also
 * change the caller's list.
 */
package com.weltador.hi.settings.recent;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltador.hi.R;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.util.DictionaryRepository;

import java.util.List;

/**
 * Adapter for the list of recently looked-up words
 */
public class RecentWordAdapter extends RecyclerView.Adapter<RecentWordAdapter.WordViewHolder> {
    private WordActionListener listener;
    private boolean showDivider = false;
    private boolean editMode = false;
    public List<RecentWord> words;
    private Context context;
    /**
     * When false, bindWord sets no long-press handler, so edit mode can be entered only through
     * setEditMode.
     */
    private boolean longPressEnabled = true;

    public RecentWordAdapter(List<RecentWord> words, Context context) {
        this.words = words;
        this.context = context;
    }

    /**
     * Does not notify the view, so callers must call notifyDataSetChanged afterwards, as
     * RecentWordFragment does.
     */
    public void setWords(List<RecentWord> words) {
        this.words = words;
    }

    public void setListener(WordActionListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rebinds all rows so every icon and click handler follows the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setLongPressEnabled(boolean longPressAllowed) {
        this.longPressEnabled = longPressAllowed;
    }

    @Override
    public RecentWordAdapter.WordViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        return newViewHolder(parent, viewType);
    }
    public RecentWordAdapter.WordViewHolder newViewHolder(ViewGroup parent,
                                                               int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_word_item, parent, false);
        return new WordViewHolder(itemView);
    }

    /**
     * position is captured at bind time and passed to the listener as is.
     */
    public void bindWord(WordViewHolder holder, final int position) {
        final RecentWord recentWord = words.get(position);

        holder.wordText.setText(recentWord.word);
        // The second line shows the meaning rendered as HTML; a null meaning leaves it blank.
        holder.meaningText.setText(recentWord.mean == null ? "" : Html.fromHtml(recentWord.mean));

        if (editMode) {
            holder.speakIcon.setImageResource(R.drawable.ic_close_black_24dp);
        } else {
            holder.speakIcon.setImageResource(R.drawable.ic_volume_up_interface_symbol_small);
        }

        // Without a listener no click handlers are set at all, including the delete in edit mode
        // and the long press.
        if (listener != null) {
            if (editMode) {
                holder.speakIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the word from storage and from the list, by the word itself, since
                        // a row tapped before the rebind still holds its old position.
                        new DictionaryRepository(context)
                                .deleteWord(recentWord.word);

                        // Removes the first element equal to this entry, then rebinds every row so
                        // the captured positions match the shorter list.
                        words.remove(recentWord);
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.speakIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onWordSpeak(recentWord, position);
                    }
                });
            }
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onWordOpen(recentWord, position);
                }
            });
            // A long press turns on edit mode for the whole list and consumes the event, so the
            // row's normal click does not also fire.
            if (longPressEnabled) {
                holder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        editMode = true;
                        notifyDataSetChanged();
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(RecentWordAdapter.WordViewHolder holder, final int position) {
        bindWord(holder, position);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public static class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView wordText;
        public TextView meaningText;
        public ImageView speakIcon;
        public TextView divider;
        public View itemRoot;

        public WordViewHolder(View itemView) {
            super(itemView);

            itemRoot = itemView;
            wordText = itemView.findViewById(R.id.word);
            meaningText = itemView.findViewById(R.id.mean);
            speakIcon = itemView.findViewById(R.id.read);
            divider = itemView.findViewById(R.id.setting_divider);
        }
    }

    /**
     * Callbacks for a row tap and a speak icon tap, each given the entry and its bind-time
     * position.
     */
    public interface WordActionListener {
        void onWordOpen(final RecentWord recentWord, int position);
        void onWordSpeak(final RecentWord recentWord, int position);
    }
}
