package com.comscore.streamsense;

import android.os.Build;

import com.comscore.analytics.DAx;
import com.comscore.events.Event;
import com.comscore.measurement.Label;
import com.comscore.measurement.PrivilegedLabel;
import com.comscore.metrics.EventType;
import com.comscore.streamsense.events.EventArgs;
import com.comscore.utils.Log;
import com.comscore.utils.Storage;

import java.util.HashMap;

public class Measurement extends com.comscore.measurement.Measurement {
	
	private final String TAG = "Measurement";
	
	/**
	 * Constructor
	 * @param eventArgs event arguments
	 */
	private Measurement(EventArgs eventArgs)
	{
		// Every measurement is sent as a Hidden event. The stream event type reaches it only
		// through the EventArgs.
		super(new com.comscore.events.EventArgs(new Event(EventType.Hidden.toString()), eventArgs.details, eventArgs.pixelURL));
		
		// Base labels are set before the page name and details, so the details are applied after
		// them.
		setBaseLabels();
		setPageName(eventArgs);
	}
	
	/**
	 * Constructor
	 * @param eventType
	 * 			{@link com.comscore.streamsense.events.EventType}
	 * @param details
	 * 			a map of keys and values. The key indicates a type of metric to collect for this event
	 * @param pixelURL
	 * 			base URL to use for dispatching the hidden event
	 */
	public Measurement(com.comscore.streamsense.events.EventType eventType, HashMap<String, String> details, String pixelURL) {
		this(new EventArgs(eventType, details, pixelURL));
	}
	
	/**
	 * Sets the page name label and copies the event details into this
	 * measurement, if the event has a page name.
	 * 
	 * @param eventArgs
	 */
	private void setPageName(EventArgs eventArgs) {
		Log.d(TAG, "setPageName");
		String pageName = eventArgs.getPageName();
		
		// Details are copied only when the event has a page name. An empty page name still copies
		// them but adds no name label.
		if (pageName != null) {
			if (!pageName.equals(""))
				setLabel(new Label("name", pageName, false));
			
			for (String key : eventArgs.details.keySet())
				setLabel(key, eventArgs.details.get(key));
		}
	}

	/**
	 * Sets the mandatory labels c4, c10, c12, and ns_ap_device, ns_ap_as, ns_nc, ns_st_sv
	 */
	private void setBaseLabels() {
		Log.d(TAG, "setBaseLabels");
		setLabel(new PrivilegedLabel("c4", DAx.getInstance().getAppName(), false));
		setLabel(new PrivilegedLabel("c10", "android", false));
		setLabel(new PrivilegedLabel("c12", DAx.getInstance().getVisitorId(), false));

		// ns_ap_c12m is added only when storage holds a "vid" entry.
		if (Storage.getInstance().has("vid"))
			setLabel(new PrivilegedLabel("ns_ap_c12m", "1", false));
		
		setLabel(new PrivilegedLabel("ns_ap_device", Build.DEVICE, false));
		setLabel(new PrivilegedLabel("ns_ap_as", Long.toString(DAx.getInstance().getGenesis()), false));
		setLabel(new PrivilegedLabel("ns_nc", "1", false));
		setLabel(new PrivilegedLabel("ns_st_sv", StreamSense.STREAMSENSE_VERSION, false));
	}
}
