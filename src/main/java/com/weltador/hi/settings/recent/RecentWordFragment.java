/*
 * Lists recent words. onCreateView builds the RecyclerView with an empty adapter and a listener,
 * then starts LoadWordsTask, which shows the loading panel, reads every recent word from
 * DictionaryRepository in the background and hands the list to the adapter before hiding the
 * panel. A row tap opens WordDetailActivity for that word, and the speak icon reads the word
 * through the Speaker instance. isEditing and setEditing pass edit mode through to the adapter for
 * the activity's back handling.
 */
package com.weltador.hi.settings.recent;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.util.DictionaryRepository;
import com.weltador.hi.util.Speaker;

import java.util.ArrayList;
import java.util.List;

public class RecentWordFragment extends Fragment {
    private RecentWordAdapter.WordActionListener wordListener;
    private RelativeLayout loadingPanel;
    private RecyclerView wordList;
    private RecentWordAdapter adapter;

    /**
     * The adapter is created in onCreateView, so these two calls need the view to exist first.
     */
    public boolean isEditing() {
        return adapter.isEditMode();
    }

    public void setEditing(boolean isEdit) {
        adapter.setEditMode(isEdit);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_word, container, false);

        wordList = v.findViewById(R.id.list_words);
        loadingPanel = v.findViewById(R.id.loading_panel);
        wordListener = new RecentWordAdapter.WordActionListener() {
            @Override
            public void onWordOpen(final RecentWord wordEntry, int position) {
                Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                intent.putExtra("word", wordEntry.word);
                intent.putExtra("SAVE_WORD", false);

                startActivity(intent);
            }

            @Override
            public void onWordSpeak(final RecentWord wordEntry, int position) {
                Speaker speaker = Speaker.getInstance(getContext());
                speaker.speak(wordEntry.word);
            }
        };

        wordList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        wordList.setLayoutManager(llm);
        adapter = new RecentWordAdapter(new ArrayList<RecentWord>(), getContext());
        adapter.setListener(wordListener);
        wordList.setAdapter(adapter);

        new LoadWordsTask().execute();

        return v;
    }

    private void showWords(List<RecentWord> words) {
        adapter.setWords(words);
        adapter.notifyDataSetChanged();
    }

    private class LoadWordsTask extends AsyncTask<Void, List<RecentWord>, List<RecentWord>> {
        @Override
        protected void onPreExecute() {
            loadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<RecentWord> doInBackground(Void... params) {
            // With no attached activity an empty list is returned, so onPostExecute still runs and
            // hides the loading panel.
            if (getActivity() == null) {
                return new ArrayList<>();
            }

            DictionaryRepository repo = new DictionaryRepository(getActivity());
            return repo.getAllRecentWords();
        }

        @Override
        protected void onPostExecute(List<RecentWord> words) {
            // The loaded list becomes the adapter's own list, so deletes in edit mode remove from
            // it directly.
            showWords(words);
            loadingPanel.setVisibility(View.GONE);
        }
    }
}
