/*
 * Plays a stream URL passed in the intent extras in a Vitamio VideoView, and reports a play event
 * on start and a pause event on teardown to Google Analytics and Flurry. onCreate reads the three
 * extras into fields, which onDestroy and onConfigurationChanged then read. Both handle the case
 * where onCreate stopped early, either from the library check or an empty stream URL.
 */
package com.drarerex.android.eso;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarerex.android.eso.service.ESOService;
import com.drarerex.android.eso.tracker.ESOFlurryHelper;
import com.drarerex.android.eso.tracker.ESOGAHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayerActivity extends Activity {

	private String mNewsUrl;
	private String mStreamUrl;
	private int mNewsType;

	private VideoView mVideoView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the check fails, onCreate returns before any field is set, so mStreamUrl stays null
		// and onDestroy logs nothing.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_video_player);
		Bundle params = getIntent().getExtras();
		mNewsType = params.getInt("news_type");
		mNewsUrl = params.getString("news_url");
		mStreamUrl = params.getString("stream_url");
		// An empty or missing stream URL skips all tracking and playback and ends the activity
		// through cancel().
		if (!TextUtils.isEmpty(mStreamUrl)) {
			// These webcam values are the defaults, and any news type other than NEWS_TYPE_VIDEOS
			// is logged with them. Those types also pass null view values and null Flurry
			// parameters.
			String gaViewUrl = "/android/eso/webcam/play";
			String gaEventCategory = "MAIN";
			String gaEventAction = "WEBCAM_PLAYED";
			String[] gaViewValues = null;
			long gaEventValue = 0;
			String flurryEventName = "WEBCAM_PLAYED";
			String[][] flurryParams = null;
			switch (mNewsType) {
				// video news
				case ESOService.NEWS_TYPE_VIDEOS:
					gaViewUrl = "/android/eso/videos/%s/play/%s";
					gaEventCategory = "NEWS";
					gaEventAction = "NEWS_VIDEO_PLAYED";
					// The two entries match the two %s slots in the view path. Example: news_url
					// "n" and stream_url "s" give {"n", "s"}. An empty news_url keeps "empty" in
					// slot 0 and in the Flurry news_url row.
					gaViewValues = new String[] { "empty", "empty" };
					flurryEventName = "NEWS_VIDEO_PLAYED";
					flurryParams = new String[][] {
						{ "news_type", "videos" },
						{ "news_url", "empty" },
						{ "stream_url", "empty" },
					};
					if (!TextUtils.isEmpty(mNewsUrl)) {
						gaViewValues[0] = mNewsUrl;
						flurryParams[1][1] = mNewsUrl;
					}
					if (!TextUtils.isEmpty(mStreamUrl)) {
						gaViewValues[1] = mStreamUrl;
						flurryParams[2][1] = mStreamUrl;
					}
					break;
			}
			ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(),
					gaViewUrl, gaViewValues);
			ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(),
					gaEventCategory, gaEventAction, mStreamUrl, gaEventValue);
			ESOFlurryHelper.logEvent(flurryEventName, flurryParams);
			mVideoView = (VideoView) findViewById(R.id.video_view);
			mVideoView.setVideoPath(mStreamUrl);
			mVideoView.setVideoQuality(16);
			mVideoView.setMediaController(new MediaController(this));
		} else {
			cancel();
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mVideoView is null when onCreate returned early, so this check avoids dereferencing it.
        if(mVideoView!=null)
            mVideoView.setVideoLayout(1, 0);
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An activity that ended without a stream played nothing, so no pause is logged.
		if (TextUtils.isEmpty(mStreamUrl))
			return;
		String gaViewUrl = "/android/eso/webcam/pause";
		String gaEventCategory = "MAIN";
		String gaEventAction = "WEBCAM_PAUSED";
		String[] gaViewValues = null;
		long gaEventValue = 0;
		String flurryEventName = "WEBCAM_PAUSED";
		String[][] flurryParams = null;
		switch (mNewsType) {
			// video news
			case ESOService.NEWS_TYPE_VIDEOS:
				// This mirrors the play branch in onCreate, filling the same slots from the same
				// fields so pause events pair with play events.
				gaViewUrl = "/android/eso/videos/%s/pause/%s";
				gaEventCategory = "NEWS";
				gaEventAction = "NEWS_VIDEO_PAUSED";
				gaViewValues = new String[] { "empty", "empty" };
				flurryEventName = "NEWS_VIDEO_PAUSED";
				flurryParams = new String[][] {
					{ "news_type", "videos" },
					{ "news_url", "empty" },
					{ "stream_url", "empty" },
				};
				if (!TextUtils.isEmpty(mNewsUrl)) {
					gaViewValues[0] = mNewsUrl;
					flurryParams[1][1] = mNewsUrl;
				}
				if (!TextUtils.isEmpty(mStreamUrl)) {
					gaViewValues[1] = mStreamUrl;
					flurryParams[2][1] = mStreamUrl;
				}
				break;
		}
		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(),
				gaViewUrl, gaViewValues);
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(),
				gaEventCategory, gaEventAction, mStreamUrl, gaEventValue);
		ESOFlurryHelper.logEvent(flurryEventName, flurryParams);
	}

	private void cancel() {
		// A caller that started this activity for a result sees the cancellation.
		setResult(RESULT_CANCELED);
		finish();
	}

}
