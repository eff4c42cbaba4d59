package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Adds a replication schedule to a consistency group, towards the named target array.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginAddReplicationScheduleToConsistencyGroupRequest {
	private String targetName;

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
}
