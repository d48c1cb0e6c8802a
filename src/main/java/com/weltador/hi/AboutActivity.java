/*
 * Shows the about screen. After ButterKnife binds the back button and version label, it looks up
 * this package's version name and displays it as "Version: " followed by that name. Tapping the
 * back button runs the normal back navigation.
 */
package com.weltador.hi;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class AboutActivity extends AppCompatActivity {


  @BindView(R.id.btnBack)
  ImageView btnBack;

  @BindView(R.id.version)
  TextView mVersion;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    ButterKnife.bind(this);

    String versionName;
    try {
      // Flag 0 asks for no extra package details. If the lookup fails, the stack trace is printed
      // and the label keeps the text from its layout.
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      mVersion.setText("Version: " + versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  @OnClick(R.id.btnBack)
  public void back() {
    onBackPressed();
  }
}
