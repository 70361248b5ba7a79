package com.drarerex.android.eso.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of one feed of a station: the page name and the URL of its RSS feed.
 */
@Root(name = "feed", strict = false)
public class Feed {

	@Element(name = "name", required = false)
	private String mName;

	@Element(name = "url", required = false)
	private String mUrl;

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}
}
