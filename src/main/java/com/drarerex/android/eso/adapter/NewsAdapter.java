/*
 * Supplies rows for a news list from an in-memory list of items; each row shows the item's title
 * and a thumbnail fetched by the shared image loader. A holder kept in each view's tag means child
 * views are looked up only when a row is first inflated. The set, add and clear methods change the
 * list under the adapter's lock but never notify observers, so a list shows their effect only
 * after notifyDataSetChanged is called.
 */
package com.drarerex.android.eso.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerex.android.eso.R;
import com.drarerex.android.eso.data.NewsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsItem> mNewsItems;
	private DisplayImageOptions mDisplayImageOptions;

	public NewsAdapter(Context context) {
		mContext = context;
		mNewsItems = new ArrayList<NewsItem>();
		// The stub drawable fills the thumbnail while loading and for an empty URI, and loaded
		// images are cached in memory and on disc.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.photo_stub)
			.showImageForEmptyUri(R.drawable.photo_stub)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	}

	@Override
	public int getCount() {
		return mNewsItems != null ? mNewsItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null, e.g. position 3 when there are 3 items, and getView
		// then leaves that row as it was.
		return position >= 0 && position < getCount() ? mNewsItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, and -1 marks an invalid position.
		return position >= 0 && position < getCount() ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem newsItem = (NewsItem) getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_news_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mImageNewsThumbnail = (ImageView) convertView.findViewById(R.id.image_news_thumbnail);
			viewHolder.mTextNewsTitle = (TextView) convertView.findViewById(R.id.text_news_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (newsItem != null) {
			// No load is started for a null or empty URL: a recycled row's load is cancelled and its
			// image replaced by the stub.
			if (!TextUtils.isEmpty(newsItem.getImageUrl())) {
				ImageLoader.getInstance().displayImage(newsItem.getImageUrl(), viewHolder.mImageNewsThumbnail, mDisplayImageOptions);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.mImageNewsThumbnail);
				viewHolder.mImageNewsThumbnail.setImageResource(R.drawable.photo_stub);
			}
			viewHolder.mTextNewsTitle.setText(newsItem.getTitle());
		}

		return convertView;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later add and clear calls change the
	 * caller's list; passing null makes the count 0 and turns add and clear into no-ops.
	 */
	public void setNewsItems(List<NewsItem> newsItems) {
		synchronized (this) {
			mNewsItems = newsItems;
		}
	}

	public void addNewsItems(List<NewsItem> newsItems) {
		synchronized (this) {
			if (mNewsItems != null) { 
				mNewsItems.addAll(newsItems);
			}
		}
	}

	public void clearNewsItems() {
		synchronized (this) {
			if (mNewsItems != null) {
				mNewsItems.clear();
			}
		}
	}

	private static class ViewHolder {
		private ImageView mImageNewsThumbnail;
		private TextView mTextNewsTitle;
	}
}
