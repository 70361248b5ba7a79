package com.drarerex.android.eso.data.rss;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An RSS item with its Media RSS parts: a media:group (content and thumbnails), a media:content of
 * its own, and further stream URLs as app:stream elements.
 */
@Root(name = "item", strict = false)
public class Item {

	@Element(name = "title", required = false)
	private String mTitle;

	@Element(name = "description", required = false, data = true)
	private String mDescription;

	@Element(name = "link", required = false)
	private String mLink;

	@Element(name = "image", required = false)
	private String mImage;

	@Element(name = "group", required = false)
	private Group mGroup;

	@Element(name = "content", required = false)
	private MediaContent mMediaContent;

	@ElementList(entry = "stream", inline = true, required = false)
	private List<String> mAppItems;

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getLink() {
		return mLink;
	}

	public String getImage() {
		return mImage;
	}

	public Group getGroup() {
		return mGroup;
	}

	public MediaContent getMediaContent() {
		return mMediaContent;
	}

	public List<String> getAppItems() {
		return mAppItems;
	}
}
