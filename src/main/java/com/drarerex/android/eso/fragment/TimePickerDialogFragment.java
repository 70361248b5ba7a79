/*
 * Wraps a platform TimePickerDialog in a DialogFragment that opens at the given hour and minute,
 * reports the chosen time to the given listener and follows the device's 12- or 24-hour setting.
 */
package com.drarerex.android.eso.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

public class TimePickerDialogFragment extends DialogFragment {

    private int mHour;
    private int mMinute;
    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener;

    public static TimePickerDialogFragment newInstance(int hour, int minute,
            TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        // Hour, minute and listener are kept only in fields, not in the arguments, so a dialog the
        // system recreates opens at zero values with no listener.
        TimePickerDialogFragment d = new TimePickerDialogFragment();
        d.mHour = hour;
        d.mMinute = minute;
        d.mOnTimeSetListener = onTimeSetListener;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        return new TimePickerDialog(context, mOnTimeSetListener, mHour, mMinute,
                DateFormat.is24HourFormat(context));
    }

}
