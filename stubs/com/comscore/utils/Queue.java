/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.utils;

import com.comscore.measurement.Measurement;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends measurements, one at a time and in the order they were enqueued, as
 * HTTP GET requests on a single background thread. Failures are logged and the
 * measurement is dropped.
 */
public class Queue {

	private static final String TAG = "Queue";

	private static final int TIMEOUT_MS = 10000;

	private static final Queue INSTANCE = new Queue();

	/** One daemon worker, so requests leave in order and never keep the process alive. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "measurement-queue");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Queue() {
	}

	/**
	 * Returns the single instance.
	 * 
	 * @return the queue
	 */
	public static Queue getInstance() {
		return INSTANCE;
	}

	/**
	 * Sends the measurement in the background. Its URL is built now, so later
	 * label changes do not reach it.
	 * 
	 * @param measurement the measurement to send
	 */
	public void enqueue(final Measurement measurement) {
		final String url = measurement.getURL();
		if (url == null) {
			Log.e(TAG, "no pixel URL, measurement dropped");
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				send(url);
			}
		});
	}

	private void send(final String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			int code = connection.getResponseCode();
			InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (body != null) {
				// Read to the end so the connection can be reused.
				byte[] buffer = new byte[1024];
				while (body.read(buffer) != -1) {
				}
				body.close();
			}
			Log.d(TAG, "sent " + code + " " + url);
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "send failed " + url + ": " + e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
