/*
 * Screen that runs BaseActivity's setup and then shows the activity_display layout.
 */
package com.weltador.hi.settings.display;

import android.os.Bundle;

import com.weltador.hi.BaseActivity;
import com.weltador.hi.R;

public class DisplayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_display);
    }
}
