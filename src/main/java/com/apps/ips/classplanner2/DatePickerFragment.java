/*
 * Wraps the platform DatePickerDialog in a DialogFragment: newInstance keeps the listener in a
 * field and copies the start date into the argument bundle, which the framework restores, and
 * onCreateDialog reads that bundle back to build the dialog and forward the picked date.
 */
package com.apps.ips.classplanner2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker dialog opened at the given date. The chosen date goes to the listener as year,
 * month (0 = January) and day of month.
 */
public class DatePickerFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    public OnDateSetListener listener;

    /**
     * The context parameter is not read here; year, month and day are copied out of the Calendar,
     * so later changes to that Calendar do not move the dialog's start date.
     */
    public static DatePickerFragment newInstance(Context context, OnDateSetListener listener, Calendar calendar) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Adapts the platform listener to the narrower three-int interface and drops the
        // DatePicker view.
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The listener is lost when the screen is recreated; the dialog then just closes.
                if (listener != null) {
                    listener.onDateSet(year, month, dayOfMonth);
                }
            }
        }, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
