/*
 * Binds the href, width and height attributes of a thumbnail element in the media RSS namespace,
 * declared with the media prefix. All attributes are optional; a missing width or height leaves
 * the int field at 0, and a missing href leaves it null.
 */
package com.drarerex.android.eso.data.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "thumbnail", strict = false)
@Namespace(reference = "http://search.yahoo.com/mrss/", prefix = "media")
public class Thumbnail {

	@Attribute(name = "href", required = false)
	private String mHref;

	@Attribute(name = "width", required = false)
	private int mWidth;

	@Attribute(name = "height", required = false)
	private int mHeight;

	public String getHref() {
		return mHref;
	}

	public void setHref(String href) {
		this.mHref = href;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}
}
