/*
 * Mutable request bean whose JSON output, under NON_NULL inclusion, leaves out a null name or
 * poolId but always writes both flags.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Takes a snapshot of the given name in the given pool, optionally replicated and deleted by schedule.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginSnapshotCreationRequest {
	private String name;
	private String poolId;
	/**
	 * Primitive flags cannot be null, so NON_NULL never drops them; an unset flag is written as
	 * false.
	 */
	private boolean replicate;
	private boolean autoDelete;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	public boolean isReplicate() {
		return replicate;
	}

	public void setReplicate(boolean replicate) {
		this.replicate = replicate;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}
}
