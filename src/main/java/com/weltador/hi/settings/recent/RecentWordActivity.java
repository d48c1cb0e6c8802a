/*
 * Shows the recent-words screen and makes the back button leave the list's edit mode before
 * closing the activity. The fragment is looked up by its layout id, so setContentView must run
 * first.
 */
package com.weltador.hi.settings.recent;

import android.os.Bundle;

import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;

public class RecentWordActivity extends BaseActivity {
    RecentWordFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_word);

        fragment = (RecentWordFragment) getSupportFragmentManager().findFragmentById(R.id.f_recent_word);
    }

    @Override
    public void onBackPressed() {
        if (fragment.isEditing()) {
            fragment.setEditing(false);
        } else {
            super.onBackPressed();
        }
    }
}
