package com.seldevel.ecx.cloud;

import java.util.Map;

/**
 * The Interface Service.
 */
public interface Service {

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	String getType();
	
	/**
	 * Gets the end point.
	 *
	 * @return the end point
	 */
	String getEndPoint();

	/**
	 * Gets the properties.
	 *
	 * @return the properties
	 */
	Map<String,String> getProperties();
}
