/*
 * Checks how the app fetches the station config through the station stub server and stores it in
 * the ESOConfig preferences. setUp starts the server as proxy, binds the service and waits for
 * OUT_MSG_RETRIEVE_CONFIG_FINISHED, so each test starts with a config already stored. Tests fire
 * the connectivity broadcast through reconnect and count the station's requests for CONFIG_URL to
 * tell a fresh fetch from a cache hit.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.service.ESOService;
import com.drarerex.android.eso.util.LocalFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import station.StationServer;

/** The station config from the station server into the ESOConfig preferences. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConfigTest {

	/**
	 * The URL the station records for each config fetch; its hashCode as a decimal string is the
	 * file name the tests expect in the feeds directory.
	 */
	private static final String CONFIG_URL = "http://feeds.example/app/config.xml";

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();
	private StationServer mStation;
	private ESOApplication mApp;
	/**
	 * The what of each service message, added by the listener from Host.recordMessages into a
	 * synchronized list; reconnect clears it before each broadcast.
	 */
	private List<Integer> mReceived;

	@Before
	public void setUp() throws Exception {
		mStation = Host.startStation();
		Host.bindService();
		mApp = (ESOApplication) RuntimeEnvironment.getApplication();
		mReceived = Host.recordMessages(mApp);
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_RETRIEVE_CONFIG_FINISHED));
	}

	@After
	public void tearDown() {
		mStation.stop();
	}

	@Test
	public void configIsStoredWithFeedUrls() {
		assertEquals("http://feeds.example/rss/fragmenten.xml", Preferences.readValue(mApp, "ESOConfig", "fragments_feed_url"));
		assertEquals("http://feeds.example/rss/videos.xml", Preferences.readValue(mApp, "ESOConfig", "videos_feed_url"));
		assertEquals("http://feeds.example/rss/nieuws.xml", Preferences.readValue(mApp, "ESOConfig", "news_feed_url"));
		assertEquals("http://feeds.example/rss/henks_nieuws.xml", Preferences.readValue(mApp, "ESOConfig", "henks_news_feed_url"));
		assertEquals("http://feeds.example/rss/show_terugluisteren.xml",
				Preferences.readValue(mApp, "ESOConfig", "listen_back_feed_url"));
		String stored = mApp.getSharedPreferences("ESOConfig", 0).getString("eso_config", "");
		// The stored config is JSON with its slashes escaped, so the stream URL reads
		// http:\/\/...; the whole string is the failure message.
		assertTrue(stored, stored.contains("\"stream\":\"http:\\/\\/stream.radio.example\\/stream\\/live.aac\""));
		assertTrue(stored, stored.contains("\"twitter_hashtags\":[\"eso\",\"radio\"]"));
	}

	@Test
	public void reconnectUsesCachedConfigWithinTheHour() throws Exception {
		reconnect();
		assertTrue(mReceived.contains(ESOService.OUT_MSG_ON_NETWORK_CONNECTIVITY_ESTABLISHED));
		// Still one request, the fetch from setUp, because the cached file is younger than an
		// hour.
		assertEquals(1, configRequests(mStation));

		// An hour later the cached file is stale and the config is fetched again.
		File cached = new File(LocalFileUtils.getFeedsDirectory(mApp), String.valueOf(CONFIG_URL.hashCode()));
		// 61 * 60 * 1000 = 3,660,000 ms, a minute past the hour, so the cached file counts as
		// stale.
		assertTrue(cached.setLastModified(System.currentTimeMillis() - 61 * 60 * 1000));
		reconnect();
		assertEquals(2, configRequests(mStation));
	}

	@Test
	public void brokenConfigKeepsStoredConfig() throws Exception {
		String before = mApp.getSharedPreferences("ESOConfig", 0).getString("eso_config", null);
		File data = mTmp.newFolder("data");
		new File(data, "app").mkdir();
		// A config cut off inside an element, so parsing it fails.
		Files.write(new File(data, "app/config.xml").toPath(), "<stations><station><name>Broken".getBytes("UTF-8"));
		mStation.stop();
		mStation = new StationServer(data);
		mStation.start();
		mStation.useAsProxy();
		// Without a cached copy the reconnect must download the broken file instead of reusing the
		// good one.
		LocalFileUtils.clearDirectoryContent(LocalFileUtils.getFeedsDirectory(mApp));

		reconnect();
		assertEquals(1, configRequests(mStation));
		assertEquals(before, mApp.getSharedPreferences("ESOConfig", 0).getString("eso_config", null));

		// A download cut short is not cached.
		LocalFileUtils.clearDirectoryContent(LocalFileUtils.getFeedsDirectory(mApp));
		// Port 0 lets the system pick a free port; the backlog of 1 suits a fake proxy that takes
		// a single connection on loopback.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Sends the app's next HTTP request to this fake proxy in place of the station.
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		new Thread(() -> {
			try (Socket socket = proxy.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				// Reads past the request line and headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				// Promises 1000 bytes but sends only the opening tag, so the body comes up short.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n<stations>".getBytes("UTF-8"));
				// The connection drops: a reset, not an orderly end.
				socket.setSoLinger(true, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		// The wait still ends on OUT_MSG_RETRIEVE_CONFIG_FINISHED, so the service reports a finish
		// even after a failed download.
		reconnect();
		proxy.close();
		assertFalse(new File(LocalFileUtils.getFeedsDirectory(mApp), String.valueOf(CONFIG_URL.hashCode())).exists());
		assertEquals(before, mApp.getSharedPreferences("ESOConfig", 0).getString("eso_config", null));
	}

	/** The connectivity broadcast; waits for the config that the service then sends again. */
	private void reconnect() throws Exception {
		mReceived.clear();
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> mReceived.contains(ESOService.OUT_MSG_RETRIEVE_CONFIG_FINISHED));
	}

	private static int configRequests(StationServer station) {
		return Collections.frequency(station.getRequests(), CONFIG_URL);
	}
}
