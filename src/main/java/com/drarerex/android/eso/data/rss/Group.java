/*
 * Binds a Media RSS group element for Simple XML; strict = false lets unmapped children and
 * attributes pass without failing the read.
 */
package com.drarerex.android.eso.data.rss;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Media RSS group: one media:content and any number of media:thumbnail elements.
 */
@Root(name = "group", strict = false)
@Namespace(reference = "http://search.yahoo.com/mrss/", prefix = "media")
public class Group {

	@Element(name = "content", required = false)
	private MediaContent mContent;

	/**
	 * With no thumbnail children, required = false leaves this field null rather than an empty
	 * list.
	 */
	@ElementList(entry = "thumbnail", inline = true, required = false)
	private List<Thumbnail> mThumbnails;

	public MediaContent getContent() {
		return mContent;
	}

	public List<Thumbnail> getThumbnails() {
		return mThumbnails;
	}
}
