/*
 * Shows a pull-to-refresh list of news items for one news type, loaded by messaging a background
 * service through the application object. refreshNews clears the adapter, shows a progress dialog
 * and sends a retrieve request. The service's replies arrive in onServiceMessageReceived, which
 * appends the items that match mNewsType, hides the dialog and, once the finished message comes,
 * records the refresh time and ends the pull indicator. onResume refreshes only when the last
 * finished refresh is at least 15 minutes old, first pushing the list down 80 pixels so the
 * finished message can slide it back to 0. Item taps go to a NewsListener held through a soft
 * reference.
 */
package com.drarerex.android.eso.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarerex.android.eso.AdClient;
import com.drarerex.android.eso.ESOApplication;
import com.drarerex.android.eso.ESOApplication.ESOServiceListener;
import com.drarerex.android.eso.R;
import com.drarerex.android.eso.adapter.NewsAdapter;
import com.drarerex.android.eso.data.NewsItem;
import com.drarerex.android.eso.service.ESOService;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.SoftReference;
import java.util.Arrays;

public class NewsFragment extends Fragment implements ESOServiceListener, OnItemClickListener,
		OnRefreshListener<ListView>, OnClickListener {
	private PullToRefreshListView mListNews;
	private NewsAdapter mNewsAdapter;
	private ImageButton mButtonMenu;
	/**
	 * Set in onAttach when the activity implements NewsListener, or by setNewsListener, and
	 * cleared in onDetach.
	 */
	private SoftReference<NewsListener> mNewsListenerRef;
	private int mNewsType;
	/**
	 * Time of the last finished refresh; 0 makes the next onResume refresh, since the time elapsed
	 * since 0 is far beyond NEWS_MAX_AGE.
	 */
	private long mLastRefresh;
	private static final long NEWS_MAX_AGE = 15 * 60 * 1000; // 15 minutes
	/**
	 * Set only by refreshNewsOnResume and reset once the finished message plays the animation, so
	 * a pull-to-refresh on its own never slides the list.
	 */
	private boolean mShouldAnimateDataSetChanged;

	/**
	 * The stored refresh time of 0 means the first onResume always fetches news.
	 */
	public static NewsFragment newInstance(int newsType) {
		NewsFragment f = new NewsFragment();
		f.mNewsType = newsType;
		f.mLastRefresh = 0;
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An existing adapter is kept, so items already loaded survive if this instance is
		// attached again.
		if (mNewsAdapter == null) {
			mNewsAdapter = new NewsAdapter(activity);
		}
		if (activity instanceof NewsListener) {
			mNewsListenerRef = new SoftReference<NewsListener>((NewsListener) activity);
		}
		((ESOApplication) activity.getApplication()).registerServiceListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must supply list_news, button_menu and ad_banner with the types these casts
		// expect.
		View view = inflater.inflate(R.layout.fragment_news, null);
		mListNews = (PullToRefreshListView) view.findViewById(R.id.list_news);
		mButtonMenu = (ImageButton) view.findViewById(R.id.button_menu);
		mListNews.setAdapter(mNewsAdapter);
		mListNews.setOnItemClickListener(this);
		mListNews.setOnRefreshListener(this);
		mListNews.setPullLabel(getString(R.string.pull));
		mListNews.setReleaseLabel(getString(R.string.release));
		mListNews.setRefreshingLabel(getString(R.string.loading));
		mListNews.setShowIndicator(false);
		mButtonMenu.setOnClickListener(this);
		Activity activity = getActivity();
		if (activity != null && activity instanceof AdClient) {
			((AdClient) activity).showAdBanner(view.findViewById(R.id.ad_banner));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshNewsOnResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mNewsListenerRef != null) {
			mNewsListenerRef.clear();
			mNewsListenerRef = null;
		}
		Activity activity = getActivity();
		if (activity != null) {
			((ESOApplication) activity.getApplication()).unregisterServiceListener(this);
		}
	}

	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onServiceDisconnected() {
	}

	@Override
	public void onServiceMessageReceived(Message msg) {
		// One refresh can bring several progress messages, each appending one batch, then a single
		// finished message.
		switch (msg.what) {
		case ESOService.OUT_MSG_RETRIEVE_NEWS_PROGRESS: // news items delivered for a news type
			Bundle data = msg.getData();
			if (data != null) {
				int newsType = data.getInt("news_type");
				// A batch for another type is dropped, but the dialog is still hidden and the
				// adapter still notified.
				if (newsType == mNewsType) {
					NewsItem[] newsItems = (NewsItem[]) data.getParcelableArray("news_items");
					mNewsAdapter.addNewsItems(Arrays.asList(newsItems));
				}
				hideProgressDialog();
			}
			notifyNewsChanged();
			break;
		case ESOService.OUT_MSG_RETRIEVE_NEWS_FINISHED: // refresh finished
			// Recorded when the refresh finishes, not when it is requested, so a refresh that
			// never finishes leaves the old time and the next resume tries again.
			mLastRefresh = System.currentTimeMillis();
			hideProgressDialog();
			notifyNewsChanged();
			if (mShouldAnimateDataSetChanged) {
				playDataSetChangedAnimation();
				mShouldAnimateDataSetChanged = false;
			}
			// Ends the pull indicator even when the refresh came from onResume rather than a pull.
			mListNews.onRefreshComplete();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null check skips positions that give no item.
		NewsItem newsItem = (NewsItem) parent.getItemAtPosition(position);
		if (newsItem != null && mNewsListenerRef != null) {
			NewsListener newsListener = mNewsListenerRef.get();
			if (newsListener != null) {
				newsListener.onNewsItemRequested(newsItem);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshNews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu:
			Activity activity = getActivity();
			if (activity != null) {
				activity.openOptionsMenu();
			}
			break;
		}
	}

	/**
	 * Does nothing while detached. The list is cleared first, so it holds only the items returned
	 * for this request.
	 */
	public void refreshNews() {
		Activity activity = getActivity();
		if (activity != null) {
			showProgressDialog();
			mNewsAdapter.clearNewsItems();
			notifyNewsChanged();
			Bundle data = new Bundle();
			data.putInt("news_type", mNewsType);
			// ask the service for the news of the current type
			Message msg = Message.obtain(null, ESOService.IN_MSG_RETRIEVE_NEWS);
			msg.setData(data);
			((ESOApplication) activity.getApplication()).sendMessageToService(msg);
		}
	}

	/**
	 * A change of type resets the refresh time so the next onResume fetches again; this call does
	 * not refresh by itself.
	 */
	public void setNewsType(int newsType) {
		if (mNewsType != newsType) {
			mLastRefresh = 0;
		}
		mNewsType = newsType;
	}

	public void setNewsListener(NewsListener newsListener) {
		mNewsListenerRef = new SoftReference<NewsListener>(newsListener);
	}

	public interface NewsListener {
		public void onNewsItemRequested(NewsItem newsItem);
	}

	/**
	 * Any fragment tagged "dialog" is removed and the removal run at once, so repeated refreshes
	 * leave one dialog under that tag.
	 */
	public void showProgressDialog() {
		Fragment f = getFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(f);
			ft.commit();
			getFragmentManager().executePendingTransactions();
		}
		ProgressDialogFragment d = ProgressDialogFragment.newInstance(getString(R.string.app_name),
				getString(R.string.loading));
		d.show(getFragmentManager(), "dialog");
	}

	/**
	 * Does nothing when no fragment tagged "dialog" is found.
	 */
	public void hideProgressDialog() {
		Fragment f = getFragmentManager().findFragmentByTag("dialog");
		if (f != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(f);
			ft.commit();
			getFragmentManager().executePendingTransactions();
		}
	}

	private void refreshNewsOnResume() {
		long currentTimeMillis = System.currentTimeMillis();
		// Example: after a refresh at time t, a resume at t plus 10 minutes is skipped; at t plus
		// 15 minutes, 900000 >= 900000, so it refreshes.
		if (currentTimeMillis - mLastRefresh >= NEWS_MAX_AGE) {
			mShouldAnimateDataSetChanged = true;
			Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mListNews != null) {
							LayoutParams params = (LayoutParams) mListNews.getLayoutParams();
							// 80 matches the start value in playDataSetChangedAnimation, so the
							// slide starts from the position the list was pushed to.
							params.topMargin = 80;
							mListNews.setLayoutParams(params);
							mListNews.requestLayout();
						}
					}
				});
			}
			refreshNews();
		}
	}

	/**
	 * Posted with runOnUiThread so the adapter is notified on the UI thread whatever thread calls
	 * this; skipped while detached.
	 */
	private void notifyNewsChanged() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNewsAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void playDataSetChangedAnimation() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Animates from 80 to 0 over 300 ms by calling ListNewsAnimator.setTopMargin
					// on each frame; the property name "topMargin" must match that setter's name.
					ObjectAnimator.ofFloat(new ListNewsAnimator(), "topMargin", 80, 0).setDuration(300).start();

				}
			});
		}
	}

	/**
	 * Animation target whose setter moves the list's top margin; it does nothing while the view is
	 * not created. Public, so the animator's reflection may call the setter on the JVM as well.
	 */
	public class ListNewsAnimator {
		/**
		 * The animated float is truncated to an int margin in pixels.
		 */
		public void setTopMargin(float value) {
			if (mListNews != null) {
				LayoutParams params = (LayoutParams) mListNews.getLayoutParams();
				params.topMargin = (int) value;
				mListNews.setLayoutParams(params);
				mListNews.requestLayout();
			}
		}
	}
}
