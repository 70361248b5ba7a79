package com.drarerex.android.eso;

import android.view.View;

/**
 * Implemented by the activity that hosts the screens: a screen hands it the container in which a
 * banner advertisement is shown.
 */
public interface AdClient {
	public void showAdBanner(View container);
	public void hideAdBanner(View container);
}
