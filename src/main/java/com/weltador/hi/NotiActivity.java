/*
 * Handles a word-of-the-day intent. It reads the WordOfTheDay extra and opens a popup dialog when
 * the SHOW_POPUP preference is on. It always posts a notification, and tapping it opens
 * WordDetailActivity for that word. Dismissing the popup finishes the activity.
 */
package com.weltador.hi;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.weltador.hi.model.WordOfTheDay;
import com.weltador.hi.reminders.WordNotiDialog;
import com.weltador.hi.util.PrefsHelper;

public class NotiActivity extends BaseActivity {

  WordOfTheDay wotd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    wotd = (WordOfTheDay) getIntent().getSerializableExtra("wotd");
    if (wotd == null) {
      finish();
      return;
    }
    // onCreate reuses the new-intent path, so the first launch and later intents are handled the
    // same way.
    onNewIntent(getIntent());
  }

  private void showNotification() {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, null)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(wotd.word + " /" + wotd.type + "/")
        .setContentText(wotd.meaning);
    Intent intent = new Intent(this, WordDetailActivity.class);
    intent.putExtra("word", wotd.word);
    // The request code comes from the intent's hash code. FLAG_UPDATE_CURRENT refreshes the extras
    // of a matching pending intent that already exists.
    PendingIntent pIntent = PendingIntent.getActivity(this, intent.hashCode(),
        intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pIntent);
    builder.setAutoCancel(true);
    builder.setPriority(NotificationCompat.PRIORITY_MAX);
    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // The fixed ID makes each new notification replace the previous one instead of adding another.
    nm.notify(5474758, builder.build());
  }


  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    wotd = (WordOfTheDay) intent.getSerializableExtra("wotd");
    boolean isEnable = PrefsHelper.getBoolean(this, "SHOW_POPUP", false);
    if (isEnable)
      showDialog(0);

    showNotification();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    WordNotiDialog dialog = new WordNotiDialog(this, wotd);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        finish();
      }
    });
    return dialog;
  }
}
