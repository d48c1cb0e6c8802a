/*
 * Settings screen for a daily reminder alarm, a popup switch, drag-to-translate and the size and
 * transparency of the TouchService overlay. onCreateView restores every control from PrefsHelper
 * before attaching listeners, so restoring writes nothing; afterwards changes go back through
 * updateAlarm, updatePopupSetting, the drag dialog, the time picker and the end of each slider
 * drag. alarmCalendar and alarmTime hold the reminder time shared by the picker, updateAlarm and
 * scheduleAlarm. Between onStart and onStop the fragment binds TouchService so slider drags reach
 * it live.
 */
package com.weltador.hi.settings.display;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.transition.TransitionManager;
import android.support.transition.AutoTransition;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.weltador.hi.OnWeltaDorApplication;
import com.weltador.hi.R;
import com.weltador.floattouch.TouchService;
import com.weltador.hi.reminders.AlarmScheduler;
import com.weltador.hi.reminders.ReminderAlarm;
import com.weltador.hi.settings.dicmanager.DicManagerActivity;
import com.weltador.hi.util.AppUtils;
import com.weltador.hi.util.DateUtils;
import com.weltador.hi.util.PrefsHelper;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DisplayFragment extends Fragment {

    @BindView(R.id.time_value)
    TextView mTimeValue;
    @BindView(R.id.switch_alarm)
    Switch mSwitchAlarm;
    @BindView(R.id.switch_show_popup)
    Switch mSwitchShowPopup;
    @BindView(R.id.switch_drag)
    Switch mSwitchDrag;
    /**
     * Reminder time in epoch milliseconds, kept equal to alarmCalendar's time by onCreateView and
     * the time picker.
     */
    long alarmTime;
    private Calendar alarmCalendar;

    @BindView(R.id.fb_panel)
    LinearLayout mFbPanel;
    @BindView(R.id.root_view)
    ScrollView mRootView;

    @BindView(R.id.btnDragTranslate)
    LinearLayout btnDragTranslate;
    /**
     * Set only by serviceConnection; each use is guarded by serviceBound, which is true only
     * between connection and disconnection or onStop.
     */
    private TouchService touchService;
    private boolean serviceBound = false;

    private SeekBar touchSizeBar;
    private SeekBar transparentBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display, container, false);
        ButterKnife.bind(this, view);
        // Both switches are set before their listeners exist, so restoring saved state neither
        // writes preferences nor schedules anything.
        boolean isAlarmOn = PrefsHelper.getBoolean(getContext(), "ENABLE_ALARM", false);
        boolean isShowPopup = PrefsHelper.getBoolean(getContext(), "SHOW_POPUP", false);
        mSwitchAlarm.setChecked(isAlarmOn);
        mSwitchShowPopup.setChecked(isShowPopup);

        mSwitchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    updateAlarm();
                }
            }
        });

        mSwitchShowPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isPressed()) {
                    updatePopupSetting();
                }

            }
        });

        // A CompoundButton keeps a single change listener, so this replaces the isPressed-guarded
        // one above and updateAlarm runs on every change, including changes made in code.
        mSwitchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateAlarm();
            }
        });

        boolean isDragTranslateOn = PrefsHelper.getBoolean(getContext(), "DRAG_TRANSLATE", false);
        mSwitchDrag.setChecked(isDragTranslateOn);
        // Turning on only opens the confirmation dialog, and the preference becomes true only on
        // OK; turning off writes false at once.
        mSwitchDrag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showDragTranslateDialog();
                } else {
                    PrefsHelper.putBoolean(getContext(), "DRAG_TRANSLATE", false);
                }
            }
        });

        // Likewise replaces the earlier popup listener, so any change, pressed or not, is saved.
        mSwitchShowPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updatePopupSetting();
            }
        });

        // Zero means no time was ever saved; the current moment is shown and is stored only when
        // the alarm is enabled or a time is picked.
        alarmTime = PrefsHelper.getLong(getContext(), "ALARM_TIME", 0L);
        alarmCalendar = Calendar.getInstance();
        if (alarmTime > 0) {
            alarmCalendar.setTimeInMillis(alarmTime);
        } else {
            alarmTime = alarmCalendar.getTimeInMillis();
        }
        mTimeValue.setText(DateUtils.formatTime(alarmTime));

        touchSizeBar = view.findViewById(R.id.sb_touch_size);
        transparentBar = view.findViewById(R.id.sb_transparent);
        // Stored values default to 40 and 50, and progress is set before the listeners so these
        // values are not written back.
        int size = PrefsHelper.getInt(getActivity(), "SETTING_TOUCH_SIZE", 40);
        int transparent = PrefsHelper.getInt(getActivity(), "SETTING_TOUCH_TRANSPARENT", 50);
        touchSizeBar.setProgress(size);
        transparentBar.setProgress(transparent);
        touchSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Decided once per drag: live updates reach the service only if it was running when
            // the drag began and is still bound.
            boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (tracking && serviceBound) {
                    touchService.setTouchSize(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = AppUtils.isServiceRunning(TouchService.class, getActivity());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the value at the end of a drag is saved; intermediate positions and changes
                // made in code are not.
                PrefsHelper.putInt(getActivity(), "SETTING_TOUCH_SIZE", seekBar.getProgress());
            }
        });
        transparentBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (tracking && serviceBound) {
                    touchService.setTouchTransparency(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = AppUtils.isServiceRunning(TouchService.class, getActivity());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PrefsHelper.putInt(getActivity(), "SETTING_TOUCH_TRANSPARENT", seekBar.getProgress());
            }
        });

        return view;
    }

    /**
     * Flipping the switch lets its listener decide: turning on opens the dialog, turning off saves
     * false.
     */
    @OnClick(R.id.btnDragTranslate)
    public void showDragTranslateAlert() {
        mSwitchDrag.setChecked(!mSwitchDrag.isChecked());
    }

    private void showDragTranslateDialog() {
        new AlertDialog.Builder(getContext()).setTitle(R.string.drag_translate)
                .setMessage(R.string.drag_translate_alert)
                .setNegativeButton(R.string.help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Help closes the dialog without a cancel, so it resets the switch as a cancel does.
                        mSwitchDrag.setChecked(false);
                        openYoutubeVideo(getContext(), "7oqnu9BwQv8");
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The preference is written before the analytics hit, so a tracker
                        // exception, which is only logged, cannot undo enabling.
                        PrefsHelper.putBoolean(getContext(), "DRAG_TRANSLATE", true);
                        try {
                            ((OnWeltaDorApplication) getActivity().getApplication()).getTracker()
                                    .send(new HitBuilders.EventBuilder()
                                    .setCategory("Action")
                                    .setAction("EnableDragTranslate")
                                    .build());
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or an outside tap cancels; resetting the switch fires its listener,
                    // which saves false.
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        mSwitchDrag.setChecked(false);
                    }
                })
                .show();
    }

    /**
     * Tries the YouTube app scheme first and falls back to a browser intent; if that also finds no
     * handler, its ActivityNotFoundException reaches the caller.
     */
    private void openYoutubeVideo(Context context, String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    @OnClick(R.id.btnListDict)
    public void openDictionaries() {
        startActivity(new Intent(getContext(), DicManagerActivity.class));
    }

    @OnClick(R.id.float_button_setting)
    public void showFbPanel() {
        // Starting the transition before the visibility change lets the ScrollView animate the
        // panel opening or closing.
        TransitionManager.beginDelayedTransition(mRootView, new AutoTransition());
        if (mFbPanel.getVisibility() == View.VISIBLE) {
            mFbPanel.setVisibility(View.GONE);
        } else {
            mFbPanel.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Saves the switch state; on enable it also saves alarmTime, which may still be the moment
     * taken in onCreateView, and schedules.
     */
    public void updateAlarm() {
        PrefsHelper.putBoolean(getContext(), "ENABLE_ALARM", mSwitchAlarm.isChecked());

        if (mSwitchAlarm.isChecked()) {
            PrefsHelper.putLong(getContext(), "ALARM_TIME", alarmTime);
            scheduleAlarm();
        } else {
            // Built with the same trigger time, daily repeat and interval that scheduleAlarm sets,
            // so it describes the alarm scheduled from the current calendar.
            ReminderAlarm alarm = new ReminderAlarm();
            alarm.triggerTime = alarmCalendar.getTimeInMillis();
            alarm.repeatType = ReminderAlarm.REPEAT_DAY;
            alarm.interval = 1;
            AlarmScheduler.cancel(getContext(), alarm);
        }
    }

    public void updatePopupSetting() {
        PrefsHelper.putBoolean(getContext(), "SHOW_POPUP", mSwitchShowPopup.isChecked());
    }

    @OnClick(R.id.set_time)
    public void openTimeDialog() {
        // The picker opens at the stored hour and minute in 24-hour mode.
        int hour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = alarmCalendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        // The Date keeps alarmCalendar's day and takes the picked hour and minute
                        // with zero seconds; the later setTimeInMillis overwrites the fields set
                        // just above, so calendar and alarmTime both end at the Date's value. A
                        // stored 08:30 and a pick of 21:15 give 21:15:00 on the same day.
                        Date date = alarmCalendar.getTime();
                        alarmCalendar.set(Calendar.HOUR, hourOfDay);
                        alarmCalendar.set(Calendar.MINUTE, minute);
                        alarmCalendar.set(Calendar.SECOND, 0);

                        date.setHours(hourOfDay);
                        date.setMinutes(minute);
                        date.setSeconds(0);
                        alarmCalendar.setTimeInMillis(date.getTime());
                        alarmTime = date.getTime();

                        // The time is always saved, but the alarm is rescheduled only while the
                        // switch is on.
                        PrefsHelper.putLong(getContext(), "ALARM_TIME", alarmTime);

                        mTimeValue.setText(DateUtils.formatTime(alarmTime));
                        if (mSwitchAlarm.isChecked()) {
                            scheduleAlarm();
                        }
                    }
                },
                hour, minute,
                true);
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
        timePickerDialog.setAccentColor(getResources().getColor(R.color.colorAccent));
        timePickerDialog.setThemeDark(false);
        timePickerDialog.show(getActivity().getFragmentManager(), "timePicker");
    }

    /**
     * Schedules a daily repeat, interval 1, starting at alarmCalendar's time.
     */
    private void scheduleAlarm() {
        ReminderAlarm alarm = new ReminderAlarm();
        alarm.triggerTime = alarmCalendar.getTimeInMillis();
        alarm.repeatType = ReminderAlarm.REPEAT_DAY;
        alarm.interval = 1;
        AlarmScheduler.schedule(getActivity(), alarm);
    }

    /**
     * On connect keeps the service from its binder and marks it bound; on disconnect only the flag
     * is cleared, which suffices since every use checks serviceBound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TouchService.TouchBinder binder = (TouchService.TouchBinder) service;
            touchService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Binds where the overlay is allowed (always before Android M); otherwise the sliders
        // still save values but never update the service live.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getContext())) {
            // BIND_AUTO_CREATE creates the service if it is not already running.
            Intent intent = new Intent(getActivity(), TouchService.class);
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds only after a connection was made, and clearing the flag stops slider drags from
        // reaching the service.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
