/*
 * Holds the options for taking a snapshot of a consistency group: a name prefix and three flags.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginTakeSnapshotOfConsistencyGroupRequest {

	private String prefix;
	/**
	 * All three flags are primitives, so NON_NULL never drops them and each one is sent, as false
	 * unless set. Only a null prefix is omitted.
	 */
	private boolean replicate;
	private boolean autoDelete;
	private boolean incremental;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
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

	public void setAutoDelete(boolean isAutoDelete) {
		this.autoDelete = isAutoDelete;
	}

	public boolean isIncremental() {
		return incremental;
	}

	public void setIncremental(boolean isIncremental) {
		this.incremental = isIncremental;
	}
}
