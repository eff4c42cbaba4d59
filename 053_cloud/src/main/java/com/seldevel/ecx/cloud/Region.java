package com.seldevel.ecx.cloud;

import java.util.List;

/**
 * The Interface Region.
 */
public interface Region {
	
	/**
	 * Gets the display name.
	 *
	 * @return the display name
	 */
	String getDisplayName();
	
	/**
	 * Gets the system name.
	 *
	 * @return the system name
	 */
	String getSystemName();

	/**
	 * Gets the services.
	 *
	 * @return the services
	 */
	List<Service> getServices();
	
	/**
	 * Gets the service.
	 *
	 * @param type the type
	 * @return the service
	 */
	Service getService(String type);
}
