package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A consistency group as reported by the plugin: its id, creation time, member volumes and
 * replication targets. It is keyed by its primary key (server id and group id), not by an id of
 * its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginConsistencyGroup extends DTOProviderBase {
	private String cgId;
	private long cgCreationTime;
	private List<String> volumeIds;
	/** Never null, so targets added after a replication schedule is created can be kept. */
	private List<CgTarget> targets = new ArrayList<>();
	private Configuration config;

	public String getCgId() {
		return cgId;
	}

	public void setCgId(String cgId) {
		this.cgId = cgId;
	}

	public long getCgCreationTime() {
		return cgCreationTime;
	}

	public void setCgCreationTime(long cgCreationTime) {
		this.cgCreationTime = cgCreationTime;
	}

	public List<String> getVolumeIds() {
		return volumeIds;
	}

	public void setVolumeIds(List<String> volumeIds) {
		this.volumeIds = volumeIds;
	}

	public List<CgTarget> getTargets() {
		return targets;
	}

	public void setTargets(List<CgTarget> targets) {
		this.targets = targets == null ? new ArrayList<>() : new ArrayList<>(targets);
	}

	public Configuration config() {
		return config;
	}

	public void setConfig(Configuration config) {
		this.config = config;
	}

	/** A replication target of the group: the remote array it replicates to. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CgTarget {
		private String id;
		private String name;
		private String hostAddress;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getHostAddress() {
			return hostAddress;
		}

		public void setHostAddress(String hostAddress) {
			this.hostAddress = hostAddress;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Configuration {
		private boolean replicationTarget;
		private boolean incremental;

		public boolean replicationTarget() {
			return replicationTarget;
		}

		public void setReplicationTarget(boolean replicationTarget) {
			this.replicationTarget = replicationTarget;
		}

		public boolean incremental() {
			return incremental;
		}

		public void setIncremental(boolean incremental) {
			this.incremental = incremental;
		}
	}
}
