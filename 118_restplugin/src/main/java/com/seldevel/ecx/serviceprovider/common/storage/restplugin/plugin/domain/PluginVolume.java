/*
 * Carries one volume as read from JSON, with ids, name, creation time, server group key, pool,
 * disk ids and three nested groups: size statistics, supported features and configuration. The
 * nested objects are reached through accessors without a get prefix, while their setters bind them
 * on reading; toString prints every field.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginVolume extends RestPluginDTOBase {
	private String vVolId;
	private String name;
	private long creationTime;
	private String serverGroupKey;
	private String poolId;
	private List<String> diskIds;
	private Statistics stats;
	private Supports supports;
	private Configuration config;

	@Override
	public String toString() {
		// The nested Statistics, Supports and Configuration classes do not override toString, so
		// they appear here in the default Object form.
		return "PluginVolume [vVolId=" + vVolId + ", name=" + name + ", creationTime=" + creationTime
				+ ", serverGroupKey=" + serverGroupKey + ", poolId=" + poolId + ", diskIds=" + diskIds + ", stats="
				+ stats + ", supports=" + supports + ", config=" + config + "]";
	}

	public String getvVolId() {
		return vVolId;
	}

	public void setvVolId(String vVolId) {
		this.vVolId = vVolId;
	}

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

	public String getServerGroupKey() {
		return serverGroupKey;
	}

	public void setServerGroupKey(String serverGroupKey) {
		this.serverGroupKey = serverGroupKey;
	}

	public String getPoolId() {
		return poolId;
	}

	public void setPoolId(String poolId) {
		this.poolId = poolId;
	}

	/**
	 * Returns the stored list itself, which may be null; getDiskIdsAsArray gives a non-null view.
	 */
	public List<String> getDiskIds() {
		return diskIds;
	}
	
	/**
	 * Returns an empty array when diskIds is null, so callers can loop without a null check; a
	 * list [d1, d2] yields a two-element array. Left out of JSON.
	 */
	@JsonIgnore
	public String[] getDiskIdsAsArray() {
		return diskIds == null ? new String[0] : diskIds.toArray(new String[] {});
	}

	public void setDiskIds(List<String> diskIds) {
		this.diskIds = diskIds;
	}

	public Statistics stats() {
		return stats;
	}

	public void setStats(Statistics stats) {
		this.stats = stats;
	}

	public Supports supports() {
		return supports;
	}

	public void setSupports(Supports supports) {
		this.supports = supports;
	}

	public Configuration config() {
		return config;
	}

	public void setConfig(Configuration config) {
		this.config = config;
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Statistics {
		/**
		 * Both sizes are longs and default to 0 when absent from the JSON.
		 */
		private long size;
		private long usedSize;

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public long getUsedSize() {
			return usedSize;
		}

		public void setUsedSize(long usedSize) {
			this.usedSize = usedSize;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Supports {
		private boolean revert;
		/**
		 * split is a String, unlike the boolean flags beside it, and stays null when absent.
		 */
		private String split;
		private boolean autoGrowVadpRep;

		public boolean revert() {
			return revert;
		}

		public void setRevert(boolean revert) {
			this.revert = revert;
		}

		public String split() {
			return split;
		}

		public void setSplit(String split) {
			this.split = split;
		}

		public boolean autoGrowVadpRep() {
			return autoGrowVadpRep;
		}

		public void setAutoGrowVadpRep(boolean autoGrowVadpRep) {
			this.autoGrowVadpRep = autoGrowVadpRep;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Configuration {
		private boolean thinProvisioned;

		public boolean thinProvisioned() {
			return thinProvisioned;
		}

		/**
		 * The annotation binds the JSON key thinProvisioned to this setter, whose method name
		 * would otherwise map to a different property.
		 */
		@JsonProperty("thinProvisioned")
		public void setThisProvisioned(boolean thinProvisioned) {
			this.thinProvisioned = thinProvisioned;
		}
	}
}
