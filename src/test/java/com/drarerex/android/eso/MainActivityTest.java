package com.drarerex.android.eso;

import static org.junit.Assert.assertTrue;

import com.drarerex.android.eso.fragment.RadioPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

	@Before
	public void setUp() {
		Host.bindService();
	}

	@Test
	public void startShowsRadioScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof RadioPlayerFragment);
	}
}
