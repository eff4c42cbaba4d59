package com.seldevel.ecx.serviceprovider.common.storage.auth;

import java.util.Map;

/**
 * Key/value store for credential fields. getProperty returns null for an absent name, so use
 * hasProperty to tell an absent name from a stored null.
 */
public interface AuthenticationData {
	/**
	 * Each implementation will provide properties to identify each of the fields stored.
	 * 
	 * @param name
	 * @return true if this property is available
	 */
	boolean hasProperty(String name);
	
	/**
	 * 
	 * @param name
	 * @return null pointer if the property does not exist
	 */
	Object getProperty(String name);
	
	void setProperty(String name, Object value);
	
	/**
	 * Adds all entries of params to the stored data.
	 * 
	 * @param params
	 */
	void addAllProperties(Map<String, Object> params);
}
