/*
 * Bean names used to register and look up resource manager implementations in the Spring
 * application context.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

public class ResourceManagerConstants {

	public static final String RESOURCE_MANAGER_HYPERVISOR="resourceManagerHypervisor";
	public static final String RESOURCE_MANAGER_STORAGE="resourceManagerStorage";
	public static final String CATALOG_RESOURCE_MANAGER="catalogResourceManager";

}
