/*
 * Lists the user's favorite words for the "user" course in lessons of 15 words, in one of two tabs
 * chosen by the type argument. Every onResume starts LoadWordsTask, which reads the favorites off
 * the main thread. showWords then merges them with stored lesson progress and fills
 * WordListAdapter with a flat list: each lesson's header entry, which has no meaning, is followed
 * by its words. Tapping a header hands a LessonRecord to the host's OnLessonClickListener, and
 * tapping a word opens WordDetailActivity. The host reads and clears the adapter's edit mode
 * through isEditMode and setEditMode.
 */
package com.weltador.hi.settings.learn;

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
import com.weltador.data.db.FavoriteWord;
import com.weltador.data.db.LessonRecord;
import com.weltador.hi.util.LearningRepository;
import com.weltador.hi.util.Speaker;

import java.util.ArrayList;
import java.util.List;

public class RecentWordFragment extends Fragment {
    private String type;

    private RecyclerView recyclerView;
    private WordListAdapter adapter;
    private WordListAdapter.OnWordActionListener listener;
    private RelativeLayout loadingPanel;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RecentWordFragment.
     */
    public static RecentWordFragment newInstance(String type) {
        RecentWordFragment fragment = new RecentWordFragment();
        Bundle args = new Bundle();
        args.putString("type", type);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false before onCreateView has built the adapter, so the host can ask at any time.
     */
    public boolean isEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Needs the adapter from onCreateView. The host calls this only after isEditMode returned
     * true, and that implies the adapter exists.
     */
    public void setEditMode(boolean b) {
        adapter.setEditMode(b);
        adapter.notifyDataSetChanged();
    }

    public RecentWordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public void onResume() {
        super.onResume();

        new LoadWordsTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_word, container, false);

        recyclerView = view.findViewById(R.id.list_words);
        loadingPanel = view.findViewById(R.id.loading_panel);
        listener = new WordListAdapter.OnWordActionListener() {
            @Override
            public void onWordClick(FavoriteWord word, int position) {
                // A null meaning marks a header entry. Its id is the lesson number, passed on as a
                // lesson of type "user" so the host handles it like a lesson tap.
                if (word.mean == null) {
                    LessonRecord lesson = new LessonRecord();
                    lesson.num = word.id;
                    lesson.type = "user";
                    ((LessonListFragment.OnLessonClickListener) getActivity()).onLessonClick(lesson, position);
                } else {
                    Intent intent = new Intent(getActivity(), WordDetailActivity.class);
                    intent.putExtra("word", word.word);
                    intent.putExtra("SAVE_WORD", false);
                    startActivity(intent);
                }
            }

            @Override
            public void onSpeakClick(FavoriteWord word, int position) {
                Speaker.getInstance(getContext()).speak(word.word);
            }
        };

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new WordListAdapter(new ArrayList<FavoriteWord>(), getContext());
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void showWords(List<FavoriteWord> list) {
        int totalPage = 0;
        // The lesson count is the word count divided by 15, rounded up: 31 words give 3 lessons,
        // 30 give 2, and none give 0.
        if (list.size() % 15 >= 1) totalPage = list.size() / 15 + 1;
        else totalPage = list.size() / 15;

        LearningRepository repository = new LearningRepository(getContext());
        List<LessonRecord> lessons = repository.getLessons("user");
        List<LessonRecord> filterlessons = null;

        // Remaining lessons are generated up to that count, while completed ones come straight
        // from storage and are not limited by it.
        if (type.equals("remain"))
            filterlessons = buildRemainingLessons(lessons, totalPage);
        else filterlessons = filterCompleted(lessons);

        List<FavoriteWord> listViewData = new ArrayList<>();
        FavoriteWord header;

        for (int i = 0; i < filterlessons.size(); i++) {
            // Header entry for the lesson, followed by its words
            header = new FavoriteWord();
            // The header's id carries the lesson number; onWordClick passes it on as
            // LessonRecord.num.
            header.id = filterlessons.get(i).num;

            try {
                header.word = getString(R.string.lesson) + " " + header.id;
            } catch (Exception e) {
                // getString throws once the fragment is detached, which can happen before the task
                // finishes; the shown list is then left as it was.
                return;
            }

            listViewData.add(header);

            // Lesson n holds the 15 words from index (n-1)*15 counted from the oldest, e.g. lesson
            // 3 indexes 30 to 44, as getFavoritesPage gives them to the game. list is newest
            // first, so index j is read from its end. The end is clamped to the last index.
            int startIndex = (int) (filterlessons.get(i).num - 1) * 15;
            int endIndex = startIndex + 14;
            // With 20 words, lesson 2 runs from 15 to 19 and reads list positions 4 down to 0.
            // Lesson 3 starts at 30, its end is clamped to 19, and the loop adds nothing, so only
            // its header shows.
            if (endIndex >= list.size()) endIndex = list.size() - 1;

            for (int j = startIndex; j <= endIndex; j++) {
                listViewData.add(list.get(list.size() - 1 - j));
            }
        }

        adapter.setWords(listViewData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the stored records with status 2, in stored order.
     */
    private List<LessonRecord> filterCompleted(List<LessonRecord> lessons) {
        List<LessonRecord> complete = new ArrayList<>();

        for (LessonRecord item : lessons) {
            // 2: completed
            if (item.status == 2) {
                complete.add(item);
            }
        }

        return complete;
    }

    /**
     * Builds lessons 1 to totalLesson afresh with type "user" and status 0, takes the status of
     * matching stored records, and leaves out any whose stored status is 2. For example,
     * totalLesson 3 with stored lesson 1 completed and lesson 2 learning gives lesson 2 (learning)
     * and lesson 3 (status 0).
     */
    private List<LessonRecord> buildRemainingLessons(List<LessonRecord> storedLessons, int totalLesson) {
        List<LessonRecord> lessons = new ArrayList<>();
        boolean isComplete;
        LessonRecord lesson;

        for (int i = 1; i <= totalLesson; i++) {
            lesson = new LessonRecord();
            lesson.num = i;
            lesson.status = 0;
            lesson.type = "user";
            isComplete = false;

            for (int j = 0; j < storedLessons.size(); j++) {
                LessonRecord stored = storedLessons.get(j);

                if (i == stored.num) {
                    lesson.status = stored.status;
                }

                if (i == stored.num && stored.status == 2) {
                    isComplete = true;
                    break;
                }
            }

            if (!isComplete) {
                lessons.add(lesson);
            }
        }

        return lessons;
    }

    private class LoadWordsTask extends AsyncTask<Void, Void, List<FavoriteWord>> {
        @Override
        protected void onPreExecute() {
            // Shows the loading panel on the main thread before each load, and showResult hides it
            // again.
            loadingPanel.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<FavoriteWord> doInBackground(Void... params) {
            return loadWords();
        }

        @Override
        protected void onPostExecute(List<FavoriteWord> result) {
            showResult(result);
        }

        protected List<FavoriteWord> loadWords() {
            // Reads the favorites on the background thread.
            return new LearningRepository(getActivity()).getFavorites();
        }

        protected void showResult(List<FavoriteWord> result) {
            showWords(result);
            loadingPanel.setVisibility(View.GONE);
        }
    }
}
