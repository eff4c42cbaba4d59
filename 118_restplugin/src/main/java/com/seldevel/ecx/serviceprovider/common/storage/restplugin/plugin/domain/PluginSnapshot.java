/*
 * Carries one snapshot as read from JSON: name, creation time, consistency group snapshot id and a
 * nested Configuration with a single flag; unknown JSON keys are skipped.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginSnapshot extends RestPluginDTOBase {
	private String name;
	/**
	 * A primitive long, so a missing creationTime in the JSON leaves 0 rather than null.
	 */
	private long creationTime;
	private String consistencyGroupSnapshotId;
	private Configuration config;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public String getConsistencyGroupSnapshotId() {
		return consistencyGroupSnapshotId;
	}

	public void setConsistencyGroupSnapshotId(String consistencyGroupSnapshotId) {
		this.consistencyGroupSnapshotId = consistencyGroupSnapshotId;
	}

	/**
	 * No get prefix, so default Jackson bean rules see no getter here and config is filled in only
	 * through setConfig when reading.
	 */
	public Configuration config() {
		return config;
	}

	public void setConfig(Configuration config) {
		this.config = config;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Configuration {
		private boolean groundCloneRequired;

		public boolean groundCloneRequired() {
			return groundCloneRequired;
		}

		public void setGroundCloneRequired(boolean groundCloneRequired) {
			this.groundCloneRequired = groundCloneRequired;
		}
	}

}
