/*
 * Tests the cookie consent prompt that MainActivity starts on fresh preferences. setUp builds
 * MainActivity without writing accept_cookie, takes the intent it started and builds
 * CookiePermissionActivity from it, because Robolectric only records started activities. One test
 * agrees and checks the stored choice and the radio screen; the other follows the prompt's link to
 * the policy page.
 */
package com.drarerex.android.eso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarerex.android.eso.fragment.CookieWebFragment;
import com.drarerex.android.eso.fragment.RadioPlayerFragment;
import com.drarerex.android.eso.preference.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CookieTest {

	private ActivityController<MainActivity> mMain;
	private CookiePermissionActivity mPrompt;

	@Before
	public void setUp() {
		Host.bindService();
		// On fresh preferences the first start brings up the prompt.
		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(mMain.get()).getNextStartedActivity();
		assertEquals(CookiePermissionActivity.class.getName(), next.getComponent().getClassName());
		mPrompt = Robolectric.buildActivity(CookiePermissionActivity.class, next).setup().get();
	}

	@Test
	public void agreeStoresChoiceAndLeadsToRadioScreen() {
		// Pausing first lets the resume below stand for the return to MainActivity after the
		// prompt finishes; after it no new prompt is started.
		mMain.pause();
		mPrompt.findViewById(R.id.button_agree).performClick();
		assertTrue(mPrompt.isFinishing());
		assertEquals(true, Preferences.readValue(mPrompt, "ESOConfig", "accept_cookie"));

		mMain.resume();
		assertNull(shadowOf(mMain.get()).getNextStartedActivity());
		assertTrue(mMain.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RadioPlayerFragment);
	}

	@Test
	public void linkShowsPolicyPage() {
		TextView prompt = (TextView) mPrompt.findViewById(R.id.text_cookie_prompt);
		Spanned text = (Spanned) prompt.getText();
		// The first clickable span in the prompt text is the policy link.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(prompt);
		// The link's fragment change is queued; running it makes the fragment findable in content.
		mPrompt.getSupportFragmentManager().executePendingTransactions();

		assertTrue(mPrompt.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CookieWebFragment);
		WebView webView = (WebView) mPrompt.findViewById(R.id.web_view);
		// The policy address arrives percent-encoded at the end of the loaded URL, so only its
		// tail is compared.
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("cookies.radio.example%2Fpolicy.pdf"));
	}
}
