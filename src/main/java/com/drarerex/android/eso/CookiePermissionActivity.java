package com.drarerex.android.eso;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drarerex.android.eso.config.AppConfig;
import com.drarerex.android.eso.fragment.CookiePromptFragment;
import com.drarerex.android.eso.fragment.CookieWebFragment;
import com.drarerex.android.eso.preference.Preferences;
import com.drarerex.android.eso.view.AutoLinkTextView;

/**
 * Hosts the cookie prompt and, after its link is tapped, the cookie policy page. Agreeing stores
 * the choice and returns to the activity underneath.
 */
public class CookiePermissionActivity extends FragmentActivity implements AutoLinkTextView.AutoLinkTextListener, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_cookie_permission);
		findViewById(R.id.button_agree).setOnClickListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, new CookiePromptFragment()).commit();
		}
	}

	@Override
	public void onLinkClicked(String url) {
		CookieWebFragment cookieWebFragment = new CookieWebFragment();
		cookieWebFragment.setCookiePolicyUrl(AppConfig.COOKIE_POLICY_URL);

		// Back returns from the policy page to the prompt.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		ft.replace(R.id.content, cookieWebFragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_agree:
			Preferences.writeValue(this, Preferences.PREF_ESO_CONFIG, Preferences.KEY_ACCEPT_COOKIE, true);
			finish();
			break;
		}
	}
}
