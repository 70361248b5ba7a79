/*
 * Tests how news lists are fetched and shown: ESOService downloads a news type's feed from the
 * station and sends back NewsItem arrays, and MainActivity's list shows them. setUp starts the
 * station, binds the service and stores cookie consent; startWithConfig then builds MainActivity
 * and waits for the stored config. Tests either drive the list through the menu or message the
 * service directly, and count items through the adapter wrapped under the header views.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerex.android.eso.data.ESOConfig;
import com.drarerex.android.eso.data.NewsItem;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import station.StationServer;

/** News lists: the service fetches and parses a type's feed, the list shows it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewsTest {

	/**
	 * Prefix of the image and stream URLs in the sample feed.
	 */
	private static final String MEDIA = "http://media.radio.example/";
	private StationServer mStation;
	private ESOApplication mApp;

	@Before
	public void setUp() throws Exception {
		mStation = Host.startStation();
		Host.bindService();
		mApp = (ESOApplication) RuntimeEnvironment.getApplication();
		Preferences.writeValue(mApp, "ESOConfig", "accept_cookie", true);
	}

	@After
	public void tearDown() {
		mStation.stop();
	}

	@Test
	public void menuButtonShowsFragmentsList() throws Exception {
		final MainActivity activity = startWithConfig();
		activity.openOptionsMenu();
		activity.findViewById(R.id.button_fragments).performClick();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.list_news);
		Host.waitFor(() -> mStation.getRequests().contains("http://feeds.example/rss/fragmenten.xml"));
		// The feed request alone is not enough: the list must hold items and the loading dialog be
		// gone before rows are read.
		Host.waitFor(() -> newsCount(list) > 0 && activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);

		ListView rows = list.getRefreshableView();
		List<String> titles = new ArrayList<String>();
		// Rows without a title view, such as headers, add nothing.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.text_news_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		assertEquals(Arrays.asList("Henk belt de burgemeester", "De hele uitzending in delen", "Alleen tekst vandaag"), titles);
		// The first row's thumbnail arrives from the station in place of the stub.
		final ImageView thumbnail = (ImageView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.image_news_thumbnail);
		Host.waitFor(() -> thumbnail.getDrawable() != null
				&& shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.photo_stub);
		// The filled list slides back up into place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((LinearLayout.LayoutParams) list.getLayoutParams()).topMargin);

		// Recycled for the item without an image, the row shows the stub again.
		((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(2, rows.getChildAt(rows.getHeaderViewsCount()), rows);
		assertEquals(R.drawable.photo_stub, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void serviceTurnsFeedItemsIntoNewsItems() throws Exception {
		startWithConfig();
		final List<NewsItem> items = new ArrayList<NewsItem>();
		// A one-element array lets the inner listener set the flag.
		final boolean[] finished = { false };
		mApp.registerServiceListener(new ESOApplication.ESOServiceListener() {
			public void onServiceConnected() {
			}

			public void onServiceDisconnected() {
			}

			public void onServiceMessageReceived(Message msg) {
				if (msg.what == ESOService.OUT_MSG_RETRIEVE_NEWS_PROGRESS) {
					// Items come in progress messages under news_items and are collected in order
					// until the finish message.
					items.addAll(Arrays.asList((NewsItem[]) msg.getData().getParcelableArray("news_items")));
				} else if (msg.what == ESOService.OUT_MSG_RETRIEVE_NEWS_FINISHED) {
					finished[0] = true;
				}
			}
		});
		Bundle data = new Bundle();
		data.putInt("news_type", ESOService.NEWS_TYPE_FRAGMENTS);
		Message msg = Message.obtain(null, ESOService.IN_MSG_RETRIEVE_NEWS);
		msg.setData(data);
		// The request goes through the application to the bound service, with the news type in its
		// data bundle.
		mApp.sendMessageToService(msg);
		Host.waitFor(() -> finished[0]);

		// Three items, matching the three titles the list shows.
		assertEquals(3, items.size());
		// The widest of the group's thumbnails replaces the item's own image.
		assertEquals(MEDIA + "thumbs/wide.png", items.get(0).getImageUrl());
		assertArrayEquals(new String[] { MEDIA + "stream/fragment-1.aac" }, items.get(0).getStreamUrls());
		// Group content, then media content, then the app streams; the empty one is skipped.
		assertArrayEquals(new String[] { MEDIA + "stream/fragment-1.aac", MEDIA + "stream/fragment-2.aac", MEDIA + "stream/live.aac" },
				items.get(1).getStreamUrls());
		// Only an empty media content: no streams, no image.
		assertNull(items.get(2).getStreamUrls());
		assertNull(items.get(2).getImageUrl());
		assertEquals(ESOService.NEWS_TYPE_FRAGMENTS, items.get(2).getNewsType());
	}

	@Test
	public void missingOrBrokenFeedEndsWithEmptyListAndNoDialog() throws Exception {
		final MainActivity activity = startWithConfig();
		// Two pages get new URLs: Nieuws a feed named missing, Henks nieuws a PNG image, which is
		// no feed.
		ESOConfig config = (ESOConfig) Preferences.readValue(mApp, "ESOConfig", "eso_config");
		List<String> urls = config.getPageUrls();
		urls.set(config.getPages().indexOf("Nieuws"), "http://feeds.example/rss/missing.xml");
		urls.set(config.getPages().indexOf("Henks nieuws"), MEDIA + "thumbs/small.png");
		// Stores the changed config under eso_config for the menu buttons to use.
		Preferences.writeValue(mApp, "ESOConfig", "eso_config", config);

		int[] buttons = { R.id.button_news, R.id.button_henks_news };
		String[] feeds = { "http://feeds.example/rss/missing.xml", MEDIA + "thumbs/small.png" };
		for (int i = 0; i < buttons.length; i++) {
			final String feed = feeds[i];
			activity.openOptionsMenu();
			activity.findViewById(buttons[i]).performClick();
			// Seeing the request confirms the changed URL was used before the empty result is
			// checked.
			Host.waitFor(() -> mStation.getRequests().contains(feed));
			Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
			assertEquals(0, newsCount((PullToRefreshListView) activity.findViewById(R.id.list_news)));
		}
	}

	private MainActivity startWithConfig() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// fragments_feed_url appears once the config is stored, so the lists have their feed URLs.
		Host.waitFor(() -> Preferences.readValue(mApp, "ESOConfig", "fragments_feed_url") != null);
		return activity;
	}

	/**
	 * Counts the adapter wrapped by the header adapter, so header views are left out.
	 */
	private static int newsCount(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}
}
