/*
 * Lets the user send a store link through the system share sheet and redeem an alphanumeric code.
 * A redeemed code is written as a key under the codeDevice path in the Firebase Realtime Database,
 * with this device's stored id as its value. Only when that write succeeds does the activity mark
 * the app premium in preferences, remember the code, send an analytics event and close. While a
 * write is pending, the send button is hidden and the progress bar shown, so the button cannot be
 * tapped again until the attempt ends.
 */
package com.weltador.hi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.PrefsHelper;

public class ShareActivity extends BaseActivity {
    @BindView(R.id.shareInst)
    TextView mShareInst;

    @BindView(R.id.txtCode)
    EditText mCode;

    @BindView(R.id.btnSendCode)
    Button btnSendCode;
    @BindView(R.id.progress_bar) ProgressBar mLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        // Html.fromHtml renders the markup inside the instruction string resource, so its tags
        // show as styling rather than as literal text.
        mShareInst.setText(Html.fromHtml(getString(R.string.share_instruction)));
    }

    @OnClick(R.id.btnShare)
    public void share() {
        // The preference holds a file name such as "English-Vietnamese.db", and stripping ".db"
        // leaves the bare name compared below. An empty or any other value keeps lang at "en".
        String dbName = PrefsHelper.getString(this, "SETTING_CURRENT_DIC", "").replace(".db", "");
        String lang = "en";
        if (dbName.equals("English-Vietnamese")) {
            lang = "vi";
        }
        // ACTION_SEND with type text/plain lets any app that accepts plain text receive the link.
        // It is started directly, with no chooser wrapped around it.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.weltador.hi&hl=" + lang);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @OnClick(R.id.btnSendCode)
    public void sendCode() {
        // The button is hidden before validation, so every early return must make it visible
        // again, as the invalid-code branch does.
        mLoading.setVisibility(View.VISIBLE);
        btnSendCode.setVisibility(View.GONE);
        String device_id = PrefsHelper.getString(this, "U_DEVICE_ID", "");
        final String code = mCode.getText().toString();
        // The whole code must be one or more ASCII letters or digits, so an empty string is
        // rejected. This also means a slash can never reach the database path built below.
        if (!code.matches("^[a-zA-Z0-9]+$")) {
            AppUtils.showToastResource(this, R.string.invalid_code);
            mLoading.setVisibility(View.GONE);
            btnSendCode.setVisibility(View.VISIBLE);
            return;
        }
        // setValue stores the device id under codeDevice/<code>, replacing any earlier value; if
        // no id was saved, the stored value is the empty default.
        FirebaseDatabase.getInstance().getReference("/codeDevice/" + code).setValue(device_id).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Premium is granted only on a successful write. Any failure, whatever its cause,
                // shows the same invalid-code message as the format check and restores the button.
                if (task.isSuccessful()) {
                    PrefsHelper.putBoolean(ShareActivity.this, "SETTING_PREMIUM", true);
                    PrefsHelper.putString(ShareActivity.this, "PROMOTE_CODE", code);
                    Log.d("devlog", "set value success");
                    AppUtils.showToastResource(ShareActivity.this, R.string.submit_success);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("PromoteCode_Success")
                            .build());
                    finish();
                } else {
                    Log.e("devlog", "set value fail " + task.getException());
                    AppUtils.showToastResource(ShareActivity.this, R.string.invalid_code);
                    mLoading.setVisibility(View.GONE);
                    btnSendCode.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
