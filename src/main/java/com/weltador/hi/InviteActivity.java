/*
 * Lets the user see their own invite code and submit someone else's. On creation, a background
 * fetch makes sure a device ID is stored, creating and saving a random UUID if there is none. It
 * then posts that ID to the get-code endpoint and shows the reply as the user's code. Submitting
 * posts the same ID with the typed code. An "Ok" reply sets the premium preference and logs a
 * success event. Submitting relies on the fetch having stored the ID first.
 */
package com.weltador.hi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.weltador.hi.util.ApiClient;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.Logger;
import com.weltador.hi.util.PrefsHelper;

import org.json.JSONObject;

import java.util.UUID;

public class InviteActivity extends BaseActivity {

  private LinearLayout inviterPanel;
  private TextView yourCodeView;
  private Button submitButton;
  private TextView codeInput;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite);
    yourCodeView = (TextView) findViewById(R.id.your_code);
    codeInput = (TextView) findViewById(R.id.txt_code);

    submitButton = (Button) findViewById(R.id.btn_submit);
    inviterPanel = (LinearLayout) findViewById(R.id.inviter_panel);

    // Each tap starts a new task. onPreExecute runs on the UI thread as soon as execute is called
    // and disables the button, which holds back further taps until a result comes in.
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new SubmitCodeTask().execute(codeInput.getText().toString());
      }
    });

    new FetchCodeTask().execute();
  }

  private class SubmitCodeTask extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
      submitButton.setText(R.string.sending);
      submitButton.setEnabled(false);
    }

    @Override
    protected String doInBackground(String... codes) {
      ApiClient client = new ApiClient();
      String deviceID = PrefsHelper.getString(
          InviteActivity.this, "U_DEVICE_ID", "");
      // If no ID is stored yet, for example because the fetch has not saved one, nothing is sent.
      // The null result then leads to the check-connection toast.
      if ("".equals(deviceID))
        return null;

      // JSONObject.quote escapes the user's code so that quotes or backslashes in it stay inside
      // the JSON string. The device ID is inserted as it is.
      return client.postJson("/api/invite/submitcode",
          "{\"device_id\":\"" + deviceID + "\", \"code\":" + JSONObject.quote(codes[0]) + "}",
          InviteActivity.this);
    }

    @Override
    protected void onPostExecute(String result) {
      showResult(result);
    }

    protected void showResult(String result) {
      submitButton.setText(R.string.submit);
      submitButton.setEnabled(true);

      // The button is restored first, whatever the outcome. A null result means there was no reply
      // to use. Any reply other than exactly "Ok" is shown to the user as it stands.
      if (result == null)
        AppUtils.showToastResource(InviteActivity.this, R.string.check_connection);
      else if (result.equals("Ok")) {
        tracker.send(new HitBuilders.EventBuilder()
            .setCategory("Action")
            .setAction("TapSendCode_Success")
            .build());
        PrefsHelper.putBoolean(InviteActivity.this, "SETTING_PREMIUM", true);
        AppUtils.showToastResource(InviteActivity.this, R.string.submit_success);
      }
      else {
        AppUtils.showToast(InviteActivity.this, result);
      }
    }
  }


  private class FetchCodeTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {


      ApiClient client = new ApiClient();
      String deviceID = PrefsHelper.getString(
          InviteActivity.this, "U_DEVICE_ID", "");
      if ("".equals(deviceID)) {
        deviceID = UUID.randomUUID().toString();
        PrefsHelper.putString(
            InviteActivity.this, "U_DEVICE_ID", deviceID);
      }

      Logger.log("WeltaDor", "deviceID:" + deviceID);

      String code = client.postJson("/api/invite/getcode",
          "{\"device_id\":\"" + deviceID + "\"}", InviteActivity.this);
      Logger.log("WeltaDor", "code: " + code);
      return code;
    }

    @Override
    protected void onPostExecute(String code) {
      showCode(code);
    }

    protected void showCode(String code) {
      yourCodeView.setText(code);
    }
  }

}
