/*
 * Holds a single flag read from the JSON key "is_group_clone_required". Unknown keys are ignored,
 * and a missing key leaves the flag false.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SnapshotSupportSummary {
	@JsonProperty("is_group_clone_required")
	private boolean isGroupCloneRequired;

	public boolean isGroupCloneRequired() {
		return isGroupCloneRequired;
	}
}
