package com.drarerex.android.eso.data.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Media RSS content element; its url attribute is a stream URL.
 */
@Root(name = "content", strict = false)
@Namespace(reference = "http://search.yahoo.com/mrss/", prefix = "media")
public class MediaContent {

	@Attribute(name = "url", required = false)
	private String mUrl;

	public String getUrl() {
		return mUrl;
	}
}
