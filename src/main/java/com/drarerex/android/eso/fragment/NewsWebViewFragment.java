/*
 * Shows one news item's page in a WebView, with an action pane that can play the item's audio or
 * video stream. The host supplies the item and its streams through setNewsItem and setStreams,
 * which may run before the views exist, so onResume applies both again, reloads the page and
 * animates the controls in. Audio goes through the application's service by messages. Each change
 * of the radio toggle, and each resume with an audio stream, first asks the service for its player
 * state. The reply in onServiceMessageReceived then syncs the button, or plays or pauses and logs
 * analytics. Video requests go to a NewsWebViewListener, which is taken from the activity in
 * onAttach or set directly.
 */
package com.drarerex.android.eso.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.drarerex.android.eso.AdClient;
import com.drarerex.android.eso.ESOApplication;
import com.drarerex.android.eso.R;
import com.drarerex.android.eso.data.NewsItem;
import com.drarerex.android.eso.service.ESOService;
import com.drarerex.android.eso.tracker.ESOFlurryHelper;
import com.drarerex.android.eso.tracker.ESOGAHelper;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;

/**
 * The lint warning about enabling JavaScript is suppressed because onCreateView turns it on. The
 * fragment is its own listener for service messages, toggle changes, clicks, long clicks and
 * stream chooser results.
 */
@SuppressLint("SetJavaScriptEnabled")
public class NewsWebViewFragment extends Fragment implements ESOApplication.ESOServiceListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener, StreamChooserDialogFragment.StreamChooserListener {

    /**
     * The name under which this fragment object is visible to page script through
     * addJavascriptInterface.
     */
    private static final String JS_INTERFACE = "ESOApp";

    /**
     * mStreamType is compared with equals against the audio and video values only, so "none", null
     * or any other string counts as no playable stream and hides the action pane.
     */
    public static final String STREAM_TYPE_NONE = "none";
    public static final String STREAM_TYPE_AUDIO = "audio";
    public static final String STREAM_TYPE_VIDEO = "video";

    /**
     * Gets the current stream URL when the video button is clicked, or when its click is forwarded
     * from the cloud button or the stream chooser; playing the video is left to the implementer.
     */
    public interface NewsWebViewListener {
        void onVideoStreamRequested(String streamUrl);
    }

    private WebView mWebView;
    private View mActionPane;
    private ImageView mImageNewsType;
    private ImageButton mButtonShare;
    private ImageButton mButtonCloud;
    private ToggleButton mButtonRadioPlayer;
    private ImageButton mButtonVideoPlayer;
    private ImageButton mButtonMenu;

    /**
     * Held softly, so the listener can be collected; every use calls get() and checks the result
     * for null.
     */
    private SoftReference<NewsWebViewListener> mNewsWebViewListenerRef;

    /**
     * One of the STREAM_TYPE values, written only by setStreams.
     */
    private String mStreamType;
    /**
     * The stream acted on: the first of mStreamUrls after setStreams, or the one picked in the
     * chooser; null when no URLs were given.
     */
    private String mStreamUrl;
    /**
     * All offered URLs; a long click opens the chooser only when this holds more than one.
     */
    private String[] mStreamUrls;

    private NewsItem mNewsItem;
    // once we are interested in the audio stream we can check its playback status
    private boolean mIsRetrievingPlayerStatusOnResume;
    /**
     * Set just before onCheckedChanged asks for the player state; the reply then starts or pauses
     * the stream to match the toggle and clears the flag. Both flags are cleared on service
     * disconnect, so no pending decision survives it.
     */
    private boolean mIsRetrievingPlayerStatusOnCheckedChanged;

    /**
     * Only defers to the default behaviour, but having a client set keeps navigations inside this
     * WebView instead of handing them to another app.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    };

    /**
     * Registers for service callbacks, which onDetach undoes. The activity becomes the video
     * listener only when it implements NewsWebViewListener, and it then replaces any listener set
     * earlier through setNewsWebViewListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof NewsWebViewListener) {
            mNewsWebViewListenerRef = new SoftReference<NewsWebViewListener>((NewsWebViewListener) activity);
        }

        ((ESOApplication) activity.getApplication()).registerServiceListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached here; the fragment manager adds
        // the returned view.
        View root = inflater.inflate(R.layout.fragment_news_webview, null);

        mWebView = (WebView) root.findViewById(R.id.web_view);
        mActionPane = root.findViewById(R.id.action_pane);
        mImageNewsType = (ImageView) root.findViewById(R.id.image_news_type);
        mButtonShare = (ImageButton) root.findViewById(R.id.button_share);
        mButtonCloud = (ImageButton) root.findViewById(R.id.button_cloud);
        mButtonRadioPlayer = (ToggleButton) root.findViewById(R.id.button_radio_player);
        mButtonVideoPlayer = (ImageButton) root.findViewById(R.id.button_video_player);
        mButtonMenu = (ImageButton) root.findViewById(R.id.button_menu);

        // initialize WebView
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Before API 17 script could reach every public method of the interface object, so it is
        // exposed only where annotated methods alone are reachable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(this, JS_INTERFACE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            enableHardwareAcceleration(mWebView);
        }

        // handle clicks on the buttons
        mButtonShare.setOnClickListener(this);
        mButtonCloud.setOnClickListener(this);
        mButtonCloud.setOnLongClickListener(this);
        // The radio button uses a checked-change listener rather than a click listener, so
        // toggling it from code also starts the state round trip. Long clicks on the cloud, radio
        // and video buttons open the stream chooser.
        mButtonRadioPlayer.setOnCheckedChangeListener(this);
        mButtonRadioPlayer.setOnLongClickListener(this);
        mButtonVideoPlayer.setOnClickListener(this);
        mButtonMenu.setOnClickListener(this);

        // request a banner advertisement
        Activity activity = getActivity();
        // The banner is requested only when the host activity implements AdClient.
        if (activity != null && activity instanceof AdClient) {
            ((AdClient) activity).showAdBanner(root.findViewById(R.id.ad_banner));
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // retrieve playback status
        if (STREAM_TYPE_AUDIO.equals(mStreamType)) {
            Activity activity = getActivity();
            if (activity != null && ((ESOApplication) activity.getApplication()).isServiceConnected()) {
                // The flag is set only when the service is connected, so the next state reply is
                // read as a sync of the button; without a connection the toggle keeps whatever
                // state it had.
                mIsRetrievingPlayerStatusOnResume = true;
                ((ESOApplication) activity.getApplication()).sendMessageToService(Message.obtain(null, ESOService.IN_MSG_GET_PLAYER_STATE));
            }
        }

        // Applies the item and streams again, since they may have been set before the views
        // existed, and reloads the page that onPause blanked.
        updateWithNewsItem(mNewsItem);
        updateWithStreamType();

        if (mImageNewsType != null) {
            playNewsTypeImageAnimation();
        }
        // The cloud button bounces in only when a stream made it visible.
        if (mButtonCloud != null && mButtonCloud.getVisibility() == View.VISIBLE) {
            playMediaPlayerButtonAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop all WebView loads and media playback
        if (mWebView != null) {
            // Replacing the content with an empty page stops the running load and any media in it;
            // onResume loads the item again.
            mWebView.loadData("", "text/html", "UTF-8");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (STREAM_TYPE_AUDIO.equals(mStreamType)) {
            // Asks the service to pause this fragment's audio stream on leaving, whatever the
            // toggle shows; like every service message here, it is sent only while getActivity()
            // is non-null.
            pause(mStreamUrl);
        }

        // Dropped so the detached fragment no longer calls back into the old activity.
        if (mNewsWebViewListenerRef != null) {
            mNewsWebViewListenerRef.clear();
            mNewsWebViewListenerRef = null;
        }

        Activity activity = getActivity();
        if (activity != null) {
            ((ESOApplication) activity.getApplication()).unregisterServiceListener(this);
        }
    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {
        mIsRetrievingPlayerStatusOnResume = false;
        mIsRetrievingPlayerStatusOnCheckedChanged = false;
    }

    /**
     * A player-state reply is matched to whichever request flag is set. The resume branch runs
     * first, and one reply can serve both branches. Error, connectivity-loss and paused messages
     * uncheck the toggle.
     */
    @Override
    public void onServiceMessageReceived(Message msg) {
        switch (msg.what) {
            case ESOService.OUT_MSG_RETURN_PLAYER_STATE:
                // String.valueOf turns a null obj into the text "null", which is not empty, so it
                // just fails the equality test below; arg1 carries the ESOService state code.
                String playingUrl = String.valueOf(msg.obj);
                int playbackStatus = msg.arg1;
                boolean isStreamSame = false;
                // Example: mStreamUrl "u1" with the service reporting "u1" gives true; a report of
                // "u2", or a null mStreamUrl, gives false.
                if (!TextUtils.isEmpty(mStreamUrl) && !TextUtils.isEmpty(playingUrl) && mStreamUrl.equals(playingUrl)) {
                    isStreamSame = true;
                }
                // The analytics values stay "empty" when there is no item, or when its type is not
                // one of the three handled below, such as NEWS_TYPE_NEWS or NEWS_TYPE_VIDEOS.
                String gaPageView = "empty";
                String gaPageViewPause = "empty";
                // Holds the item link and then the stream URL; it is handed to the page-view
                // helper together with a template that has two %s slots.
                String[] eventParams = new String[]{ "empty", mStreamUrl };
                // Key-value rows for news type, item link and stream URL; the first two rows are
                // filled in below when an item exists.
                String[][] flurryParams = new String[][]{
                        { "news_type", "empty" },
                        { "news_url", "empty" },
                        { "stream_url", mStreamUrl }
                };
                if (mNewsItem != null) {
                    eventParams[0] = mNewsItem.getLink();
                    flurryParams[1][1] = mNewsItem.getLink();
                    switch (mNewsItem.getNewsType()) {
                        case ESOService.NEWS_TYPE_FRAGMENTS:
                            gaPageView = "/android/eso/fragmenten/%s/play/%s";
                            gaPageViewPause = "/android/eso/fragmenten/%s/pause/%s";
                            flurryParams[0][1] = "fragmenten";
                            break;
                        case ESOService.NEWS_TYPE_HENKS_NEWS:
                            gaPageView = "/android/eso/henks_nieuws/%s/play/%s";
                            gaPageViewPause = "/android/eso/henks_nieuws/%s/pause/%s";
                            flurryParams[0][1] = "henks_nieuws";
                            break;
                        case ESOService.NEWS_TYPE_LISTEN_BACK:
                            gaPageView = "/android/eso/show_terugluisteren/%s/play/%s";
                            gaPageViewPause = "/android/eso/show_terugluisteren/%s/pause/%s";
                            flurryParams[0][1] = "show_terugluisteren";
                            break;
                    }
                }

                // The resume sync only changes the toggle, and does so silently, so no play or
                // pause is sent. The same stream with a status outside the four handled codes
                // leaves the button as it is.
                if (mIsRetrievingPlayerStatusOnResume) {
                    if (isStreamSame) {     // it's the stream we are interested in, set the button accordingly
                        if (playbackStatus == ESOService.STATE_LOADING_TO_PLAY || playbackStatus == ESOService.STATE_PLAYING) {
                            if (!mButtonRadioPlayer.isChecked()) {
                                setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, true, this);
                            }
                        }
                        else if (playbackStatus == ESOService.STATE_LOADING_TO_PAUSE || playbackStatus == ESOService.STATE_PAUSED) {
                            if (mButtonRadioPlayer.isChecked()) {
                                setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, false, this);
                            }
                        }
                    }
                    else {      // stream playing is not of interest, so uncheck button
                        // Another stream, or none, is active in the service, so this item's toggle
                        // shows as off.
                        setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, false, this);
                    }
                    mIsRetrievingPlayerStatusOnResume = false;
                }
                if (mIsRetrievingPlayerStatusOnCheckedChanged) {
                    // The toggle already holds the user's new state, and the reply only tells
                    // whether the service is there already. Example: checked, same URL and
                    // STATE_PAUSED logs a play and sends play, while checked, same URL and
                    // STATE_PLAYING does nothing.
                    if (mButtonRadioPlayer.isChecked()) {
                        // start playing
                        if (isStreamSame) {     // it's the stream we are interested in, don't start it again
                            if (!(playbackStatus == ESOService.STATE_LOADING_TO_PLAY || playbackStatus == ESOService.STATE_PLAYING)) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    ESOGAHelper.trackView(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(), gaPageView, eventParams);
                                    ESOGAHelper.trackEvent(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_AUDIO_PLAYED", eventParams[0], 0L);
                                    ESOFlurryHelper.logEvent("NEWS_AUDIO_PLAYED", flurryParams);
                                }

                                play(mStreamUrl);
                            }
                        }
                        else {      // stream playing is not of interest, so start afresh
                            Activity activity = getActivity();
                            if (activity != null) {
                                ESOGAHelper.trackView(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(), gaPageView, eventParams);
                                ESOGAHelper.trackEvent(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_AUDIO_PLAYED", eventParams[0], 0L);
                                ESOFlurryHelper.logEvent("NEWS_AUDIO_PLAYED", flurryParams);
                            }

                            play(mStreamUrl);
                        }
                    }
                    else {
                        // stop playing
                        if (!(playbackStatus == ESOService.STATE_LOADING_TO_PAUSE || playbackStatus == ESOService.STATE_PAUSED)) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                ESOGAHelper.trackView(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(), gaPageViewPause, eventParams);
                                ESOGAHelper.trackEvent(((ESOApplication) activity.getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_AUDIO_PAUSED", eventParams[0], 0L);
                                ESOFlurryHelper.logEvent("NEWS_AUDIO_PAUSED", flurryParams);
                            }

                            pause(mStreamUrl);
                        }
                    }
                    // Cleared after one reply, so later state replies no longer start or pause
                    // playback.
                    mIsRetrievingPlayerStatusOnCheckedChanged = false;
                }
                break;
            case ESOService.OUT_MSG_ON_STREAM_ERROR:
            case ESOService.OUT_MSG_ON_NETWORK_CONNECTIVITY_LOST:
            case ESOService.OUT_MSG_ON_STREAM_PAUSED:
                // setChecked keeps the listener attached here, so if the toggle was checked,
                // unchecking it fires onCheckedChanged, which asks for the state again and may
                // send pause.
                mButtonRadioPlayer.setChecked(false);
                break;
        }
    }

    /**
     * Every change of the toggle, whether a tap or toggle() from the cloud button, asks for the
     * player state first; play or pause is decided in onServiceMessageReceived. Without an
     * activity nothing is sent and the toggle simply stays changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Activity activity = getActivity();
        if (activity != null) {
            mIsRetrievingPlayerStatusOnCheckedChanged = true;
            ((ESOApplication) activity.getApplication()).sendMessageToService(Message.obtain(null, ESOService.IN_MSG_GET_PLAYER_STATE));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_menu:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.openOptionsMenu();
                }
                break;
            case R.id.button_share:
                if (mNewsItem != null) {
                    share(mNewsItem.getLink());
                }
                break;
            case R.id.button_cloud:
                // The cloud button mirrors whichever player is shown: for video it runs the video
                // button's click, and for audio toggle() fires onCheckedChanged just as a tap
                // would.
                if (STREAM_TYPE_VIDEO.equals(mStreamType) && !TextUtils.isEmpty(mStreamUrl)) {
                    onClick(mButtonVideoPlayer);
                }
                else if (STREAM_TYPE_AUDIO.equals(mStreamType) && !TextUtils.isEmpty(mStreamUrl)) {
                    mButtonRadioPlayer.toggle();
                }
                break;
            case R.id.button_video_player:
                // When there is no listener, or it has been collected, the click does nothing.
                if (mNewsWebViewListenerRef != null) {
                    NewsWebViewListener newsWebViewListener = mNewsWebViewListenerRef.get();
                    if (newsWebViewListener != null) {
                        newsWebViewListener.onVideoStreamRequested(mStreamUrl);
                    }
                }
                break;

        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.button_cloud:
            case R.id.button_radio_player:
            case R.id.button_video_player:
                // With zero or one URL there is nothing to choose, so returning false lets the
                // normal click run.
                if (mStreamUrls != null && mStreamUrls.length > 1) {
                    showStreamChooserDialog();
                    // Consumed, so the click that follows does not toggle playback too.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void onStreamSelected(String streamUrl) {
        // Without an activity the choice is ignored and mStreamUrl keeps its old value.
        Activity activity = getActivity();
        if (activity != null) {
            // set new stream so other functions can reference this
            mStreamUrl = streamUrl;

            // call the same function as the normal click, don't duplicate logic
            if (STREAM_TYPE_VIDEO.equals(mStreamType) && !TextUtils.isEmpty(mStreamUrl)) {
                onClick(mButtonVideoPlayer);
            }
            else if (STREAM_TYPE_AUDIO.equals(mStreamType) && !TextUtils.isEmpty(mStreamUrl)) {
                // Audio skips the state round trip: the toggle is checked silently and play is
                // sent at once, so no play analytics are logged for a chosen stream.
                setToggleButtonCheckedTriggerNoEvent(mButtonRadioPlayer, true, this);
                play(mStreamUrl);
            }
        }
    }

    public NewsItem getNewsItem() {
        return mNewsItem;
    }

    /**
     * May be called before onCreateView; updateWithNewsItem then skips the views, and onResume
     * applies the item later.
     */
    public void setNewsItem(NewsItem newsItem) {
        mNewsItem = newsItem;

        updateWithNewsItem(mNewsItem);
    }

    /**
     * Sends the link as plain text through a system chooser titled with the app name;
     * startActivity needs the fragment to be attached.
     */
    public void share(String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
    }

    /**
     * Play and pause only send a message carrying the URL under "stream_url"; the outcome comes
     * back later as service messages, and nothing is sent while detached.
     */
    public void play(String streamUrl) {
        Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("stream_url", streamUrl);
            Message msg = Message.obtain(null, ESOService.IN_MSG_REQUEST_PLAY_STREAM);
            msg.setData(bundle);
            ((ESOApplication) activity.getApplication()).sendMessageToService(msg);
        }
    }

    public void pause(String streamUrl) {
        Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("stream_url", streamUrl);
            Message msg = Message.obtain(null, ESOService.IN_MSG_PAUSE_STREAM);
            msg.setData(bundle);
            ((ESOApplication) activity.getApplication()).sendMessageToService(msg);
        }
    }

    public void setStreams(String streamType, String[] streamUrls) {
        mStreamType = streamType;
        mStreamUrls = streamUrls;
        // Example: {"u1", "u2"} selects "u1" and allows the chooser; null or an empty array gives
        // null, which updateWithStreamType treats as no stream.
        mStreamUrl = mStreamUrls != null && mStreamUrls.length > 0 ? mStreamUrls[0] : null;

        // The views may not exist yet, and onResume applies the type again.
        updateWithStreamType();
    }

    /**
     * An activity that implements NewsWebViewListener replaces this listener in onAttach; onDetach
     * clears whichever one is held.
     */
    public void setNewsWebViewListener(NewsWebViewListener newsWebViewListener) {
        mNewsWebViewListenerRef = new SoftReference<NewsWebViewListener>(newsWebViewListener);
    }

    public void showStreamChooserDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        Fragment f = getFragmentManager().findFragmentByTag("dialog");
        if (f != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
            // Runs the removal now, so it is finished before show() commits the new dialog under
            // the same tag.
            getFragmentManager().executePendingTransactions();
        }

        // Create and show the dialog
        StreamChooserDialogFragment d = StreamChooserDialogFragment.newInstance(mStreamUrls, this);
        d.show(getFragmentManager(), "dialog");
    }

    private void updateWithNewsItem(NewsItem newsItem) {
        if (newsItem != null) {
            if (mWebView != null) {
                Uri newsUri = Uri.parse(newsItem.getLink());
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme(newsUri.getScheme());
                uriBuilder.authority(newsUri.getAuthority());
                uriBuilder.path(newsUri.getPath());
                uriBuilder.encodedQuery(newsUri.getEncodedQuery());
                uriBuilder.appendQueryParameter("template", "mobile");

                try {
                    // The rebuilt URL is percent-encoded so it travels as one query value of the
                    // proxy page.
                    mWebView.loadUrl("http://scripts.example/eso_proxy/proxy.php?get=" + URLEncoder.encode(uriBuilder.build().toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so in practice this catch is not reached.
                    e.printStackTrace();
                }
            }

            // Types without an image here leave 0, and the view keeps its previous image.
            int imageResourceId = 0;
            switch(newsItem.getNewsType()) {
                case ESOService.NEWS_TYPE_FRAGMENTS:
                    imageResourceId = R.drawable.button_fragments;
                    break;
                case ESOService.NEWS_TYPE_HENKS_NEWS:
                    imageResourceId = R.drawable.button_henks_news;
                    break;
                case ESOService.NEWS_TYPE_LISTEN_BACK:
                    imageResourceId = R.drawable.button_listen_back;
                    break;
                case ESOService.NEWS_TYPE_NEWS:
                    imageResourceId = R.drawable.button_news;
                    break;
                case ESOService.NEWS_TYPE_VIDEOS:
                    imageResourceId = R.drawable.button_videos;
                    break;
            }
            if (imageResourceId > 0 && mImageNewsType != null) {
                mImageNewsType.setImageResource(imageResourceId);
            }
        }
    }

    /**
     * Chooses the controls from the type and mStreamUrl, and a known type with an empty URL counts
     * as no stream. Each view is null-checked because setStreams can run this before onCreateView.
     */
    private void updateWithStreamType() {
        if (STREAM_TYPE_VIDEO.equals(mStreamType) && !TextUtils.isEmpty(mStreamUrl)) {
            if (mActionPane != null) {
                mActionPane.setVisibility(View.VISIBLE);
            }
            if (mButtonCloud != null) {
                mButtonCloud.setImageResource(R.drawable.label_video);
                mButtonCloud.setVisibility(View.VISIBLE);
            }
            if (mButtonRadioPlayer != null) {
                mButtonRadioPlayer.setVisibility(View.GONE);
            }
            if (mButtonVideoPlayer != null) {
                mButtonVideoPlayer.setVisibility(View.VISIBLE);
            }
        }
        else if (STREAM_TYPE_AUDIO.equals(mStreamType) && !TextUtils.isEmpty(mStreamUrl)) {
            if (mActionPane != null) {
                mActionPane.setVisibility(View.VISIBLE);
            }
            if (mButtonCloud != null) {
                mButtonCloud.setImageResource(R.drawable.label_fragment);
                mButtonCloud.setVisibility(View.VISIBLE);
            }
            if (mButtonRadioPlayer != null) {
                mButtonRadioPlayer.setVisibility(View.VISIBLE);
            }
            if (mButtonVideoPlayer != null) {
                mButtonVideoPlayer.setVisibility(View.GONE);
            }
        }
        else {   // no playable stream
            if (mActionPane != null) {
                mActionPane.setVisibility(View.GONE);
            }
            if (mButtonCloud != null) {
                mButtonCloud.setVisibility(View.GONE);
            }
            if (mButtonRadioPlayer != null) {
                mButtonRadioPlayer.setVisibility(View.GONE);
            }
            if (mButtonVideoPlayer != null) {
                mButtonVideoPlayer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the toggle without running the listener, so restoring it from service state starts no
     * new state query, play or pause. The given listener is attached again afterwards, and every
     * caller passes this fragment.
     */
    private void setToggleButtonCheckedTriggerNoEvent(ToggleButton toggleButton, boolean isChecked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(isChecked);
        toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableHardwareAcceleration(View v) {
        v.isHardwareAccelerated();
    }

    private void playNewsTypeImageAnimation() {
        // Starts one image width left of its place and slides to its layout position, slowing down
        // over 1200 ms.
        float startValue = -getResources().getDimension(R.dimen.image_news_type_width);
        float endValue = 0;

        ObjectAnimator animator = ObjectAnimator.ofFloat(mImageNewsType, "translationX", startValue, endValue);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

    private void playMediaPlayerButtonAnimation() {
        // Starts one button width to the right and bounces into place over the same 1200 ms.
        float startValue = getResources().getDimension(R.dimen.button_cloud_width);
        float endValue = 0;

        ObjectAnimator animator = ObjectAnimator.ofFloat(mButtonCloud, "translationX", startValue, endValue);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(1200);
        animator.start();
    }

}
