/*
 * Tests MainActivity's screens with cookie consent already stored, so no prompt gets in the way.
 * setUp binds the service and starts the activity with no station running; only the webcam and
 * video tests start the station and ask for the config, and tearDown stops it only then. The
 * current screen is whatever fragment screen() finds in main_content.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.drarerex.android.eso.fragment.AlarmSettingsFragment;
import com.drarerex.android.eso.fragment.MenuFragment;
import com.drarerex.android.eso.fragment.NewsFragment;
import com.drarerex.android.eso.fragment.RadioPlayerFragment;
import com.drarerex.android.eso.fragment.VideoPlayerFragment;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.util.SystemUtils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

	private StationServer mStation;
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		Host.bindService();
		// Writing accept_cookie before setup keeps MainActivity from starting the cookie prompt.
		Preferences.writeValue(RuntimeEnvironment.getApplication(), "ESOConfig", "accept_cookie", true);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Null in tests that never start the station.
		if (mStation != null) {
			mStation.stop();
		}
	}

	@Test
	public void startShowsRadioScreen() throws Exception {
		assertTrue(screen() instanceof RadioPlayerFragment);
		// Without a task of its own, the app is not in the foreground.
		assertFalse(SystemUtils.isAppOnForeground(mActivity));

		// A cached image older than a day is dropped.
		DiscCacheAware cache = ImageLoader.getInstance().getDiscCache();
		// The file the disc cache maps this URL to.
		File image = cache.get("http://media.radio.example/thumbs/wide.png");
		Files.write(image.toPath(), new byte[] { 1 });
		// 25 * 60 * 60 * 1000L = 90,000,000 ms, an hour past a day.
		assertTrue(image.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
		// Asking the cache for the entry again leaves no file behind, since it is stale.
		assertFalse(cache.get("http://media.radio.example/thumbs/wide.png").exists());
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBackReturnsToMenu() throws Exception {
		// Paired by index with screens; the five list buttons all lead to NewsFragment.
		int[] buttons = { R.id.button_listen_live, R.id.button_fragments, R.id.button_videos, R.id.button_news,
				R.id.button_henks_news, R.id.button_listen_back, R.id.button_alarm_settings };
		Class<?>[] screens = { RadioPlayerFragment.class, NewsFragment.class, NewsFragment.class, NewsFragment.class,
				NewsFragment.class, NewsFragment.class, AlarmSettingsFragment.class };
		// Each pass presses the menu button on the screen the previous pass opened, starting from
		// the radio screen.
		for (int i = 0; i < buttons.length; i++) {
			// Each screen's menu button opens the menu, as the menu key does.
			mActivity.findViewById(R.id.button_menu).performClick();
			assertTrue(screen() instanceof MenuFragment);
			mActivity.findViewById(buttons[i]).performClick();
			// The class name is the failure message, naming the screen that did not open.
			assertTrue(screens[i].getName(), screens[i].isInstance(screen()));
			// Without a config the list's fetch ends at once, and its progress dialog closes.
			Host.waitFor(() -> mActivity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		}
		// A log on tag GAv2 ending in the menu's page path shows the menu view was tracked.
		assertTrue(ShadowLog.getLogsForTag("GAv2").stream().anyMatch(log -> log.msg.endsWith("view /android/eso/menu")));

		// The alarm screen has no menu button: the menu key opens the menu there.
		mActivity.openOptionsMenu();
		mActivity.findViewById(R.id.button_news).performClick();
		// Back from a screen opened through the menu returns to the menu.
		mActivity.onBackPressed();
		assertTrue(screen() instanceof MenuFragment);
	}

	@Test
	public void webcamOpensPlayerWithConfiguredUrl() throws Exception {
		// The station must run before requestConfiguration for the fetch to succeed;
		// fragments_feed_url appearing shows the config is stored.
		mStation = Host.startStation();
		((ESOApplication) mActivity.getApplication()).requestConfiguration();
		Host.waitFor(() -> Preferences.readValue(mActivity, "ESOConfig", "fragments_feed_url") != null);
		mActivity.findViewById(R.id.button_webcam_player).performClick();

		// The webcam button starts VideoPlayerActivity; Robolectric only records the intent, so
		// the player is built from it.
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		VideoView videoView = (VideoView) player.findViewById(R.id.video_view);
		// The configured webcam URL from the sample config.
		assertEquals("http://webcam.radio.example/live/studio.m3u8", shadowOf(videoView).getVideoPath());
	}

	@Test
	public void webcamWithoutConfigShowsInvalidStreamToast() {
		// No station answers, so no config is stored.
		mActivity.findViewById(R.id.button_webcam_player).performClick();
		// With no config the webcam URL is missing, so a toast appears in place of the player.
		assertEquals(mActivity.getString(R.string.error_invalid_stream_url), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void videoFragmentShowsItsStreamAndTakesWebcamFromConfig() throws Exception {
		VideoPlayerFragment fragment = new VideoPlayerFragment();
		// The fragment gets a webcam stream up front, so the old URL plays before any config
		// exists.
		fragment.setStream(VideoPlayerFragment.STREAM_TYPE_WEBCAM, "http://webcam.radio.example/old.m3u8");
		mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
		mActivity.getSupportFragmentManager().executePendingTransactions();
		VideoView videoView = (VideoView) fragment.getView().findViewById(R.id.video_view);
		assertEquals("http://webcam.radio.example/old.m3u8", shadowOf(videoView).getVideoPath());

		mStation = Host.startStation();
		((ESOApplication) mActivity.getApplication()).requestConfiguration();
		// When the config arrives the shown fragment switches to the configured webcam URL without
		// being recreated.
		Host.waitFor(() -> "http://webcam.radio.example/live/studio.m3u8".equals(shadowOf(videoView).getVideoPath()));
	}

	private Fragment screen() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}
}
