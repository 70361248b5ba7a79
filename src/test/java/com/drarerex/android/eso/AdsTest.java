/*
 * Robolectric tests of banner and interstitial ads. One test starts MainActivity and checks that
 * the radio banner container stays INVISIBLE while holding a MASTAdView, which is gone after the
 * main looper runs 30 s ahead. The other test starts the MainAdvanced screen, checks that it
 * places a banner, and checks that tapping the interstitial button shows a dialog. setUp binds the
 * service and writes accept_cookie as true before each test.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.MASTAdView.MASTAdView;
import com.drarerex.android.eso.preference.Preferences;

import drarerex.sdk.MainAdvanced;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsTest {

	@Before
	public void setUp() {
		Host.bindService();
		Preferences.writeValue(RuntimeEnvironment.getApplication(), "ESOConfig", "accept_cookie", true);
	}

	@Test
	public void radioBannerStaysHiddenAndIsRemovedAfterTwoEmptyResponses() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.ad_banner);
		assertEquals(View.INVISIBLE, container.getVisibility());
		assertTrue(container.getChildAt(0) instanceof MASTAdView);

		// The banner asks again after its update time of 30 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Once 30 s of posted work has run, the MASTAdView has been taken out of the container,
		// and the container is still INVISIBLE.
		assertEquals(0, container.getChildCount());
		assertEquals(View.INVISIBLE, container.getVisibility());
	}

	@Test
	public void mainAdvancedShowsBannerAndInterstitial() {
		MainAdvanced activity = Robolectric.buildActivity(MainAdvanced.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(drarerex.sdk.R.id.frameAdContent);
		assertTrue(content.getChildAt(0) instanceof MASTAdView);

		// performClick runs the handler on the test thread, so the dialog can be checked without
		// idling the looper.
		activity.findViewById(drarerex.sdk.R.id.interstitialAd).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
