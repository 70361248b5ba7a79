/*
 * Main menu of seven image buttons, each forwarding a click to one MenuListener method. The
 * listener is held through a SoftReference; it is set from the host activity in onAttach when that
 * activity implements MenuListener, or supplied through setMenuListener, and it is dropped in
 * onDetach. Every click checks both the reference and its target. A click therefore does nothing
 * when no listener was set, after detach, or once the garbage collector has cleared the reference.
 */
package com.drarerex.android.eso.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.drarerex.android.eso.R;

import java.lang.ref.SoftReference;

public class MenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callbacks for the menu choices; exactly one is called per button click.
	 */
	public interface MenuListener {
		public void onListenLiveRequested();
		public void onFragmentsRequested();
		public void onVideosRequested();
		public void onNewsRequested();
		public void onHenksNewsRequested();
		public void onListenBackRequested();
		public void onAlarmSettingsRequested();
	}

	/**
	 * Null until onAttach or setMenuListener sets it, and null again after onDetach; get can also
	 * return null once the referent has been collected.
	 */
	private SoftReference<MenuListener> mMenuListenerRef;
	private ImageButton mButtonListenLive;
	private ImageButton mButtonFragments;
	private ImageButton mButtonVideos;
	private ImageButton mButtonNews;
	private ImageButton mButtonHenksNews;
	private ImageButton mButtonListenBack;
	private ImageButton mButtonAlarmSettings;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MenuListener) {
			// An activity that does not implement MenuListener leaves in place any listener set
			// earlier through setMenuListener.
			mMenuListenerRef = new SoftReference<MenuListener>((MenuListener) activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, null);
		mButtonListenLive = (ImageButton) view.findViewById(R.id.button_listen_live);
		mButtonFragments = (ImageButton) view.findViewById(R.id.button_fragments);
		mButtonVideos = (ImageButton) view.findViewById(R.id.button_videos);
		mButtonNews = (ImageButton) view.findViewById(R.id.button_news);
		mButtonHenksNews = (ImageButton) view.findViewById(R.id.button_henks_news);
		mButtonListenBack = (ImageButton) view.findViewById(R.id.button_listen_back);
		mButtonAlarmSettings = (ImageButton) view.findViewById(R.id.button_alarm_settings);

		mButtonListenLive.setOnClickListener(this);
		mButtonFragments.setOnClickListener(this);
		mButtonVideos.setOnClickListener(this);
		mButtonNews.setOnClickListener(this);
		mButtonHenksNews.setOnClickListener(this);
		mButtonListenBack.setOnClickListener(this);
		mButtonAlarmSettings.setOnClickListener(this);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mMenuListenerRef != null) {
			// Clearing and nulling the field means clicks that arrive after detach find no
			// listener.
			mMenuListenerRef.clear();
			mMenuListenerRef = null;
		}
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_listen_live:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onListenLiveRequested();
				}
			}
			break;
		case R.id.button_fragments:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onFragmentsRequested();
				}
			}
			break;
		case R.id.button_videos:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onVideosRequested();
				}
			}
			break;
		case R.id.button_news:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onNewsRequested();
				}
			}
			break;
		case R.id.button_henks_news:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onHenksNewsRequested();
				}
			}
			break;
		case R.id.button_listen_back:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onListenBackRequested();
				}
			}
			break;
		case R.id.button_alarm_settings:
			if (mMenuListenerRef != null) {
				MenuListener menuListener = mMenuListenerRef.get();
				if (menuListener != null) {
					menuListener.onAlarmSettingsRequested();
				}
			}
			break;
		}
	}

	/**
	 * Replaces any listener taken from the activity. Passing null leaves a reference whose get
	 * returns null, so clicks are ignored.
	 */
	public void setMenuListener(MenuListener menuListener) {
		mMenuListenerRef = new SoftReference<MenuListener>(menuListener);
	}
}
