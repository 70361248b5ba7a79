package com.drarerex.android.eso.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private String mTitle;
    private String mMessage;

    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.mTitle = title;
        f.mMessage = message;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return ProgressDialog.show(getActivity(), mTitle, mMessage, true, true);
    }
}
