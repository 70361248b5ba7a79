/*
 * Tests the article screen that opens when a news row is tapped: the proxied page in its WebView,
 * the action pane's buttons for the item's stream type, and audio played or chosen through
 * ESOService. setUp starts the station, binds the service, stores cookie consent and waits for the
 * config, so each test can ask MainActivity for a list and tap a row through openItem. tearDown
 * pauses the player before stopping the station.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.drarerex.android.eso.fragment.NewsWebViewFragment;
import com.drarerex.android.eso.fragment.StreamChooserDialogFragment;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import station.StationServer;

/** News detail: the article of a list item, its action pane and its streams. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewsDetailTest {

	/**
	 * Prefix of the stream URLs in the sample feeds, matched against the station's requests.
	 */
	private static final String STREAM = "http://media.radio.example/stream/";
	private StationServer mStation;
	/**
	 * The service from Host.bindService, read for its player state and paused in tearDown.
	 */
	private ESOService mService;
	/**
	 * Kept beside mActivity so a test can recreate the activity.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mStation = Host.startStation();
		mService = Host.bindService();
		final ESOApplication app = (ESOApplication) RuntimeEnvironment.getApplication();
		Preferences.writeValue(app, "ESOConfig", "accept_cookie", true);
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		Host.waitFor(() -> Preferences.readValue(app, "ESOConfig", "fragments_feed_url") != null);
	}

	@After
	public void tearDown() {
		mService.pauseStream();
		mStation.stop();
	}

	@Test
	public void audioItemLoadsArticleAndPlaysItsStream() throws Exception {
		mActivity.onFragmentsRequested();
		View detail = openItem(0);
		// The article link goes through the proxy with its whole URL percent-encoded and
		// template=mobile added.
		assertEquals("http://scripts.example/eso_proxy/proxy.php?get="
				+ "http%3A%2F%2Fwww.radio.example%2Ffragmenten%2Fburgemeester%3Ftemplate%3Dmobile",
				shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals(R.drawable.button_fragments,
				shadowOf(((ImageView) detail.findViewById(R.id.image_news_type)).getDrawable()).getCreatedFromResId());
		// Audio item: pane and radio button shown, video button gone.
		assertPane(detail, View.VISIBLE, View.VISIBLE, View.GONE);

		detail.findViewById(R.id.button_radio_player).performClick();
		// Holds only once the station has served fragment-1 and the service reports playing.
		Host.waitFor(() -> mStation.getRequests().contains(STREAM + "fragment-1.aac")
				&& mService.getPlayerState() == ESOService.STATE_PLAYING);
		// The cloud button toggles it too.
		detail.findViewById(R.id.button_cloud).performClick();
		Host.waitFor(() -> mService.getPlayerState() == ESOService.STATE_PAUSED);
		// The toggle follows the service's state after the cloud button paused it.
		assertFalse(((ToggleButton) detail.findViewById(R.id.button_radio_player)).isChecked());
	}

	@Test
	public void longPressChoosesOneOfSeveralStreams() throws Exception {
		mActivity.onFragmentsRequested();
		View detail = openItem(1);
		// Item 1 has several streams, so a long press opens the chooser under the tag dialog.
		detail.findViewById(R.id.button_radio_player).performLongClick();
		// One idle pass lets the dialog's transaction run.
		Host.waitFor(() -> true);
		StreamChooserDialogFragment chooser = (StreamChooserDialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("dialog");
		// The chooser's list is the first child of the dialog's content view.
		ListView streams = (ListView) ((ViewGroup) chooser.getDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, streams.getCount());
		// Picks the second stream, fragment-2.
		streams.performItemClick(streams.getChildAt(1), 1, 1);
		Host.waitFor(() -> mStation.getRequests().contains(STREAM + "fragment-2.aac")
				&& mService.getPlayerState() == ESOService.STATE_PLAYING);
		// Leaving the article pauses its audio.
		mActivity.onBackPressed();
		Host.waitFor(() -> mService.getPlayerState() == ESOService.STATE_PAUSED);

		// Recreated by the system, the chooser still lists the streams.
		openItem(1).findViewById(R.id.button_radio_player).performLongClick();
		// Recreation builds a new activity from saved state, so the dialog is looked up in the new
		// one.
		mController.recreate();
		chooser = (StreamChooserDialogFragment) mController.get().getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(3, ((ListView) ((ViewGroup) chooser.getDialog().findViewById(android.R.id.content)).getChildAt(0)).getCount());
	}

	@Test
	public void actionPaneFollowsStreamType() throws Exception {
		mActivity.onVideosRequested();
		View detail = openItem(0);
		// The link's own query passes through as it is.
		assertEquals("http://scripts.example/eso_proxy/proxy.php?get="
				+ "http%3A%2F%2Fwww.radio.example%2Fvideos%2Fstudio%3Fid%3D7%26template%3Dmobile",
				shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Video item: pane and video button shown, radio button gone.
		assertPane(detail, View.VISIBLE, View.GONE, View.VISIBLE);
		detail.findViewById(R.id.button_video_player).performClick();
		Intent video = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		// The video stream reaches the player as the stream_url extra.
		assertEquals("http://media.radio.example/video/studio.mp4", video.getStringExtra("stream_url"));

		// An audio item without a stream, and a news item: no pane.
		mActivity.onFragmentsRequested();
		assertPane(openItem(2), View.GONE, View.GONE, View.GONE);
		mActivity.onNewsRequested();
		assertPane(openItem(0), View.GONE, View.GONE, View.GONE);
	}

	/** Taps the list row of the item at the given index once the list is filled. */
	private View openItem(int index) throws Exception {
		final PullToRefreshListView list = (PullToRefreshListView) mActivity.findViewById(R.id.list_news);
		final ListView rows = list.getRefreshableView();
		// Waits until the wrapped adapter holds more than index items and the loading dialog is
		// gone, so the tap lands on a filled list.
		Host.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() > index
				&& mActivity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		// Positions count the header views first: with one header, item 0 sits at position 1.
		int position = rows.getHeaderViewsCount() + index;
		rows.performItemClick(rows.getChildAt(position), position, position);
		// Lets the queued switch to the article fragment run before it is read.
		Host.waitFor(() -> true);
		NewsWebViewFragment fragment = (NewsWebViewFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.main_content);
		return fragment.getView();
	}

	/**
	 * Button visibilities are checked only when the pane is shown.
	 */
	private static void assertPane(View detail, int pane, int audio, int video) {
		assertEquals(pane, detail.findViewById(R.id.action_pane).getVisibility());
		if (pane == View.VISIBLE) {
			assertEquals(View.VISIBLE, detail.findViewById(R.id.button_cloud).getVisibility());
			assertEquals(audio, detail.findViewById(R.id.button_radio_player).getVisibility());
			assertEquals(video, detail.findViewById(R.id.button_video_player).getVisibility());
		}
	}
}
