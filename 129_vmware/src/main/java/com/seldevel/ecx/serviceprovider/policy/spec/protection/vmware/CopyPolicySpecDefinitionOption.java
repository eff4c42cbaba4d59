/*
 * Holds one integer option, maxtasks, bound from JSON by Jackson, which skips unknown properties.
 */
package com.seldevel.ecx.serviceprovider.policy.spec.protection.vmware;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyPolicySpecDefinitionOption {

	/**
	 * Stays 0 when the JSON omits it.
	 */
	private int maxtasks;

	public int getMaxtasks() {
		return maxtasks;
	}

	public void setMaxtasks(int maxtasks) {
		this.maxtasks = maxtasks;
	}

}
