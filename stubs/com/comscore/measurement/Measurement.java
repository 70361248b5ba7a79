/*
 * Small working replacement for the comScore core library, written from this
 * project's callers: it holds only the members that the bundled streamsense
 * package calls.
 */
package com.comscore.measurement;

import com.comscore.events.EventArgs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A set of labels to be sent to a pixel URL. The labels are kept sorted by
 * name, so the URL built from them is the same for the same labels.
 */
public class Measurement {

	/** Labels by name, sorted by name. */
	private final TreeMap<String, Label> labels = new TreeMap<String, Label>();

	/** The base URL this measurement is sent to; may be null. */
	private final String pixelURL;

	/**
	 * Constructor: the event details become the first labels of this measurement.
	 * 
	 * @param eventArgs event arguments holding the details and the pixel URL
	 */
	protected Measurement(final EventArgs eventArgs) {
		pixelURL = eventArgs.pixelURL;
		for (Map.Entry<String, String> detail : eventArgs.details.entrySet())
			setLabel(detail.getKey(), detail.getValue());
	}

	/**
	 * Sets a label, replacing any label of the same name. A label with a null
	 * name is ignored and one with a null value removes the name.
	 * 
	 * @param label the label to set
	 */
	public synchronized void setLabel(final Label label) {
		if (label == null || label.name == null)
			return;
		if (label.value == null) {
			labels.remove(label.name);
		} else {
			labels.put(label.name, label);
		}
	}

	/**
	 * Sets a plain label, replacing any label of the same name.
	 * 
	 * @param name label name
	 * @param value label value; null removes the label
	 */
	public void setLabel(final String name, final String value) {
		setLabel(new Label(name, value, false));
	}

	/**
	 * Returns a copy of the labels as names and values, sorted by name.
	 * 
	 * @return the labels
	 */
	public synchronized Map<String, String> getLabels() {
		LinkedHashMap<String, String> copy = new LinkedHashMap<String, String>();
		for (Label label : labels.values())
			copy.put(label.name, label.value);
		return copy;
	}

	/**
	 * Returns the base URL this measurement is sent to.
	 * 
	 * @return the pixel URL, or null
	 */
	public String getPixelURL() {
		return pixelURL;
	}

	/**
	 * Builds the URL this measurement is sent to: the pixel URL followed by
	 * the URL-encoded labels sorted by name, joined with "&amp;" after a "?"
	 * (or after an "&amp;" when the pixel URL already has a query).
	 * 
	 * @return the full URL, or null when there is no pixel URL
	 */
	public String getURL() {
		if (pixelURL == null)
			return null;
		StringBuilder url = new StringBuilder(pixelURL);
		String separator;
		if (pixelURL.endsWith("?") || pixelURL.endsWith("&")) {
			separator = "";
		} else {
			separator = pixelURL.contains("?") ? "&" : "?";
		}
		for (Map.Entry<String, String> label : getLabels().entrySet()) {
			url.append(separator).append(encode(label.getKey())).append('=').append(encode(label.getValue()));
			separator = "&";
		}
		return url.toString();
	}

	private static String encode(final String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
