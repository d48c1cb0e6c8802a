/*
 * Hosts DicManagerFragment and reports the current dictionary back to the caller as activity
 * result 2233, with DIC_NAME and FIRST_USE extras. Back and the up button report FIRST_USE false
 * and leave finishing to the base class. Picking a dictionary reports true, while updating one
 * reports false; both send an analytics event and finish.
 */
package com.weltador.hi.settings.dicmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;

public class DicManagerActivity extends BaseActivity implements DicManagerFragment.DicListener {
    private DicManagerFragment dicManagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_app_command);
        // The fragment comes from the layout; if it is missing, no listener is set and saveResult
        // sets no result.
        dicManagerFragment = (DicManagerFragment) getSupportFragmentManager().findFragmentById(R.id.app_command_setting);
        if (dicManagerFragment != null) {
            dicManagerFragment.setListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        saveResult(false);
        super.onBackPressed();
    }

    private void saveResult(boolean firstUse) {
        if (dicManagerFragment != null) {
            Intent data = new Intent();
            data.putExtra("DIC_NAME", dicManagerFragment.getCurrentDic());
            data.putExtra("FIRST_USE", firstUse);
            // Callers must check for the custom code 2233, not RESULT_OK.
            setResult(2233, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // For the up button the result is set here, and the base class handles the navigation.
            saveResult(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDictSelected(String dictName) {
        saveResult(true);
        // The dictionary name is used as the event label, so each dictionary can be counted
        // separately.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("SetDict").setLabel(dictName).build());
        finish();
    }

    @Override
    public void onDictUpdated(String dictName) {
        saveResult(false);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("UpdateDict").setLabel(dictName).build());
        finish();
    }

}
