/*
 * Hosts the app's single content area and swaps fragments into it as the menu, player, news list
 * and news web view callbacks ask, reporting each screen and event to the analytics helpers. The
 * menu and the radio player are root screens: showing either one clears the whole back stack
 * first. The list, detail and alarm screens are pushed onto the back stack, so the back key
 * returns to the previous screen. Ad banners are built into a container that a caller hands in,
 * are refreshed by the ad library, and are dropped after repeated failed downloads. Video playback
 * opens a separate activity started for a result, and returning from it suppresses the next
 * foreground event.
 */
package com.drarerex.android.eso;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore;
import com.drarerex.android.eso.config.AppConfig;
import com.drarerex.android.eso.config.IntentConfig;
import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.data.NewsItem;
import com.drarerex.android.eso.fragment.AlarmSettingsFragment;
import com.drarerex.android.eso.fragment.MenuFragment;
import com.drarerex.android.eso.fragment.NewsFragment;
import com.drarerex.android.eso.fragment.NewsWebViewFragment;
import com.drarerex.android.eso.fragment.RadioPlayerFragment;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;
import com.drarerex.android.eso.tracker.ESOFlurryHelper;
import com.drarerex.android.eso.tracker.ESOGAHelper;
import com.nineoldandroids.animation.ObjectAnimator;

import net.openudid.android.OpenUDID;

public class MainActivity extends BaseActivity implements AdClient, MenuFragment.MenuListener, RadioPlayerFragment.RadioPlayerListener,
		NewsFragment.NewsListener, NewsWebViewFragment.NewsWebViewListener {
	/**
	 * Number of failed downloads, with empty responses and errors counted alike, after which the
	 * banner is removed. With 2, the first failure is tolerated and the second removes the banner.
	 */
	private static final int AD_BANNER_RETRIEVAL_ERROR_LIMIT = 2;

	private MenuFragment mMenuFragment;
	private RadioPlayerFragment mRadioPlayerFragment;
	/**
	 * One instance is shared by all five news list types; each request reuses it and only switches
	 * its type.
	 */
	private NewsFragment mNewsFragment;
	private NewsWebViewFragment mNewsWebViewFragment;
	private AlarmSettingsFragment mAlarmSettingsFragment;
	private MASTAdView mAdBannerView;
	/**
	 * Limits the slide-in animation to the first successful download of each banner, since the
	 * view refreshes itself and calls end again.
	 */
	private boolean mAdBannerAnimated;
	private int mAdBannerViewErrorCounter;
	/**
	 * Set when a started activity returns, so the onResume that follows knows the app did not
	 * really come back to the foreground.
	 */
	private boolean mOnActivityResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// The radio player is the first screen shown.
		onListenLiveRequested();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mMenuFragment == null) {
			mMenuFragment = new MenuFragment();
		}

		if (!mMenuFragment.isAdded()) {
			ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/menu");
			ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "MENU", "MENU_VIEWED", null, 0);
			ESOFlurryHelper.logEvent("MENU_VIEWED");

			// Clears the whole back stack so the menu becomes a root screen and back does not walk
			// through earlier lists.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			ft.replace(R.id.main_content, mMenuFragment);
			ft.commit();
			// Runs the replace at once, so the next isAdded check already sees the menu and a
			// repeated menu key neither re-adds nor re-tracks it.
			getSupportFragmentManager().executePendingTransactions();
		}

		// Returning false keeps the system options menu from showing, so the menu key only swaps
		// in the menu fragment.
		return (false);
	}

	@Override
	public void showAdBanner(final View container) {
		if (container != null) {
			try {
				((ViewGroup) container).removeAllViews();
				container.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mAdBannerView = new MASTAdView(this, AppConfig.AD_BANNER_UNIT_ID, 100);
			mAdBannerAnimated = false;
			mAdBannerViewErrorCounter = 0;
			setAdLayoutParams(mAdBannerView);
			mAdBannerView.setDeviceId(OpenUDID.getOpenUDIDInContext());
			mAdBannerView.setUpdateTime(30);
			// Removes the failing banner. The download callbacks can come on the ad library's
			// thread, so they post this to the UI thread.
			final Runnable removeAdBanner = new Runnable() {
				@Override
				public void run() {
					try {
						((ViewGroup) container).removeView(mAdBannerView);
						container.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mAdBannerView.setOnAdDownload(new MASTAdViewCore.MASTOnAdDownload() {
				@Override
				public void begin(MASTAdView sender) {
				}

				@Override
				public void end(MASTAdView sender) {
					// A download that ends with an empty response counts as a failure, the same as
					// a call to error().
					if (!TextUtils.isEmpty(sender.GetLastResponse())) {
						ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "AD", "AD_VIEWED", null,
								0);
						ESOFlurryHelper.logEvent("AD_VIEWED");

						// Visibility and animation change views, so they are posted to the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!mAdBannerAnimated) {
									mAdBannerAnimated = true;
									container.setVisibility(View.VISIBLE);
									playAdBannerAnimation(container);
								}
							}
						});
					} else {
						mAdBannerViewErrorCounter++;

						if (mAdBannerViewErrorCounter >= AD_BANNER_RETRIEVAL_ERROR_LIMIT) {
							runOnUiThread(removeAdBanner);
						}
					}
				}

				@Override
				public void error(MASTAdView sender, String error) {
					mAdBannerViewErrorCounter++;

					if (mAdBannerViewErrorCounter >= AD_BANNER_RETRIEVAL_ERROR_LIMIT) {
						runOnUiThread(removeAdBanner);
					}
				}
			});
			mAdBannerView.setOnAdClickListener(new MASTAdViewCore.MASTOnAdClickListener() {
				@Override
				public void click(MASTAdView sender, String url) {
					ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "AD", "AD_CLICKED", null, 0);
					ESOFlurryHelper.logEvent("AD_CLICKED");

					sender.openUrlInExternalBrowser(getApplicationContext(), url);
				}
			});
			((ViewGroup) container).addView(mAdBannerView);
			// Starts the first request; later refreshes follow the update time set above.
			mAdBannerView.update();
		}
	}

	@Override
	public void hideAdBanner(View container) {
		try {
			((ViewGroup) container).removeAllViews();
			container.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onListenLiveRequested() {
		if (mRadioPlayerFragment == null) {
			mRadioPlayerFragment = new RadioPlayerFragment();
		}

		if (!mRadioPlayerFragment.isAdded()) {
			ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso");
			ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "MAIN", "MAIN_VIEWED", null, 0);
			ESOFlurryHelper.logEvent("MAIN_VIEWED");

			// Same root-screen reset as for the menu: back from the player leaves no list screens
			// behind.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			ft.replace(R.id.main_content, mRadioPlayerFragment);
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onFragmentsRequested() {
		if (mNewsFragment == null) {
			// The first list request creates the shared fragment with its type; later requests
			// change the type on the existing instance.
			mNewsFragment = NewsFragment.newInstance(ESOService.NEWS_TYPE_FRAGMENTS);
		} else {
			mNewsFragment.setNewsType(ESOService.NEWS_TYPE_FRAGMENTS);
		}

		String[][] flurryValues = { { "news_type", "fragmenten" } };
		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/fragmenten");
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_LIST_VIEWED", "fragmenten",
				0);
		ESOFlurryHelper.logEvent("NEWS_LIST_VIEWED", flurryValues);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		// Pushed onto the back stack, so back returns to whatever screen was shown before.
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mNewsFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onVideosRequested() {
		if (mNewsFragment == null) {
			mNewsFragment = NewsFragment.newInstance(ESOService.NEWS_TYPE_VIDEOS);
		} else {
			mNewsFragment.setNewsType(ESOService.NEWS_TYPE_VIDEOS);
		}

		String[][] flurryValues = { { "news_type", "videos" } };
		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/videos");
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_LIST_VIEWED", "videos", 0);
		ESOFlurryHelper.logEvent("NEWS_LIST_VIEWED", flurryValues);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mNewsFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onNewsRequested() {
		if (mNewsFragment == null) {
			mNewsFragment = NewsFragment.newInstance(ESOService.NEWS_TYPE_NEWS);
		} else {
			mNewsFragment.setNewsType(ESOService.NEWS_TYPE_NEWS);
		}

		String[][] flurryValues = { { "news_type", "nieuws" } };
		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/nieuws");
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_LIST_VIEWED", "nieuws", 0);
		ESOFlurryHelper.logEvent("NEWS_LIST_VIEWED", flurryValues);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mNewsFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onHenksNewsRequested() {
		if (mNewsFragment == null) {
			mNewsFragment = NewsFragment.newInstance(ESOService.NEWS_TYPE_HENKS_NEWS);
		} else {
			mNewsFragment.setNewsType(ESOService.NEWS_TYPE_HENKS_NEWS);
		}

		String[][] flurryValues = { { "news_type", "henks_nieuws" } };
		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/henks_nieuws");
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_LIST_VIEWED", "henks_nieuws",
				0);
		ESOFlurryHelper.logEvent("NEWS_LIST_VIEWED", flurryValues);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mNewsFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onListenBackRequested() {
		if (mNewsFragment == null) {
			mNewsFragment = NewsFragment.newInstance(ESOService.NEWS_TYPE_LISTEN_BACK);
		} else {
			mNewsFragment.setNewsType(ESOService.NEWS_TYPE_LISTEN_BACK);
		}

		String[][] flurryValues = { { "news_type", "show_terugluisteren" } };
		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/show_terugluisteren");
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_LIST_VIEWED",
				"show_terugluisteren", 0);
		ESOFlurryHelper.logEvent("NEWS_LIST_VIEWED", flurryValues);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mNewsFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onAlarmSettingsRequested() {
		// Unlike the list screens, this screen sends no analytics.
		if (mAlarmSettingsFragment == null) {
			mAlarmSettingsFragment = new AlarmSettingsFragment();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mAlarmSettingsFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onWebcamRequested() {
		// Reads the stored config. If none is stored or it has no webcam URL, a toast is shown
		// instead of playback.
		ESOConfig esoConfig = (ESOConfig) Preferences.readValue(this, "ESOConfig",
				"eso_config");
		String streamUrl = null;

		if (esoConfig != null) {
			streamUrl = esoConfig.getWebcam();
		}

		if (!TextUtils.isEmpty(streamUrl)) {
			ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/webcam/play");
			ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "MAIN", "WEBCAM_PLAYED", null, 0);
			ESOFlurryHelper.logEvent("WEBCAM_PLAYED");

			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.setAction("com.drarerex.android.eso.intent.action.PLAY_VIDEO");
			intent.putExtra("stream_url", streamUrl);
			// Started for a result, so onActivityResult flags the return and onResume skips the
			// foreground event.
			startActivityForResult(intent, IntentConfig.REQUEST_PLAY_VIDEO);
		} else {
			Toast.makeText(this, getString(R.string.error_invalid_stream_url), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNewsItemRequested(NewsItem newsItem) {
		if (mNewsWebViewFragment == null) {
			mNewsWebViewFragment = new NewsWebViewFragment();
		}

		mNewsWebViewFragment.setNewsItem(newsItem);

		// These defaults stay in place when the item is null, so tracking still records a view of
		// "empty" and the streams are set to none.
		String gaView = "empty";
		String[] gaValues = { "empty" };
		String[][] flurryValues = { { "news_type", "empty" }, { "news_url", "empty" } };

		if (newsItem != null) {
			String streamType = "none";

			gaValues[0] = newsItem.getLink();
			flurryValues[1][1] = newsItem.getLink();

			// For example, a video item with link L tracks "/android/eso/videos/%s" filled with L
			// and sets its streams as video. A news item keeps streamType none. An unknown type
			// leaves streamType as none and gaView as "empty".
			switch (newsItem.getNewsType()) {
				case ESOService.NEWS_TYPE_FRAGMENTS:
					streamType = "audio";
					gaView = "/android/eso/fragmenten/%s";
					flurryValues[0][1] = "fragmenten";
					break;
				case ESOService.NEWS_TYPE_VIDEOS:
					streamType = "video";
					gaView = "/android/eso/videos/%s";
					flurryValues[0][1] = "videos";
					break;
				case ESOService.NEWS_TYPE_HENKS_NEWS:
					streamType = "audio";
					gaView = "/android/eso/fragmenten/%s";
					flurryValues[0][1] = "henks_nieuws";
					break;
				case ESOService.NEWS_TYPE_LISTEN_BACK:
					streamType = "audio";
					gaView = "/android/eso/fragmenten/%s";
					flurryValues[0][1] = "show_terugluisteren";
					break;
				case ESOService.NEWS_TYPE_NEWS:
					gaView = "/android/eso/nieuws/%s";
					flurryValues[0][1] = "nieuws";
					break;
			}

			mNewsWebViewFragment.setStreams(streamType, newsItem.getStreamUrls());
		} else {
			mNewsWebViewFragment.setStreams("none", null);
		}

		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), gaView, gaValues);
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_DETAIL_VIEWED", gaValues[0],
				0);
		ESOFlurryHelper.logEvent("NEWS_DETAIL_VIEWED", flurryValues);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.addToBackStack(null);
		ft.replace(R.id.main_content, mNewsWebViewFragment);
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onVideoStreamRequested(String streamUrl) {
		if (!TextUtils.isEmpty(streamUrl)) {
			// The two slots fill the two %s in the view path: first the current item's link, which
			// stays "empty" when no web view fragment exists yet, then the stream URL.
			String[] gaValues = { "empty", streamUrl };
			String[][] flurryValues = { { "news_type", "videos" }, { "news_url", "empty" }, { "stream_url", streamUrl } };

			if (mNewsWebViewFragment != null) {
				NewsItem newsItem = mNewsWebViewFragment.getNewsItem();

				gaValues[0] = newsItem.getLink();
			}

			ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso/videos/%s/play/%s",
					gaValues);
			ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "NEWS", "NEWS_VIDEO_PLAYED", streamUrl,
					0);
			ESOFlurryHelper.logEvent("NEWS_VIDEO_PLAYED", flurryValues);

			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.setAction("com.drarerex.android.eso.intent.action.PLAY_VIDEO");
			intent.putExtra("stream_url", streamUrl);
			startActivityForResult(intent, IntentConfig.REQUEST_PLAY_VIDEO);
		} else {
			Toast.makeText(this, getString(R.string.error_invalid_stream_url), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When a started activity returns, Android calls this before onResume, which is what lets
		// onResume read the flag.
		mOnActivityResult = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		ESOGAHelper.trackView(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "/android/eso");

		// Skips the foreground event right after returning from the video player, because that
		// return also triggers onResume.
		if (!mOnActivityResult) {
			ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "APP", "APP_GO_TO_FOREGROUND", null, 0);
			ESOFlurryHelper.logEvent("APP_GO_TO_FOREGROUND");
		}

		// Reset so the next resume from the background is counted again.
		mOnActivityResult = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Fires on every pause, including when the video player opens, while the matching
		// foreground event is suppressed on the return.
		ESOGAHelper.trackEvent(((ESOApplication) getApplication()).getGoogleAnalyticsTracker(), "APP", "APP_GO_TO_BACKGROUND", null, 0);
		ESOFlurryHelper.logEvent("APP_GO_TO_BACKGROUND");
	}

	/**
	 * Sizes the banner to full width and 50 dp high, for example 75 px at a density of 1.5.
	 * Existing layout params are kept, but the ad size limits are always set to the screen width
	 * and that height.
	 */
	private void setAdLayoutParams(MASTAdView adView) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int heightDp = 50;
		int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, metrics);
		ViewGroup.LayoutParams lp = adView.getLayoutParams();

		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
			adView.setLayoutParams(lp);
		}

		adView.setMaxSizeX(metrics.widthPixels);
		adView.setMaxSizeY(heightPx);
		adView.requestLayout();
	}

	private void playAdBannerAnimation(View container) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		int heightDp = 50;
		float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, metrics);
		// Slides the container down from twice the banner height above its place to 0 over 800 ms;
		// at density 2.0 it starts at -200 px.
		ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", new float[] { -(2 * heightPx), 0 });
		animator.setDuration(800);
		animator.start();
	}
}
