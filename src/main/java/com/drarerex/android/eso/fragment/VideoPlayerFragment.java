/*
 * Plays a video or webcam stream in a Vitamio VideoView and pauses the radio service each time it
 * resumes. setStream may be called before or after the view exists, because the URL is kept in a
 * field and applied either at once or in onCreateView. For the webcam type, config messages from
 * the service replace the URL and reload the view. The fragment listens to the service from attach
 * to detach, and on detach tells a softly held listener it is leaving.
 */
package com.drarerex.android.eso.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarerex.android.eso.ESOApplication;
import com.drarerex.android.eso.R;
import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.service.ESOService;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.SoftReference;

public class VideoPlayerFragment extends Fragment implements ESOApplication.ESOServiceListener {

    /**
     * Values for the type argument of setStream; only the webcam type changes how service messages
     * are handled.
     */
    public static final String STREAM_TYPE_VIDEO = "video";
    public static final String STREAM_TYPE_WEBCAM = "webcam";

    public interface VideoPlayerListener {
        public void onVideoPlayerDetached();
    }

    private String mStreamType;
    private String mStreamUrl;
    private VideoView mVideoView;
    private SoftReference<VideoPlayerListener> mVideoPlayerListenerRef;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VideoPlayerListener) {
            mVideoPlayerListenerRef = new SoftReference<VideoPlayerFragment.VideoPlayerListener>(
                    (VideoPlayerListener) activity);
        }
        ((ESOApplication) activity.getApplication()).registerServiceListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webcam, null);
        mVideoView = (VideoView) rootView.findViewById(R.id.video_view);
        mVideoView.setVideoQuality(16);
        Context context = getActivity();
        if (context != null) {
            // Without an activity the view gets no media controller.
            mVideoView.setMediaController(new MediaController(context));
        }
        // Loads a URL that was passed to setStream before the view was created.
        if (!TextUtils.isEmpty(mStreamUrl)) {
            mVideoView.setVideoPath(mStreamUrl);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null) {
            // Reapplies the video layout after a configuration change that reaches this fragment.
            mVideoView.setVideoLayout(1, 0);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pause the radio stream while the video is shown
        ((ESOApplication) getActivity().getApplication()).sendMessageToService(
                Message.obtain(null, ESOService.IN_MSG_PAUSE_STREAM));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mVideoPlayerListenerRef != null) {
            // The listener is notified before the reference is cleared; if it has already been
            // collected, the notification is skipped.
            VideoPlayerListener listener = mVideoPlayerListenerRef.get();
            if (listener != null) {
                listener.onVideoPlayerDetached();
            }
            mVideoPlayerListenerRef.clear();
            mVideoPlayerListenerRef = null;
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
        case ESOService.OUT_MSG_RETRIEVE_CONFIG_FINISHED:
            // Message carrying the current config; refresh the webcam stream from it
            if (STREAM_TYPE_WEBCAM.equals(mStreamType)) {
                // Only the webcam type gets here, so a video stream keeps the URL given to
                // setStream. The config is read from the message data under eso_config, and an
                // empty webcam URL is stored but not loaded.
                Bundle data = msg.getData();
                if (data != null) {
                    ESOConfig esoConfig = (ESOConfig) data.get("eso_config");
                    if (esoConfig != null) {
                        mStreamUrl = esoConfig.getWebcam();
                        if (!TextUtils.isEmpty(mStreamUrl) && mVideoView != null) {
                            mVideoView.setVideoPath(mStreamUrl);
                        }
                    }
                }
            }
        default:
            break;
        }
    }
    // ESOApplication.ESOServiceListener [END]

    public void setStream(String streamType, String streamUrl) {
        // Both values are stored even when the view does not exist yet, and onCreateView loads the
        // URL later. An empty URL is stored without being loaded.
        mStreamType = streamType;
        mStreamUrl = streamUrl;
        if (!TextUtils.isEmpty(mStreamUrl) && mVideoView != null) {
            mVideoView.setVideoPath(mStreamUrl);
        }
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        // Replaces the listener taken from the activity in onAttach; this one is held softly as
        // well.
        mVideoPlayerListenerRef = new SoftReference<VideoPlayerFragment.VideoPlayerListener>(
                listener);
    }
}
