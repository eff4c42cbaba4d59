package com.seldevel.ecx.cloud;

import java.util.Map;

/**
 * The Interface CloudInfo.
 */
public interface CloudInfo {
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	CloudPlatform getType();
	
	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	void setType(CloudPlatform type);

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	String getDescription();
	
	/**
	 * Sets the description.
	 *
	 * @param md the new description
	 */
	void setDescription(String md);

	/**
	 * Gets the properties.
	 *
	 * @return the properties
	 */
	Map<String,String> getProperties();
	
	/**
	 * Sets the properties.
	 *
	 * @param map the map
	 */
	void setProperties(Map<String,String> map);

}
