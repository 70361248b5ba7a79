package com.drarerex.android.eso.data.rss;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Simple XML mapping of an RSS document; only its channel is read.
 */
@Root(name = "rss", strict = false)
public class RSS {

	@Element(name = "channel", required = false)
	private Channel mChannel;

	public Channel getChannel() {
		return mChannel;
	}
}
