/*
 * Jackson-mapped snapshot that links to the storage resource, LUN and snapshot group it came from,
 * with its creation time and attached WWN. Extending DTOProviderBase lets it be handled as a
 * provider DTO, and keys not mapped here are dropped on read.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A snapshot. JSON key "id" maps to snapshotId; "creationTime" is kept as the raw string in
 * createTime.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXSnapshot extends DTOProviderBase {

	@JsonProperty("id")
	private String snapshotId;
	private ObjectReferenceWithId storageResource;
	private ObjectReferenceWithId lun;
	private ObjectReferenceWithId snapGroup;
	/**
	 * No date parsing happens here, so callers get the exact text the array sent and must parse it
	 * themselves.
	 */
	@JsonProperty("creationTime")
	private String createTime;
	private String attachedWWN;
	/**
	 * Primary key of the recovery point this snapshot belongs to.
	 */
	private String recoveryPoint;

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public ObjectReferenceWithId getStorageResource() {
		return storageResource;
	}

	public void setStorageResource(ObjectReferenceWithId storageResource) {
		this.storageResource = storageResource;
	}

	public ObjectReferenceWithId getLun() {
		return lun;
	}

	public void setLun(ObjectReferenceWithId lun) {
		this.lun = lun;
	}

	public ObjectReferenceWithId getSnapGroup() {
		return snapGroup;
	}

	public void setSnapGroup(ObjectReferenceWithId snapGroup) {
		this.snapGroup = snapGroup;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAttachedWWN() {
		return attachedWWN;
	}

	public void setAttachedWWN(String attachedWWN) {
		this.attachedWWN = attachedWWN;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	/**
	 * Like the other fields, Jackson can also fill this from a recoveryPoint key if the JSON
	 * carries one.
	 */
	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}

}
