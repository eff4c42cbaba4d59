/*
 * Describes one consistency group as flat properties plus an array of MirrorInfo entries, each
 * giving an id, a unique id and a name. Accessors only store and return values, so
 * relationshipCount is never recomputed from mirrors: a group given a count of 3 and a two-element
 * mirrors array keeps both as set. Cluster ids and names for both sides, state, status, sync and
 * cycling settings are independent fields with no cross-checks.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Extends DTOProviderBase and relies on the implicit constructor, so mirrors starts as null, not
 * as an empty array.
 */
public class IBMSVCRCConsistGroup extends DTOProviderBase {

	private String ibmSvcRCConsistGroupId;
	private String masterClusterId;
	private String masterClusterName;
	private String auxClusterId;
	private String auxClusterName;
	/**
	 * primary is a String rather than a Boolean, so it can hold any text, and no check ties it to
	 * masterClusterName or auxClusterName.
	 */
	private String primary;
	private String state;
	private Integer relationshipCount;
	/**
	 * freezeTime is kept as text, and no date parsing happens here.
	 */
	private String freezeTime;
	private String status;
	private String sync;
	private String copyType;
	private String cyclingMode;
	/**
	 * cyclePeriodSeconds may be null, and unboxing it to int without a check throws
	 * NullPointerException.
	 */
	private Integer cyclePeriodSeconds;
	private String replicationTaskId;
	
	/**
	 * Stored and returned by reference; an empty array and null are different values, and only the
	 * caller's code tells them apart.
	 */
	private MirrorInfo[] mirrors;

	/**
	 * Static nested type, so entries can be built without a group instance.
	 */
	public static class MirrorInfo {
		
		private String ibmSvcId;
		private String uniqueId;
		private String name;

		public String getIbmSvcId() {
			return ibmSvcId;
		}
		public void setIbmSvcId(String ibmSvcId) {
			this.ibmSvcId = ibmSvcId;
		}
		public String getUniqueId() {
			return uniqueId;
		}
		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}

	public String getIbmSvcRCConsistGroupId() {
		return ibmSvcRCConsistGroupId;
	}

	public void setIbmSvcRCConsistGroupId(String ibmSvcRCConsistGroupId) {
		this.ibmSvcRCConsistGroupId = ibmSvcRCConsistGroupId;
	}

	public String getMasterClusterId() {
		return masterClusterId;
	}

	public void setMasterClusterId(String masterClusterId) {
		this.masterClusterId = masterClusterId;
	}

	public String getMasterClusterName() {
		return masterClusterName;
	}

	public void setMasterClusterName(String masterClusterName) {
		this.masterClusterName = masterClusterName;
	}

	public String getAuxClusterId() {
		return auxClusterId;
	}

	public void setAuxClusterId(String auxClusterId) {
		this.auxClusterId = auxClusterId;
	}

	public String getAuxClusterName() {
		return auxClusterName;
	}

	public void setAuxClusterName(String auxClusterName) {
		this.auxClusterName = auxClusterName;
	}

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getRelationshipCount() {
		return relationshipCount;
	}

	public void setRelationshipCount(Integer relationshipCount) {
		this.relationshipCount = relationshipCount;
	}

	public String getFreezeTime() {
		return freezeTime;
	}

	public void setFreezeTime(String freezeTime) {
		this.freezeTime = freezeTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	public String getCopyType() {
		return copyType;
	}

	public void setCopyType(String copyType) {
		this.copyType = copyType;
	}

	public String getCyclingMode() {
		return cyclingMode;
	}

	public void setCyclingMode(String cyclingMode) {
		this.cyclingMode = cyclingMode;
	}

	public Integer getCyclePeriodSeconds() {
		return cyclePeriodSeconds;
	}

	public void setCyclePeriodSeconds(Integer cyclePeriodSeconds) {
		this.cyclePeriodSeconds = cyclePeriodSeconds;
	}

	public MirrorInfo[] getMirrors() {
		return mirrors;
	}

	public void setMirrors(MirrorInfo[] mirrors) {
		this.mirrors = mirrors;
	}

	/**
	 * replicationTaskId is a plain String with no link to any other field, so setting it changes
	 * nothing else.
	 */
	public String getReplicationTaskId() {
		return replicationTaskId;
	}

	public void setReplicationTaskId(String replicationTaskId) {
		this.replicationTaskId = replicationTaskId;
	}
}
