/*
 * Adapter for the favorite-word list. An entry whose meaning is null is drawn as a lesson header
 * with a start button; any other entry is drawn as a word with its HTML meaning and a speak icon.
 * Clicks go to an OnWordActionListener, and without one, rows get no click handlers. Edit mode is
 * switched on by a long press on a word and off through setEditMode. While it is on, each word's
 * speak icon becomes a close icon that deletes the word from the repository and from this list.
 */
package com.weltador.hi.settings.learn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltador.hi.R;
import com.weltador.data.db.FavoriteWord;
import com.weltador.hi.util.LearningRepository;

import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter {
    /**
     * The list given by setWords is used and changed in place, so a removal in edit mode also
     * changes the caller's list.
     */
    public List<FavoriteWord> words;
    private boolean selectable = false;

    private OnWordActionListener listener;
    private Context context;
    /**
     * Shared by every row, and each change is followed by a full rebind so every icon matches.
     */
    private boolean editMode = false;

    public static class WordViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView wordText;
        public TextView meaningText;
        public ImageView speakIcon;
        public TextView dividerView;
        public TextView startButton;

        public WordViewHolder(View view) {
            super(view);

            rootView = view;

            wordText = view.findViewById(R.id.word);
            meaningText = view.findViewById(R.id.mean);
            speakIcon = view.findViewById(R.id.read);
            dividerView = view.findViewById(R.id.setting_divider);
            startButton = view.findViewById(R.id.btn_start);
        }
    }

    public WordListAdapter(List<FavoriteWord> list, Context context) {
        this.words = list;
        this.context = context;
    }
    /**
     * Swaps only the reference; the caller must notify afterwards.
     */
    public void setWords(List<FavoriteWord> words) {
        this.words = words;
    }
    public boolean isEditMode() {
        return editMode;
    }
    public void setEditMode(boolean b) {
        editMode = b;
        notifyDataSetChanged();
    }
    public void setListener(OnWordActionListener listener) {
        this.listener = listener;
    }

    public static interface  OnWordActionListener {
        public void onWordClick(FavoriteWord word, int position);
        public void onSpeakClick(FavoriteWord word, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has type 1, so createHolder inflates recent_word_item for each one.
        return 1;
    }

    public WordViewHolder createHolder(ViewGroup parent, int viewType) {
        View item;

        if(viewType == 1) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_word_item, parent, false);
        } else {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
        }

        return new WordViewHolder(item);
    }

    public void bindHolder(WordViewHolder holder, final int position) {
        final FavoriteWord word = words.get(position);
        if (word == null) return;

        // Set on every bind, since holders are recycled across changes of edit mode.
        if (editMode) {
            holder.speakIcon.setImageResource(R.drawable.ic_close_black_24dp);
        } else {
            holder.speakIcon.setImageResource(R.drawable.ic_volume_up_interface_symbol_small);
        }

        holder.wordText.setText(word.word);

        // Entries without a meaning are lesson headers
        if (word.mean == null) {
            // Both branches set the same views' visibility, color and typeface, so a recycled
            // holder does not keep the other kind's look.
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.startButton.setVisibility(View.VISIBLE);
            // The icon is hidden on headers, so in edit mode only word rows can be removed.
            holder.speakIcon.setVisibility(View.GONE);
            holder.meaningText.setVisibility(View.GONE);
            holder.wordText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.wordText.setTypeface(null, Typeface.BOLD);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.meaningText.setText(Html.fromHtml(word.mean));

            holder.startButton.setVisibility(View.GONE);
            holder.speakIcon.setVisibility(View.VISIBLE);
            holder.meaningText.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.wordText.setTypeface(null, Typeface.NORMAL);
            holder.wordText.setTextColor(context.getResources().getColor(R.color.textColor));
        }

        if (listener != null) {
            if (editMode) {
                holder.speakIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LearningRepository repository = new LearningRepository(context);
                        // The favorite is removed from storage by its word text first, and then
                        // from the shown list.
                        repository.removeFavorite(word.word);

                        // The row's position is read now, not at bind time, since a removal above
                        // moves it up without a rebind; a row already gone has none.
                        int current = holder.getAdapterPosition();
                        if (current != RecyclerView.NO_POSITION) {
                            words.remove(current);
                            notifyItemRemoved(current);
                        }
                    }
                });
            } else {
                holder.speakIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSpeakClick(word, position);
                    }
                });
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onWordClick(word, position);
                }
            });

            // Only word rows start edit mode on a long press. Header rows clear any long-click
            // handler left over from the holder's previous row.
            if (word.mean != null) {
                holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The full rebind turns every word's icon into the close icon at once.
                        editMode = true;
                        notifyDataSetChanged();

                        return true;
                    }
                });
            } else {
                holder.rootView.setOnLongClickListener(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((WordViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        return createHolder(container, viewType);
    }

    @Override
    public int getItemCount() {
        // Counts headers and words together.
        return words.size();
    }
}
