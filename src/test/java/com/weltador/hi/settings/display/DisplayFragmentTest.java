/*
 * Tests the display settings screen by driving DisplayActivity. They switch the reminder on and
 * off and move its time with the picker, change the popup, drag-translate and floating-button
 * settings and check that a running bubble service takes them up, answer the drag-translate help
 * dialog, and open the dictionary manager. Each test builds a new activity through open(). click()
 * and drag() imitate user input closely enough for the activity's listeners to react the way they
 * would on a device.
 */
package com.weltador.hi.settings.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import com.weltador.floattouch.TouchService;
import com.weltador.hi.R;
import com.weltador.hi.reminders.OnetimeAlarmReceiver;
import com.weltador.hi.settings.dicmanager.DicManagerActivity;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.PrefsHelper;
import com.weltador.hi.widgets.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DisplayFragmentTest {

    /**
     * Every call creates and resumes a new DisplayActivity, so a second call reads its settings
     * back from preferences.
     */
    private DisplayActivity open() {
        return Robolectric.buildActivity(DisplayActivity.class).setup().get();
    }

    @Test
    public void reminderSwitchSetsTheAlarmTimePickerMovesItAndSwitchOffCancelsIt() {
        DisplayActivity activity = open();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // Switching the reminder on stores ENABLE_ALARM and schedules an alarm whose PendingIntent
        // targets OnetimeAlarmReceiver.
        activity.findViewById(R.id.switch_alarm).performClick();
        assertTrue(PrefsHelper.getBoolean(activity, "ENABLE_ALARM", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(OnetimeAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        click(activity, R.id.set_time);
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("timePicker");
        View dialog = picker.getDialog().getWindow().getDecorView();
        ((RadialPickerLayout) dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(21, 30));
        dialog.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

        assertEquals("21:30", ((TextView) activity.findViewById(R.id.time_value)).getText().toString());
        Calendar at = Calendar.getInstance();
        // The rescheduled alarm fires at 21:30 and lies in the future, whatever time the test runs
        // at.
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

        activity.findViewById(R.id.switch_alarm).performClick();
        // The default here is true, so the check passes only if false was actually written.
        assertFalse(PrefsHelper.getBoolean(activity, "ENABLE_ALARM", true));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void popupDragAndFloatingButtonSettingsAreSavedReadBackAndReachTheRunningBubble() {
        // The bubble runs: the host lists the started service, grants the overlay and delivers its binder.
        Context ctx = RuntimeEnvironment.getApplication();
        // The service is created and started, the activity manager lists it as running, overlay
        // drawing is allowed, and binding returns this service's binder; together these let the
        // activity find and update the live bubble.
        TouchService service = Robolectric.buildService(TouchService.class).create().startCommand(0, 1).get();
        ComponentName name = new ComponentName(ctx, TouchService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((Application) ctx).setComponentNameAndServiceForBindService(name, service.onBind(null));

        DisplayActivity activity = open();
        activity.findViewById(R.id.switch_show_popup).performClick();
        click(activity, R.id.btnDragTranslate);
        AlertDialog drag = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive answer to the drag-translate dialog keeps the switch on.
        drag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(activity, R.id.float_button_setting);
        drag((SeekBar) activity.findViewById(R.id.sb_touch_size), 70);
        drag((SeekBar) activity.findViewById(R.id.sb_transparent), 20);

        View icon = null;
        // The bubble is the TouchView the service added to the window manager; its touch_icon
        // shows the new settings.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof TouchView) icon = v.findViewById(R.id.touch_icon);
        }
        // A transparency setting of 20 appears as alpha 0.2, and a size of 70 appears as a width
        // of 70 dp converted to pixels.
        assertEquals(0.2f, icon.getAlpha(), 0.001f);
        assertEquals(AppUtils.dpToPx(70, ctx.getResources()), icon.getLayoutParams().width);

        // A second activity must show every value that was changed, read back from the stored
        // settings.
        DisplayActivity again = open();
        assertTrue(((android.widget.Switch) again.findViewById(R.id.switch_show_popup)).isChecked());
        assertTrue(((android.widget.Switch) again.findViewById(R.id.switch_drag)).isChecked());
        assertEquals(70, ((SeekBar) again.findViewById(R.id.sb_touch_size)).getProgress());
        assertEquals(20, ((SeekBar) again.findViewById(R.id.sb_transparent)).getProgress());
    }

    @Test
    public void dragTranslateHelpTurnsTheSwitchBackOffAndOpensTheVideo() {
        DisplayActivity activity = open();
        click(activity, R.id.btnDragTranslate);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((android.widget.Switch) activity.findViewById(R.id.switch_drag)).isChecked());
        // The default true makes the check fail if nothing was stored.
        assertFalse(PrefsHelper.getBoolean(activity, "DRAG_TRANSLATE", true));
        // Declining the dialog also starts a viewer for the vnd.youtube URI.
        assertEquals("vnd.youtube:7oqnu9BwQv8", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // ButterKnife's click debouncing re-enables clicks (a static flag) by a post to the main looper.
    private static void click(DisplayActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The listener is called with start tracking, then the progress change, then stop tracking,
     * the same order a real drag reports.
     */
    private static void drag(SeekBar bar, int to) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(to);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void dictionariesButtonOpensTheDictionaryManager() {
        DisplayActivity activity = open();
        click(activity, R.id.btnListDict);
        assertEquals(DicManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
