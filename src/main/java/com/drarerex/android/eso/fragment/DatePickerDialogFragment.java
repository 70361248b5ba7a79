/*
 * Wraps a DatePickerDialog in a DialogFragment. newInstance stores the initial year, zero-based
 * month, day and the listener in fields, and onCreateDialog builds the dialog from them, so picked
 * dates go straight to that listener.
 */
package com.drarerex.android.eso.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DatePickerDialogFragment extends DialogFragment {

	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerDialog.OnDateSetListener mOnDateSetListener;
	
	public static DatePickerDialogFragment newInstance(int year, int month, int day, DatePickerDialog.OnDateSetListener onDateSetListener) {
		DatePickerDialogFragment d = new DatePickerDialogFragment();
		d.mYear = year;
		d.mMonth = month;
		d.mDay = day;
		d.mOnDateSetListener = onDateSetListener;
		return d;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		return new DatePickerDialog(context, mOnDateSetListener, mYear, mMonth, mDay);
	}
}
