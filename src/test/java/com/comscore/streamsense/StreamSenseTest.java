/*
 * Robolectric tests of the StreamSense reporting path, in three parts. One test runs a local
 * HttpServer as the pixel endpoint and checks that notifications arrive as query labels. Two tests
 * drive Puppet directly to check its state rule and its pixel URL parsing. The last plays a
 * shadowed clip through StreamSenseMediaPlayer and checks the play event's labels. Events arrive
 * asynchronously, so the tests wait on blocking queues with timeouts.
 */
package com.comscore.streamsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.comscore.streamsense.events.EventType;
import com.comscore.streamsense.puppet.Puppet;
import com.comscore.streamsense.puppet.State;
import com.comscore.streamsense.puppet.events.EndEvent;
import com.comscore.streamsense.puppet.events.Event;
import com.comscore.streamsense.puppet.events.PauseEvent;
import com.comscore.streamsense.puppet.events.PlayEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamSenseTest {

	@Test
	public void playAndPauseAreSentToThePixelURL() throws Exception {
		final BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the pixel URL; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request's raw query is queued in arrival order; status 204 with length -1 sends no
		// body.
		server.createContext("/p", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			StreamSense streamSense = new StreamSense();
			// c2=1234 in the pixel URL comes back as a label on the play request; the bare "app"
			// parameter has no value.
			streamSense.setPixelURL("http://127.0.0.1:" + server.getAddress().getPort() + "/p?c2=1234&app");
			// A label set on StreamSense goes out with every event, which is why both play and
			// pause carry ns_st_ep.
			streamSense.setLabel("ns_st_ep", "Episode 1");
			streamSense.notify(EventType.PLAY, null);
			streamSense.notify(EventType.PAUSE, null);
			HashMap<String, String> details = new HashMap<String, String>();
			details.put("drv_custom", "my-value");
			streamSense.notify(EventType.CUSTOM, details);

			// The polls assume the requests arrive in the order they were notified; a request
			// still missing after 10 s gives null, which parse rejects with "no request".
			Map<String, String> play = parse(queries.poll(10, TimeUnit.SECONDS));
			Map<String, String> pause = parse(queries.poll(10, TimeUnit.SECONDS));
			Map<String, String> custom = parse(queries.poll(10, TimeUnit.SECONDS));
			assertEquals("play", play.get("ns_st_ev"));
			assertEquals("Episode 1", play.get("ns_st_ep"));
			assertEquals("1234", play.get("c2"));
			assertEquals("pause", pause.get("ns_st_ev"));
			assertEquals("Episode 1", pause.get("ns_st_ep"));
			assertEquals("custom", custom.get("ns_st_ev"));
			assertEquals("my-value", custom.get("drv_custom"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pauseWhileIdleIsDropped() {
		final List<Event> changes = new ArrayList<Event>();
		Puppet puppet = new Puppet();
		// Only events the state machine accepts reach the listener, so the list counts accepted
		// transitions.
		puppet.setOnPuppetStateChangeListener(changes::add);

		// A pause while IDLE is not a transition: nothing is reported and the state stays IDLE.
		puppet.notifyEvent(new PauseEvent(), null);
		assertTrue(changes.isEmpty());
		assertEquals(State.IDLE, puppet.getCurrentState());

		puppet.notifyEvent(new PlayEvent(), null);
		puppet.notifyEvent(new EndEvent(), null);
		// Play from IDLE and end from PLAYING are each reported once, hence 2.
		assertEquals(2, changes.size());
	}

	@Test
	public void pixelURLQueryBecomesLabels() {
		Puppet puppet = new Puppet();
		// The key=value pairs c1 and c2 are taken out of the URL and kept as labels, while the
		// valueless "app" stays in the URL that is returned.
		assertEquals("http://h/p?app", puppet.setPixelURL("http://h/p?c1=2&c2=x&app"));
		assertEquals("2", puppet.getLabel("c1"));
		assertEquals("x", puppet.getLabel("c2"));
	}

	@Test
	public void mediaPlayerStartIsReportedAfterPlaybackBegins() throws Exception {
		final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
		// This subclass records each event before passing it on to StreamSense.
		StreamSense streamSense = new StreamSense() {
			@Override
			public void onEvent(Event event) {
				events.add(event);
				super.onEvent(event);
			}
		};
		String url = "http://127.0.0.1/clip.mp4";
		// Registers the clip with the shadow so that setDataSource accepts it: a duration of 10000
		// ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		StreamSenseMediaPlayer player = new StreamSenseMediaPlayer();
		streamSense.engageMediaPlayer(player);
		player.setDataSource(url);
		player.prepareAsync();
		// The video's size is known once preparation ends.
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
		shadowOf(player).invokePreparedListener();
		player.start();
		// The playhead moves 300 ms by the first 500 ms start check, too little: it checks again,
		// and by then the playhead has moved 1 s in all.
		shadowOf(player).setCurrentPosition(300);
		// Polls the log every 10 ms until a StreamSenseMediaPlayer message starting with
		// startEventTimer appears, so the move to 1000 comes after that point rather than before
		// the first check reads 300.
		while (ShadowLog.getLogsForTag("StreamSenseMediaPlayer").stream().noneMatch(log -> log.msg.startsWith("startEventTimer"))) {
			Thread.sleep(10);
		}
		Thread.sleep(100);
		shadowOf(player).setCurrentPosition(1000);

		// Waits up to 5 s for the first event, which should be the play event.
		Event event = events.poll(5, TimeUnit.SECONDS);
		// One pause() gives one pause event, then release ends the clip.
		player.pause();
		player.release();
		assertNotNull("no play event", event);
		assertEquals(EventType.PLAY, event.getType());
		assertEquals(url, event.getLabels().get("ns_st_ci"));
		assertEquals("640", event.getLabels().get("ns_st_ws"));
		// About 1 s passed and 1 s played: the 300 ms played before the second check is no buffering.
		assertTrue(event.getLabels().get("ns_st_bt"), Long.parseLong(event.getLabels().get("ns_st_bt")) < 300);
		// These polls do not wait, so the pause and end events must already be queued when pause
		// and release return.
		assertEquals(EventType.PAUSE, events.poll().getType());
		assertEquals(EventType.END, events.poll().getType());
	}

	/**
	 * Splits on & and then on the first = only, decoding both halves. For example, "app" maps to
	 * "" and "a=b=c" maps key a to "b=c".
	 */
	private static Map<String, String> parse(String query) throws Exception {
		assertNotNull("no request", query);
		Map<String, String> labels = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			labels.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length == 2 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return labels;
	}
}
