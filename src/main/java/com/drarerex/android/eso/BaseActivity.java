package com.drarerex.android.eso;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.drarerex.android.eso.preference.Preferences;

/**
 * Base of the app's own activities: until the cookie prompt has been accepted, it is shown on top
 * of the activity each time the activity comes to the front.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();

		if (!Boolean.TRUE.equals(Preferences.readValue(this, Preferences.PREF_ESO_CONFIG, Preferences.KEY_ACCEPT_COOKIE))) {
			startActivity(new Intent(this, CookiePermissionActivity.class));
		}
	}
}
