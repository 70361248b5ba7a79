/*
 * Shows a cancelable, indeterminate progress dialog with a title and a message. newInstance stores
 * both in fields and in the argument bundle, and onCreateDialog rereads them from the arguments
 * before building the dialog.
 */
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
        // Kept in the arguments too, so a dialog that the system recreates shows them.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mTitle = getArguments().getString("title");
        mMessage = getArguments().getString("message");
        return ProgressDialog.show(getActivity(), mTitle, mMessage, true, true);
    }
}
