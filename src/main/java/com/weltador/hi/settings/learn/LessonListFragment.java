/*
 * Shows one tab of a course's lessons: the ones still to do when the type argument is "remain",
 * and the completed ones for any other value. onCreate parses the summary string once into
 * allLessons, one JSON LessonRecord per line. Each onResume reads the course's stored progress
 * from LearningRepository and merges it into those records, so every return to the screen shows
 * fresh status. The merged list goes to the inner adapter, which passes row clicks through to the
 * host activity; onAttach requires that host to implement OnLessonClickListener.
 */
package com.weltador.hi.settings.learn;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weltador.hi.R;
import com.weltador.data.db.LessonRecord;
import com.weltador.hi.util.LearningRepository;

import java.util.ArrayList;
import java.util.List;

public class LessonListFragment extends Fragment {
    private RecyclerView recyclerView;
    private LessonListAdapter adapter;

    private OnLessonClickListener listener;

    private String courseKey;
    private String type;

    /**
     * allLessons holds every lesson in the summary and is built once in onCreate. Its records are
     * reused, and their status is overwritten on each onResume; lessons is the filtered list last
     * handed to the adapter.
     */
    private List<LessonRecord> allLessons;
    private List<LessonRecord> lessons;

    /**
     * The summary travels as one string in the arguments and is parsed in onCreate, so the
     * fragment can be rebuilt from its arguments alone.
     */
    public static LessonListFragment newInstance(String courseKey, String lessons, String type) {
        LessonListFragment fragment = new LessonListFragment();
        Bundle args = new Bundle();

        args.putString("courseKey", courseKey);
        args.putString("type", type);
        args.putString("lessons", lessons);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the summary records whose number has a stored record with status 2, in the stored
     * list's order, with that status copied onto them. For example, stored lessons 5 and 2, both
     * status 2, give summary records 5 then 2. A number repeated in either list yields the same
     * lesson more than once.
     */
    private List<LessonRecord> completedLessons(List<LessonRecord> lessons) {
        List<LessonRecord> completed = new ArrayList<>();

        for (LessonRecord r : lessons) {
            // 2: completed
            if (r.status == 2) {
                // The summary's record with the stored number is added, not the stored one, so its
                // name and type are shown; a number the summary lacks adds nothing.
                for (LessonRecord summaryLesson : allLessons) {
                    if (summaryLesson.num == r.num) {
                        summaryLesson.status = r.status;
                        completed.add(summaryLesson);
                    }
                }
            }
        }

        return completed;
    }

    /**
     * Keeps summary order and drops only lessons that have a stored record with status 2; each
     * other lesson takes the status of its last matching stored record. For example, summary 1, 2,
     * 3 with stored 2 (status 2) and 3 (status 1) gives lessons 1 and 3, with 3 marked as
     * learning. An empty stored list returns every lesson unchanged.
     */
    private List<LessonRecord> remainingLessons(List<LessonRecord> lessons) {
        List<LessonRecord> left = new ArrayList<>();
        LessonRecord r;
        boolean isComplete;
        int totalLesson = allLessons.size();

        for (int i = 1; i <= totalLesson; i++) {
            r = allLessons.get(i - 1);
            isComplete = false;

            for (int j = 0; j < lessons.size(); j++) {
                LessonRecord stored = lessons.get(j);

                if (r.num == stored.num) {
                    r.status = stored.status;
                }

                if (r.num == stored.num && stored.status == 2) {
                    isComplete = true;
                    break;
                }
            }

            if (!isComplete) {
                left.add(r);
            }
        }

        return left;
    }

    public LessonListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        courseKey = getArguments().getString("courseKey");
        type = getArguments().getString("type");

        String lessonsString = getArguments().getString("lessons");
        // split drops trailing empty lines, but a blank line inside (or an empty summary) becomes
        // a null record from Gson, which is left out.
        String[] linesOfLesson = lessonsString.split("\n");
        allLessons = new ArrayList<>();

        Gson gson = new Gson();

        for (String item : linesOfLesson) {
            LessonRecord lesson = gson.fromJson(item, LessonRecord.class);
            if (lesson != null) allLessons.add(lesson);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_lesson, container, false);

        recyclerView = view.findViewById(R.id.list_lesson);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new LessonListAdapter(new ArrayList<LessonRecord>());
        // The fragment's own listener field is read at click time, so a click after onDetach has
        // cleared it does nothing.
        adapter.setListener(new OnLessonClickListener() {
            @Override
            public void onLessonClick(LessonRecord lesson, int position) {
                if (listener != null) listener.onLessonClick(lesson, position);
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Progress is reread on every resume, so statuses saved while another screen was open show
        // on return.
        LearningRepository repository = new LearningRepository(getContext());
        List<LessonRecord> storedLessons = repository.getLessons(courseKey);
        // This runs for both types and copies stored statuses onto allLessons before either list
        // is picked.
        List<LessonRecord> leftLesson = remainingLessons(storedLessons);

        if(type.equals("remain")) {
            lessons = leftLesson;
        } else {
            lessons = completedLessons(storedLessons);
        }

        // setLessons swaps only the reference, so the full refresh below is what makes the rows
        // change.
        adapter.setLessons(lessons);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the callback fails here at attach time rather than on the first click.
        if (context instanceof OnLessonClickListener) {
            listener = (OnLessonClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnLessonClickListener {
        public void onLessonClick(LessonRecord lesson, int position);
    }

    /**
     * getItemViewType returns 1 for every row, so createHolder inflates lesson_item for each one.
     */
    public class LessonListAdapter extends RecyclerView.Adapter {
        private List<LessonRecord> lessons;

        private OnLessonClickListener listener;

        public LessonListAdapter(List<LessonRecord> list) {
            this.lessons = list;
        }

        public void setListener(OnLessonClickListener listener) {
            this.listener = listener;
        }

        public void setLessons(List<LessonRecord> lessons) {
            this.lessons = lessons;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        public LessonViewHolder createHolder(ViewGroup parent, int viewType) {
            View item;

            if (viewType == 1) {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_item, parent, false);
            } else {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            }

            return new LessonViewHolder(item);
        }

        public void bindHolder(LessonViewHolder holder, final int position) {
            final LessonRecord lesson = lessons.get(position);
            if (lesson == null) return;

            // Numbers above 9999999 get a grey PRO mark, the same bound ListLessionActivity uses
            // to lock a lesson. The font tag is why the title goes through Html.fromHtml.
            String proLabel = lesson.num > 9999999 ? " <font color=\"#c0c0c0\">(PRO)</font>" : "";

            // Lesson 12 named Greetings reads as the lesson string followed by " 12: Greetings";
            // an empty or null name leaves just the number.
            holder.titleText.setText(Html.fromHtml(getString(R.string.lesson) + " " + lesson.num + (TextUtils.isEmpty(lesson.name) ? "" : ": " + lesson.name) + proLabel));

            // 1: learning
            if (lesson.status == 1) {
                holder.statusLabel.setText(getString(R.string.learning));
                holder.statusLabel.setVisibility(View.VISIBLE);
            } else {
                // The label is hidden for every other status, so a recycled row does not keep it
                // from its previous lesson.
                holder.statusLabel.setVisibility(View.GONE);
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onLessonClick(lesson, position);
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((LessonViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            return createHolder(container, viewType);
        }

        @Override
        public int getItemCount() {
            return lessons.size();
        }
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView statusLabel;
        public TextView titleText;
        public TextView dividerView;

        public LessonViewHolder(View view) {
            super(view);

            rootView = view;
            statusLabel = view.findViewById(R.id.status_lbl);
            titleText = view.findViewById(R.id.title);
            dividerView = view.findViewById(R.id.setting_divider);
        }
    }
}
