/*
 * Describes a storage system as read from JSON, with its capability flags nested in a
 * StorageSupportSummary. Unknown keys are ignored, and absent strings stay null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageInfo {
	@JsonProperty
	private String name;

	@JsonProperty("system_id")
	private String systemId;

	@JsonProperty("support_summary")
	private StorageSupportSummary supportSummary;

	@JsonProperty("os_version")
	private String osVersion;

	@JsonProperty
	private String model;

	/**
	 * Filled from the JSON key "support_subsystem"; it stays false when the key is absent.
	 */
	@JsonProperty("support_subsystem")
	private boolean hasSubsystems;

	public StorageSupportSummary getSupportSummary() {
		return supportSummary;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getName() {
		return name;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getModel() {
		return model;
	}

	public boolean hasSubsystems() {
		return hasSubsystems;
	}

	/**
	 * Returns true whatever the JSON holds.
	 */
	public boolean isGlobalSnapshots() {
		return true;
	}
}
