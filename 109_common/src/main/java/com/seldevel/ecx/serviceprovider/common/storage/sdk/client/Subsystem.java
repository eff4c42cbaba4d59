/*
 * A subsystem as read from JSON, with its id, name and capability summary; unknown keys are
 * ignored.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Subsystem {
	/**
	 * Despite the field name, this holds the JSON "subsystem_id" and is what getSubsystemId
	 * returns.
	 */
	@JsonProperty("subsystem_id")
	private String systemId;

	@JsonProperty("support_summary")
	private StorageSupportSummary supportSummary;

	@JsonProperty
	private String name;

	public String getSubsystemId() {
		return systemId;
	}

	public StorageSupportSummary getSupportSummary() {
		return supportSummary;
	}

	public String getName() {
		return name;
	}
}
