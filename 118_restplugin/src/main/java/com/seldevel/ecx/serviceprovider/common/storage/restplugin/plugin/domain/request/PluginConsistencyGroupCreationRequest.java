/*
 * Request body with two string fields, each left out of the JSON when unset; for example, a body
 * with only the group name carries no poolName key.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Creates a consistency group of the given name in the named pool.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginConsistencyGroupCreationRequest {
	private String consistencyGroupName;
	private String poolName;

	public String getConsistencyGroupName() {
		return consistencyGroupName;
	}

	public void setConsistencyGroupName(String consistencyGroupName) {
		this.consistencyGroupName = consistencyGroupName;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}
}
