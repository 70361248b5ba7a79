/*
 * Drives the radio toggle on the main screen. Flipping the toggle, or pressing the listen-live
 * button that flips it, does not start or stop playback directly. It first asks the service for
 * the player state, and the reply decides whether to play or pause the stream stored in
 * preferences. On resume the same request only brings the toggle in line with the service. Two
 * flags record which request is pending, and stream errors, lost connectivity and pauses reported
 * by the service uncheck the toggle.
 */
package com.drarerex.android.eso.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.drarerex.android.eso.AdClient;
import com.drarerex.android.eso.ESOApplication;
import com.drarerex.android.eso.R;
import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;
import com.drarerex.android.eso.tracker.ESOFlurryHelper;
import com.drarerex.android.eso.tracker.ESOGAHelper;

import java.lang.ref.SoftReference;

public class RadioPlayerFragment extends Fragment
        implements ESOApplication.ESOServiceListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public interface RadioPlayerListener {
        public void onWebcamRequested();
    }

    /**
     * Held softly, so get() can return null once the listener is collected, and the click handler
     * checks for that. It is set from the attaching activity when that activity implements the
     * interface, or through setRadioPlayerListener.
     */
    private SoftReference<RadioPlayerListener> mRadioPlayerListenerRef;
    private ImageButton mButtonMenu;
    private ToggleButton mButtonRadioPlayer;
    private ImageButton mButtonListenLiveRadioPlayer;
    private ImageButton mButtonWebcamPlayer;

    /**
     * Each flag is set just before a state request is sent and cleared when the reply is handled.
     * The resume flag makes the reply only sync the toggle; the checked-changed flag makes it play
     * or pause. Both can be set at once, and one reply then serves both.
     */
    private boolean mIsRetrievingPlayerStatusOnResume;
    private boolean mIsRetrievingPlayerStatusOnCheckedChanged;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RadioPlayerListener) {
            mRadioPlayerListenerRef = new SoftReference<RadioPlayerFragment.RadioPlayerListener>((RadioPlayerListener) activity);
        }
        ((ESOApplication) activity.getApplication()).registerServiceListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio_player, null);
        mButtonRadioPlayer = (ToggleButton) rootView.findViewById(R.id.button_radio_player);
        mButtonListenLiveRadioPlayer = (ImageButton) rootView.findViewById(R.id.button_listen_live_radio_player);
        mButtonWebcamPlayer = (ImageButton) rootView.findViewById(R.id.button_webcam_player);
        mButtonMenu = (ImageButton) rootView.findViewById(R.id.button_menu);
        
        // The fragment handles the toggle and all three image buttons itself, and onClick tells
        // the buttons apart by view id.
        mButtonRadioPlayer.setOnCheckedChangeListener(this);
        mButtonListenLiveRadioPlayer.setOnClickListener(this);
        mButtonWebcamPlayer.setOnClickListener(this);
        mButtonMenu.setOnClickListener(this);

        Activity activity = getActivity();
        if (activity != null && activity instanceof AdClient) {
            ((AdClient) activity).showAdBanner(rootView.findViewById(R.id.ad_banner));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        if (activity != null) {
            // With no service connection no request goes out, the flag stays false and the toggle
            // keeps the state it had.
            if (((ESOApplication) activity.getApplication()).isServiceConnected()) {
                mIsRetrievingPlayerStatusOnResume = true;
                // Ask the service for the current player status
                ((ESOApplication) activity.getApplication()).sendMessageToService(
                        Message.obtain(null, ESOService.IN_MSG_GET_PLAYER_STATE));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mRadioPlayerListenerRef != null) {
            mRadioPlayerListenerRef.clear();
            mRadioPlayerListenerRef = null;
        }

        Activity activity = getActivity();
        if (activity != null) {
            ((ESOApplication) activity.getApplication()).unregisterServiceListener(this);
        }
    }

    // ESOApplication.ESOServiceListener [INI]
    @Override
    public void onServiceConnected() {
        // Nothing to do here..
    }

    @Override
    public void onServiceDisconnected() {
        // Nothing to do here..
    }

    @Override
    public void onServiceMessageReceived(Message msg) {
        switch (msg.what) {
        case ESOService.OUT_MSG_ON_STREAM_ERROR:
            /* no-break */
        case ESOService.OUT_MSG_ON_NETWORK_CONNECTIVITY_LOST:
            /* no-break */
        case ESOService.OUT_MSG_ON_STREAM_PAUSED:
            // If the toggle was checked, this setChecked runs with the listener attached, so
            // onCheckedChanged fires and asks for the state again. The reply then sends a pause
            // unless the player is already loading to pause or paused.
            mButtonRadioPlayer.setChecked(false);
            break;
        case ESOService.OUT_MSG_RETURN_PLAYER_STATE:
            // Player status reply: arg1 is the player state, obj the stream being played
            Context context = getActivity();
            String streamUrl = null;
            if (context != null) {
                // The configured stream is read from preferences on every reply; with no activity
                // or no stored config, streamUrl stays null.
                ESOConfig config = (ESOConfig) Preferences.readValue(context, "ESOConfig", "eso_config");
                if (config != null) {
                    streamUrl = config.getStream();
                }
            }

            int playerStatus = msg.arg1;
            // A null obj becomes the text "null" here, not an empty string.
            String playerStreamUrl = String.valueOf(msg.obj);
            // Both URLs must be non-empty and equal. For example, config "A" with player "A" is
            // the same stream, while config "A" with player "B", or with either side empty, is
            // not.
            boolean isSameStream = !TextUtils.isEmpty(streamUrl)
                    && !TextUtils.isEmpty(playerStreamUrl)
                    && streamUrl.equals(playerStreamUrl);
            // Resume sync sets the toggle without firing its listener, so this branch never starts
            // or stops playback. A different stream always unchecks it. For the same stream,
            // loading-to-play or playing checks it, loading-to-pause or paused unchecks it, and
            // any other state leaves it as it is.
            if (mIsRetrievingPlayerStatusOnResume) {
                if (isSameStream) {
                    if (playerStatus == ESOService.STATE_LOADING_TO_PLAY
                            || playerStatus == ESOService.STATE_PLAYING) {
                        if (!mButtonRadioPlayer.isChecked()) {
                            setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, true, this);
                        }
                    } else if (playerStatus == ESOService.STATE_LOADING_TO_PAUSE
                            || playerStatus == ESOService.STATE_PAUSED) {
                        if (mButtonRadioPlayer.isChecked()) {
                            setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, false, this);
                        }
                    }
                } else {
                    setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, false, this);
                }
                mIsRetrievingPlayerStatusOnResume = false;
            }
            // After a user change, the toggle's current state is the request. Checked plays the
            // configured stream unless the player is already loading to play or playing that same
            // stream: same stream but paused gives play, and another stream in any state gives
            // play. Unchecked pauses unless the player is already loading to pause or paused,
            // whatever stream it has.
            if (mIsRetrievingPlayerStatusOnCheckedChanged) {
                if (mButtonRadioPlayer.isChecked()) {
                    if (isSameStream) {
                        if (playerStatus != ESOService.STATE_LOADING_TO_PLAY
                                && playerStatus != ESOService.STATE_PLAYING) {
                            play(streamUrl);
                        }
                    } else {
                        play(streamUrl);
                    }
                } else {
                    if (playerStatus != ESOService.STATE_LOADING_TO_PAUSE
                            && playerStatus != ESOService.STATE_PAUSED) {
                        pause(streamUrl);
                    }
                }
                mIsRetrievingPlayerStatusOnCheckedChanged = false;
            }
        default:
            break;
        }
    }
    // ESOApplication.ESOServiceListener [END]

    // OnCheckedChangeListener [INI]
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Activity activity = getActivity();
        if (activity != null) {
            // The flag is set before the request so the asynchronous reply knows it has to act;
            // without an activity nothing is sent and playback is untouched.
            mIsRetrievingPlayerStatusOnCheckedChanged = true;
            // Ask the service for the current player status
            ((ESOApplication) activity.getApplication()).sendMessageToService(
                    Message.obtain(null, ESOService.IN_MSG_GET_PLAYER_STATE));
        }
    }
    // OnCheckedChangeListener [END]

    // OnClickListener [INI]
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_menu:
            Activity activity = getActivity();
            if (activity != null) {
                activity.openOptionsMenu();
            }
            break;
        case R.id.button_listen_live_radio_player:
            // Flipping through setChecked fires onCheckedChanged, so this button follows the same
            // request-then-act path as the toggle.
            mButtonRadioPlayer.setChecked(!mButtonRadioPlayer.isChecked());
            break;
        case R.id.button_webcam_player:
            if (mRadioPlayerListenerRef != null) {
                RadioPlayerListener listener = mRadioPlayerListenerRef.get();
                if (listener != null) {
                    listener.onWebcamRequested();
                }
            }
            break;
        }
    }
    // OnClickListener [END]

    // Player functions
    public void play(String streamUrl) {
        // Logs the play to both analytics trackers, then sends the play request with the URL in
        // the message data under stream_url. Without an activity nothing is logged or sent.
        Activity activity = getActivity();
        if (activity != null) {
            ESOGAHelper.trackView(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(),
                    "/android/eso/radio/play");
            ESOGAHelper.trackEvent(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(),
                    "MAIN", "RADIO_PLAYED", null, 0L);
            ESOFlurryHelper.logEvent("RADIO_PLAYED");

            Bundle data = new Bundle();
            data.putString("stream_url", streamUrl);
            Message msg = Message.obtain(null, ESOService.IN_MSG_REQUEST_PLAY_STREAM);
            msg.setData(data);
            ((ESOApplication) activity.getApplication()).sendMessageToService(msg);
        }
    }

    public void pause(String streamUrl) {
        // Works like play but sends the pause message. The URL sent is the configured one, which
        // can differ from the stream the player actually has.
        Activity activity = getActivity();
        if (activity != null) {
            ESOGAHelper.trackView(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(),
                    "/android/eso/radio/pause");
            ESOGAHelper.trackEvent(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(),
                    "MAIN", "RADIO_PAUSED", null, 0L);
            ESOFlurryHelper.logEvent("RADIO_PAUSED");

            Bundle data = new Bundle();
            data.putString("stream_url", streamUrl);
            Message msg = Message.obtain(null, ESOService.IN_MSG_PAUSE_STREAM);
            msg.setData(data);
            ((ESOApplication) activity.getApplication()).sendMessageToService(msg);
        }
    }

    public void setRadioPlayerListener(RadioPlayerListener listener) {
        // Replaces any listener taken from the activity in onAttach; this one is held softly as
        // well.
        mRadioPlayerListenerRef = new SoftReference<RadioPlayerFragment.RadioPlayerListener>(listener);
    }

    /**
     * Detaching the listener around setChecked keeps a programmatic change from firing
     * onCheckedChanged. That call would send another state request that could play or pause; the
     * given listener is restored afterwards.
     */
    private void setToggleButtonCheckedTriggerNoEvent(ToggleButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }
}
