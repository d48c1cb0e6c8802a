/*
 * Handles the alarm broadcast. It first re-arms a repeating alarm, then looks up today's word of
 * the day, builds a WordOfTheDay from the first dictionary meaning and opens NotiActivity with it.
 * Nothing is shown if there is no word for today or the lookup returns no meanings.
 */
package com.weltador.hi.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltador.hi.NotiActivity;
import com.weltador.hi.model.WordMeaning;
import com.weltador.hi.model.WordOfTheDay;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DictionaryRepository;

import java.util.Date;
import java.util.List;

public class OnetimeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // the alarm is put into the intent as a Serializable by AlarmScheduler
        final ReminderAlarm alarm = (ReminderAlarm) intent.getSerializableExtra("alarm");
        // Only repeating alarms are re-armed; getNextTrigger steps forward from the original
        // triggerTime to the next occurrence, so one-shot alarms end here.
        if (alarm != null && alarm.repeatType != ReminderAlarm.REPEAT_NONE) {
            AlarmScheduler.schedule(context, alarm);
        }
        // word of the day comes as "word#type"
        String word = AppUtils.getWordOfTheDay(context, new Date());
        WordOfTheDay wotd = null;
        if (word != null) {
            // parts[0] is the word to look up and parts[1] is its type, which goes into
            // WordOfTheDay as the type field.
            String[] parts = word.split("#");
            DictionaryRepository repository = new DictionaryRepository(context);
            word = parts[0];
            List<WordMeaning> definitions = repository.lookup(word);
            // An empty lookup leaves wotd null, so no activity is started.
            if (definitions.size() > 0) {
                WordMeaning firstMeaning = definitions.get(0);
                // Only the first definition's short meaning is shown; dictionaries without one
                // (the encrypted kind) give their first definition, as WordOfTheDayView does.
                String mean = firstMeaning.shortMean;
                // A "Not found" definition is not parsed, so the meaning stays null.
                if (mean == null && !firstMeaning.definition.equals("Not found")) {
                    mean = AppUtils.extractDefinition(AppUtils.formatDefinition(firstMeaning.definition, context, true));
                }
                wotd = new WordOfTheDay(word, mean, parts[1], "");
            }
        }
        if (wotd != null) {
            launchNotification(context, wotd);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no activity task to start
     * into.
     */
    private void launchNotification(Context context, WordOfTheDay wordOfTheDay) {
        Intent i = new Intent(context, NotiActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("wotd", wordOfTheDay);
        context.startActivity(i);
    }
}
