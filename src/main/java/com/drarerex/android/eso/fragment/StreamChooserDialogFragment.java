/*
 * Shows a dialog with one generated label per stream URL, hands the URL at the tapped position to
 * a listener and then closes. Each time the dialog is built, the URLs are read back from the
 * fragment arguments.
 */
package com.drarerex.android.eso.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarerex.android.eso.R;

public class StreamChooserDialogFragment extends DialogFragment {

    public interface StreamChooserListener {
        public void onStreamSelected(String streamUrl);
    }

    private ListView mListStreamUrls;
    private String[] mStreamUrls;
    private String[] mStreamNames;
    private StreamChooserListener mStreamChooserListener;

    /**
     * The stream URLs are also kept in the arguments, so a dialog that the system recreates still
     * lists them; the listener is not. The names array has the same length as streamUrls, and a
     * null array throws here.
     */
    public static StreamChooserDialogFragment newInstance(String[] streamUrls, StreamChooserListener listener) {
        StreamChooserDialogFragment d = new StreamChooserDialogFragment();
        d.mStreamUrls = streamUrls;
        d.mStreamNames = new String[d.mStreamUrls.length];
        d.mStreamChooserListener = listener;
        Bundle args = new Bundle();
        args.putStringArray("stream_urls", streamUrls);
        d.setArguments(args);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // The URLs and the names array are rebuilt from the arguments here, replacing the values
        // set in newInstance.
        mStreamUrls = getArguments().getStringArray("stream_urls");
        mStreamNames = new String[mStreamUrls.length];

        mListStreamUrls = new ListView(context);
        // The adapter wraps this same names array, so the labels the loop below writes into it
        // still appear in the list.
        mListStreamUrls.setAdapter(new ArrayAdapter<CharSequence>(
                context, android.R.layout.simple_list_item_1, mStreamNames));
        mListStreamUrls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Without a listener a tap does nothing and the dialog stays open.
                if (mStreamChooserListener != null) {
                    String streamUrl = mStreamUrls[position];
                    mStreamChooserListener.onStreamSelected(streamUrl);
                    dismiss();
                }
            }
        });

        for (int i = 0; i < mStreamNames.length; i++) {
            // Each label is the audio string resource plus a 1-based number, so position 2 shows
            // number 3 and maps to mStreamUrls[2].
            mStreamNames[i] = String.format("%s %d", getString(R.string.audio), i + 1);
        }

        Dialog d = new Dialog(context);
        d.setContentView(mListStreamUrls);

        return d;
    }

}
