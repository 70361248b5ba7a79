/*
 * Carries one station's settings (name, stream, webcam, pages, page URLs, a Twitter account and
 * hashtags) between Android components as a Parcelable. writeToParcel flattens the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The two methods must therefore change together: adding, removing or reordering a field in
 * one without the other shifts every later read. Outside of parcelling, plain getters and setters
 * expose the fields.
 */
package com.drarerex.android.eso.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ESOConfig implements Parcelable {

	private String mName;
	private String mStream;
	private String mWebcam;
	private List<String> mPages;
	private List<String> mPageUrls;
	private String mTwitterAccount;
	private List<String> mTwitterHashtags;

	/**
	 * Starts with null strings and empty, non-null lists, so the list getters on a fresh instance
	 * return lists that can be appended to.
	 */
	public ESOConfig() {
		mName = null;
		mStream = null;
		mWebcam = null;
		mPages = new ArrayList<String>();
		mPageUrls = new ArrayList<String>();
		mTwitterAccount = null;
		mTwitterHashtags = new ArrayList<String>();
	}

	/**
	 * The lists are allocated before reading because readList appends the parcel's items into the
	 * list it is given rather than creating one.
	 */
	@SuppressWarnings("unchecked")
	public ESOConfig(Parcel src) {
		mPages = new ArrayList<String>();
		mPageUrls = new ArrayList<String>();
		mTwitterHashtags = new ArrayList<String>();
		mName = src.readString();
		mStream = src.readString();
		mWebcam = src.readString();
		src.readList(mPages, String.class.getClassLoader());
		src.readList(mPageUrls, String.class.getClassLoader());
		mTwitterAccount = src.readString();
		src.readList(mTwitterHashtags, String.class.getClassLoader());
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mStream);
		dest.writeString(mWebcam);
		dest.writeList(mPages);
		dest.writeList(mPageUrls);
		dest.writeString(mTwitterAccount);
		dest.writeList(mTwitterHashtags);
	}

	public static final Parcelable.Creator<ESOConfig> CREATOR =
			new Parcelable.Creator<ESOConfig>() {
		public ESOConfig createFromParcel(Parcel src) {
			return new ESOConfig(src);
		}
		public ESOConfig[] newArray(int size) {
			return new ESOConfig[size];
		}
	};

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getStream() {
		return mStream;
	}

	public void setStream(String stream) {
		this.mStream = stream;
	}

	public String getWebcam() {
		return mWebcam;
	}

	public void setWebcam(String webcam) {
		this.mWebcam = webcam;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller alter this object; the list
	 * setters likewise keep the list that is passed in.
	 */
	public List<String> getPages() {
		return mPages;
	}

	public void setPages(List<String> pages) {
		this.mPages = pages;
	}

	public List<String> getPageUrls() {
		return mPageUrls;
	}

	public void setPageUrls(List<String> pageUrls) {
		this.mPageUrls = pageUrls;
	}

	public String getTwitterAccount() {
		return mTwitterAccount;
	}

	public void setTwitterAccount(String twitterAccount) {
		this.mTwitterAccount = twitterAccount;
	}

	public List<String> getTwitterHashtags() {
		return mTwitterHashtags;
	}

	public void setTwitterHashtags(List<String> twitterHashtags) {
		this.mTwitterHashtags = twitterHashtags;
	}
}
