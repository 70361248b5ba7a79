package com.drarerex.android.eso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarerex.android.eso.preference.Preferences;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import station.StationServer;

/**
 * Starts the app the way Android does, with Robolectric as the host: the Application from the
 * manifest, then MainActivity, against the sample station. Run it with the README's start command;
 * it prints what the app does and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		StationServer station = Host.startStation();
		Host.bindService();
		final ESOApplication app = (ESOApplication) RuntimeEnvironment.getApplication();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> Preferences.readValue(app, "ESOConfig", "fragments_feed_url") != null);
		System.out.println("[start] stored config: " + app.getSharedPreferences("ESOConfig", 0).getAll());

		screenshot(activity, "target/start.png");

		// Android would bring the cookie prompt, which the activity started, to the front.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && CookiePermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
			screenshot(Robolectric.buildActivity(CookiePermissionActivity.class, next).setup().get(), "target/cookie.png");
		}
		station.stop();
	}

	private static void screenshot(Activity activity, String file) throws Exception {
		Host.waitFor(() -> true);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot of " + activity.getClass().getSimpleName() + ": " + file);
	}
}
