/*
 * Holds the default region and resource prefix for an Azure registration, both set at construction
 * and changeable later through setters with no checks on either value.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public class AzureRegistrationInfo {

	private String defaultRegion;
	private String resourcePrefix;

	public AzureRegistrationInfo(String defaultRegion, String resourcePrefix) {
		super();
		this.defaultRegion = defaultRegion;
		this.resourcePrefix = resourcePrefix;
	}

	public String getDefaultRegion() {
		return defaultRegion;
	}

	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}

	public String getResourcePrefix() {
		return resourcePrefix;
	}

	public void setResourcePrefix(String resourcePrefix) {
		this.resourcePrefix = resourcePrefix;
	}

}
