package com.comscore.streamsense.puppet;

import java.util.HashMap;

/**
 * Interface for objects which are able to hold label values to be used by the
 * {@link Puppet Puppet} class
 * 
 */
public interface PuppetComponent {
	
	/**
	 * Gets the labels that should be retrieved from this component
	 * 
	 * @return The labels
	 */
	public HashMap<String, String> getLabels();
	
	/**
	 * Sets the labels that should be used by the component
	 * 
	 * @param labels The labels to collect
	 */
	public void setLabels(HashMap<String, String> labels);
	
	/**
	 * Gets the value for the specified key
	 * 
	 * @param key The key to look for
	 * 
	 * @return The value for the specified key
	 */
	public String getLabel(String key);

	/**
	 * Sets the value for the specified key. If the value is null, the key and
	 * value will be removed.
	 * 
	 * @param key The key to look for
	 * @param value The value to set
	 */
	public void setLabel(String key, String value);

	/**
	 * This method is called from the {@link Puppet Puppet} class when it is
	 * reset, to let the component reinitialize for the new play session.
	 */
	void reset();
}
