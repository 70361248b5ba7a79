/*
 * Root wrapper for a stations document that exposes its station child, or null when that element
 * is absent.
 */
package com.drarerex.android.eso.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "stations", strict = false)
public class Stations {

	@Element(name = "station", required = false)
	private Station mStation;

	public Station getStation() {
		return mStation;
	}

	public void setStation(Station station) {
		this.mStation = station;
	}
}
