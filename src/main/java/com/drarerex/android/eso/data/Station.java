/*
 * Maps a station XML element to Java fields through Simple XML annotations. Every element is
 * optional, and strict = false lets the parser skip elements this class does not declare.
 */
package com.drarerex.android.eso.data;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "station", strict = false)
public class Station {

	@Element(name = "name", required = false)
	private String mName;

	@Element(name = "stream", required = false)
	private String mStream;

	@Element(name = "webcam", required = false)
	private String mWebcam;

	/**
	 * Read as a wrapping feeds element whose child elements are parsed into Feed objects.
	 */
	@ElementList(name = "feeds", required = false)
	private List<Feed> mFeeds;

	@Element(name = "twitter_account", required = false)
	private String mTwitterAccount;

	@ElementList(name = "twitter_hashtags", required = false)
	private List<String> mTwitterHashtags;
	
	/**
	 * The lists start empty so that a station whose XML lacks feeds or twitter_hashtags still
	 * yields non-null lists when the optional element is absent.
	 */
	public Station() {
		mName = null;
		mStream = null;
		mWebcam = null;
		mFeeds = new ArrayList<Feed>();
		mTwitterAccount = null;
		mTwitterHashtags = new ArrayList<String>();
	}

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

	public List<Feed> getFeeds() {
		return mFeeds;
	}

	public void setFeeds(List<Feed> feeds) {
		this.mFeeds = feeds;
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
