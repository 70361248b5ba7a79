package com.drarerex.android.eso.data.rss;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The channel's item elements, in document order. A channel without items keeps an empty list.
 */
@Root(name = "channel", strict = false)
public class Channel {

	@ElementList(entry = "item", inline = true, required = false)
	private List<Item> mItems = new ArrayList<Item>();

	public List<Item> getItems() {
		return mItems;
	}
}
