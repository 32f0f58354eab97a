/*
 * Wraps the platform TimePickerDialog in a DialogFragment: newInstance keeps the listener in a
 * field and puts the start hour, the minute and the device's 24-hour setting into the argument
 * bundle, and onCreateDialog reads them back to build the dialog. The listener type belongs to
 * EditClassSchedule and receives only hour and minute.
 */
package com.apps.ips.classplanner2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time picker dialog opened at the Calendar's hour and minute, in 24-hour form when the system
 * uses it. The chosen time goes to the listener.
 */
public class TimePickerFragment extends DialogFragment {

    public EditClassSchedule.OnTimeSetListener listener;

    /**
     * The 24-hour choice is read when the fragment is made, not when the dialog is shown; the hour
     * is 0 to 23, e.g. 14:30 stores hour 14 and minute 30.
     */
    public static TimePickerFragment newInstance(Context context, EditClassSchedule.OnTimeSetListener listener, Calendar calendar) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        args.putInt("minute", calendar.get(Calendar.MINUTE));
        args.putBoolean("is24Hour", DateFormat.is24HourFormat(context));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Adapts the platform listener to the two-int interface and drops the TimePicker view.
        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The listener is lost when the screen is recreated; the dialog then just closes.
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, minute);
                }
            }
        }, args.getInt("hour"), args.getInt("minute"), args.getBoolean("is24Hour"));
    }
}
