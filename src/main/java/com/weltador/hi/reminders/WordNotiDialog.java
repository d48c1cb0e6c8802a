/*
 * A dialog pinned to the top of the screen that shows a word of the day with its type and meaning.
 * A speak button reads the word aloud. View and done buttons both clear the notification with id
 * 5474758 and close the dialog, and view also opens the word's detail screen.
 */
package com.weltador.hi.reminders;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltador.hi.R;
import com.weltador.hi.WordDetailActivity;
import com.weltador.hi.model.WordOfTheDay;
import com.weltador.hi.util.Speaker;

public class WordNotiDialog extends Dialog {
    Button viewButton, doneButton;
    TextView wordName;
    TextView wordMean;
    TextView pronunciation;
    ImageView speakButton;
    WordOfTheDay word;

    public WordNotiDialog(Context context, WordOfTheDay wotd) {
        super(context, R.style.DialogAnimation);
        final Window window = getWindow();
        // requestFeature must be called before setContentView, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
        // WATCH_OUTSIDE_TOUCH still reports those touches to the dialog as outside events.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        int flag = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        window.setFlags(flag, flag);
        setContentView(R.layout.noti_dialog);
        // Top gravity with full width and wrap-content height makes the dialog appear as a banner
        // across the top of the screen.
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.word = wotd;
        viewButton = findViewById(R.id.btn_view);
        doneButton = findViewById(R.id.btn_done);
        wordName = findViewById(R.id.word_name);
        wordMean = findViewById(R.id.word_mean);
        pronunciation = findViewById(R.id.pronun);
        speakButton = findViewById(R.id.btnSpeak);
        wordName.setText(wotd.word);
        // The type is shown between slashes in the pronunciation view.
        pronunciation.setText("/" + wotd.type + "/");
        wordMean.setText(wotd.meaning);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(2);
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Speaker comes from a shared getInstance lookup keyed on the dialog's
                // context, and it speaks only the word, not its meaning.
                Speaker speaker = Speaker.getInstance(WordNotiDialog.this.getContext());
                speaker.speak(wotd.word);
            }
        });
    }

    /**
     * Action 1 is view and action 2 is done; any other code does nothing and leaves the dialog
     * open.
     */
    private void handleAction(int action) {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        switch (action) {
            case 1: {
                // Only a notification posted with this same id is removed.
                manager.cancel(5474758);
                Intent intent = new Intent(getContext(), WordDetailActivity.class);
                // The detail screen receives the bare word under the "word" key.
                intent.putExtra("word", word.word);
                getContext().startActivity(intent);
                dismiss();
                break;
            }
            case 2: {
                manager.cancel(5474758);
                dismiss();
                break;
            }
        }
    }
}
