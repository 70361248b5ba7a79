package com.drarerex.android.eso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.drarerex.android.eso.service.ESOService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import station.StationServer;

/**
 * The host's part that Robolectric lacks: it creates ESOService and hands its binder to the app's
 * bindService. Also starts the station stub server as the JVM's HTTP proxy, and waits for the
 * app's background work.
 */
public class Host {

	public static StationServer startStation() throws Exception {
		StationServer station = new StationServer(new File("stubs/station/data"));
		station.start();
		station.useAsProxy();
		return station;
	}

	/**
	 * Hands the service's binder to the bind that ESOApplication.onCreate makes, then creates the
	 * Application from the manifest (the test class needs @LazyApplication) and the service.
	 */
	public static ESOService bindService() {
		Intent intent = new Intent().setComponent(new ComponentName("com.drarerex.android.eso", ESOService.class.getName()));
		ESOService service = new ESOService();
		// The binding data is kept for the whole process: any application's shadow sets it.
		shadowOf(new Application()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
				service.onBind(intent));
		RuntimeEnvironment.getApplication();
		return ServiceController.of(service, intent).create().get();
	}

	/** Records the what of each message that the app gets from the service. */
	public static List<Integer> recordMessages(ESOApplication app) {
		final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
		app.registerServiceListener(new ESOApplication.ESOServiceListener() {
			public void onServiceConnected() {
			}
			public void onServiceDisconnected() {
			}
			public void onServiceMessageReceived(Message msg) {
				received.add(msg.what);
			}
		});
		return received;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
