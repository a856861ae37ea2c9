/*
 * Shows the reminder switch and time button from Preference. After every change it stores the new
 * value first and then calls ReminderUtils.schedule, which reads Preference to set or cancel the
 * alarm. The button's text is always refreshed from the stored time.
 */
package com.melraren.homeworkoutsuite.fragments.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.fragments.base.BaseFragment;
import com.melraren.homeworkoutsuite.reminder.ReminderUtils;
import com.melraren.homeworkoutsuite.utils.Preference;

/**
 * The daily reminder: on/off and its time of day. Every change schedules or cancels the alarm.
 */
public class ReminderFragment extends BaseFragment {

    /**
     * Kept as a field so showTime can update it from the picker callback.
     */
    private Button timeButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reminder, container, false);

        Switch reminderSwitch = view.findViewById(R.id.reminder_switch);
        reminderSwitch.setChecked(Preference.isReminderEnabled());
        reminderSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Stored before schedule runs, because schedule chooses between setting and cancelling
            // the alarm from this value.
            Preference.setReminderEnabled(checked);
            ReminderUtils.schedule(getContext());
        });

        timeButton = view.findViewById(R.id.reminder_time);
        showTime();
        // Each tap opens a new dialog at the stored time (18:00 if none was set), using the
        // device's 12- or 24-hour setting.
        timeButton.setOnClickListener(v -> new TimePickerDialog(getContext(),
                (picker, hour, minute) -> {
                    // Same order as the switch: store the time, refresh the label, then reschedule
                    // from the stored value.
                    Preference.setReminderTime(hour, minute);
                    showTime();
                    ReminderUtils.schedule(getContext());
                },
                Preference.getReminderHour(), Preference.getReminderMinute(),
                DateFormat.is24HourFormat(getContext())).show());
        return view;
    }

    private void showTime() {
        timeButton.setText(getString(R.string.reminder_time, Preference.getReminderHour(),
                Preference.getReminderMinute()));
    }
}
