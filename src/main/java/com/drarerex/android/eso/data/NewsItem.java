/*
 * Carries one news list entry between components as a Parcelable. writeToParcel writes the six
 * fields in a fixed order, and CREATOR hands the Parcel to the Parcel constructor, which reads
 * them back in that same order.
 */
package com.drarerex.android.eso.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One news list entry, made from an RSS item. streamUrls stays null when the item has no stream.
 */
public class NewsItem implements Parcelable {

	private String mTitle;
	private String mDescription;
	private String mLink;
	private String mImageUrl;
	/**
	 * writeStringArray and createStringArray carry a null array as null, so an item without
	 * streams comes back with null rather than an empty array.
	 */
	private String[] mStreamUrls;
	private int mNewsType;

	public NewsItem() {
	}

	public NewsItem(Parcel src) {
		// The read order must match writeToParcel.
		mTitle = src.readString();
		mDescription = src.readString();
		mLink = src.readString();
		mImageUrl = src.readString();
		mStreamUrls = src.createStringArray();
		mNewsType = src.readInt();
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags argument is not consulted: every field is written the same way whatever the
		// flags are.
		dest.writeString(mTitle);
		dest.writeString(mDescription);
		dest.writeString(mLink);
		dest.writeString(mImageUrl);
		dest.writeStringArray(mStreamUrls);
		dest.writeInt(mNewsType);
	}

	/**
	 * Android looks up this public static field by the name CREATOR when it reads a NewsItem back
	 * from a Parcel or Bundle, so the field must keep this name.
	 */
	public static final Parcelable.Creator<NewsItem> CREATOR =
			new Parcelable.Creator<NewsItem>() {
		public NewsItem createFromParcel(Parcel src) {
			return new NewsItem(src);
		}
		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public String[] getStreamUrls() {
		return mStreamUrls;
	}

	public void setStreamUrls(String[] streamUrls) {
		// The caller's array is kept as is, so later changes to it show through getStreamUrls.
		this.mStreamUrls = streamUrls;
	}

	public int getNewsType() {
		return mNewsType;
	}

	public void setNewsType(int newsType) {
		this.mNewsType = newsType;
	}
}
