/*
 * A card showing a list of words with a title and a see-all button. init inflates and binds the
 * layout, sets up the RecyclerView with a vertical LinearLayoutManager and an empty
 * RecentWordAdapter, and applies an optional cardTitle attribute. Callers then push words in with
 * setListData. Tapping a word opens its detail screen, its speak action reads it aloud, and seeAll
 * opens the user's own word list.
 */
package com.weltador.hi.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.model.LessonGroup;
import com.weltador.data.db.RecentWord;
import com.weltador.hi.settings.learn.ListLessionActivity;
import com.weltador.hi.settings.recent.RecentWordAdapter;
import com.weltador.hi.util.Speaker;

import java.util.ArrayList;
import java.util.List;

public class ListWordCardView extends LinearLayout {
    @BindView(R.id.word_list)
    RecyclerView mList;

    @BindView(R.id.list_title)
    TextView mTitle;
    private RecyclerView.LayoutManager layoutManager;
    private RecentWordAdapter.WordActionListener itemListener;
    private RecentWordAdapter adapter;

    public ListWordCardView(Context context) {
        super(context);
        init(context, null);
    }

    public ListWordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ListWordCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        ButterKnife.bind(this, inflate(getContext(), R.layout.list_word_card_view, this));
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // content changes skip a relayout of the list itself.
        mList.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(layoutManager);

        // Nested scrolling is off, so the list moves with its scrolling parent instead of
        // scrolling on its own.
        mList.setNestedScrollingEnabled(false);

        itemListener = new RecentWordAdapter.WordActionListener() {
            @Override
            public void onWordOpen(RecentWord word, int position) {
                Intent i = new Intent(getContext(), WordDetailActivity.class);
                i.putExtra("word", word.word);
                // Passes the word text together with a SAVE_WORD flag of false.
                i.putExtra("SAVE_WORD", false);
                getContext().startActivity(i);
            }

            @Override
            public void onWordSpeak(RecentWord word, int position) {
                // Uses the shared Speaker instance obtained for this context.
                Speaker.getInstance(getContext()).speak(word.word);
            }
        };

        adapter = new RecentWordAdapter(new ArrayList<RecentWord>(), getContext());
        // Long press is turned off in the adapter for this card.
        adapter.setLongPressEnabled(false);
        adapter.setListener(itemListener);
        mList.setAdapter(adapter);

        if (attrs != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.ListWordCardView);
            // A value of 0 means
            // none was set.
            int resID = attributeArray.getResourceId(R.styleable.ListWordCardView_cardTitle, 0);
            attributeArray.recycle();
            if (resID != 0) {
                mTitle.setText(resID);
            }
        }
    }

    public void setTitle(int id){
        mTitle.setText(id);
    }

    /**
     * Replaces the adapter's words and redraws every row, not only the changed ones.
     */
    public void setListData(List<RecentWord> list){
        adapter.setWords(list);
        adapter.notifyDataSetChanged();
    }

    @OnClick
    public void seeAll(){
        // A "user" course of one lesson stands for the user's own list and is sent to
        // ListLessionActivity as "data".
        LessonGroup userCourse = new LessonGroup();
        userCourse.iconResId = R.drawable.ic_your_list;
        userCourse.titleResId = R.string.your_list;
        userCourse.key = "user";
        userCourse.numOfLesson = 1;
        userCourse.totalNum = 1;
        Intent i = new Intent(getContext(), ListLessionActivity.class);
        i.putExtra("data", userCourse);
        getContext().startActivity(i);
    }
}
