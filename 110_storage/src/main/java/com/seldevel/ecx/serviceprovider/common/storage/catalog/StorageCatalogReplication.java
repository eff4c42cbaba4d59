/*
 * Holds, as plain strings, the catalog record of one replication relationship. It records which
 * replication and task the record belongs to, the storage, server and object on the source side,
 * the matching storage, server and object on the target side, and a replication type and partner
 * ID. Every getter returns its field as stored and every setter assigns without checking. Any
 * field therefore stays null until it is set, and no combination of fields is enforced. The class
 * adds only these fields to what it inherits from StorageCatalogObject.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

public class StorageCatalogReplication extends StorageCatalogObject {

	/**
	 * These three identify the replication itself; they are independent strings, and nothing here
	 * ties the task ID to the replication ID or requires either one.
	 */
	private String replicationObjectType;
	private String replicationId;
	private String replicationTaskId;
	
	/**
	 * Source-side IDs and names are set separately, so nothing checks that an ID and its name
	 * refer to the same storage, server or object. The accessor names carry the field spelling, as
	 * in getSourceStoragerServerId.
	 */
	private String sourceStorageId;
	private String sourceStoragerServerId;
	private String sourceStorageName;
	private String sourceStoragerServerName;
	private String sourceObjectId;
	private String sourceObjectName;
	
	
	/**
	 * These are the target-side counterparts of the source fields, also with no link enforced
	 * between an ID and its name or between source and target.
	 */
	private String targetObjectId;
	private String targetObjectName;
	private String targetStorageId;
	private String targetStorageServerId;
	private String targetStorageName;
	private String targetStorageServerName;
	
	/**
	 * Both are free-form strings; no set of allowed replication types or partner IDs is checked
	 * here.
	 */
	private String replicationType;
	private String partnerId;
	
	public String getSourceStorageId() {
		return sourceStorageId;
	}
	public void setSourceStorageId(String sourceStorageId) {
		this.sourceStorageId = sourceStorageId;
	}
	public String getSourceStoragerServerId() {
		return sourceStoragerServerId;
	}
	public void setSourceStoragerServerId(String sourceStoragerServerId) {
		this.sourceStoragerServerId = sourceStoragerServerId;
	}
	public String getSourceStorageName() {
		return sourceStorageName;
	}
	public void setSourceStorageName(String sourceStorageName) {
		this.sourceStorageName = sourceStorageName;
	}
	public String getSourceStoragerServerName() {
		return sourceStoragerServerName;
	}
	public void setSourceStoragerServerName(String sourceStoragerServerName) {
		this.sourceStoragerServerName = sourceStoragerServerName;
	}

	public String getTargetStorageId() {
		return targetStorageId;
	}
	public void setTargetStorageId(String targetStorageId) {
		this.targetStorageId = targetStorageId;
	}
	public String getTargetStorageServerId() {
		return targetStorageServerId;
	}
	public void setTargetStorageServerId(String targetStorageServerId) {
		this.targetStorageServerId = targetStorageServerId;
	}
	public String getTargetStorageName() {
		return targetStorageName;
	}
	public void setTargetStorageName(String targetStorageName) {
		this.targetStorageName = targetStorageName;
	}
	public String getTargetStorageServerName() {
		return targetStorageServerName;
	}
	public void setTargetStorageServerName(String targetStorageServerName) {
		this.targetStorageServerName = targetStorageServerName;
	}
	
	public String getReplicationObjectType() {
		return replicationObjectType;
	}
	public void setReplicationObjectType(String replicationObjectType) {
		this.replicationObjectType = replicationObjectType;
	}
	public String getReplicationId() {
		return replicationId;
	}
	public void setReplicationId(String replicationId) {
		this.replicationId = replicationId;
	}
	
	public String getSourceObjectId() {
		return sourceObjectId;
	}
	public void setSourceObjectId(String sourceObjectId) {
		this.sourceObjectId = sourceObjectId;
	}
	public String getSourceObjectName() {
		return sourceObjectName;
	}
	public void setSourceObjectName(String sourceObjectName) {
		this.sourceObjectName = sourceObjectName;
	}
	public String getTargetObjectId() {
		return targetObjectId;
	}
	public void setTargetObjectId(String targetObjectId) {
		this.targetObjectId = targetObjectId;
	}
	public String getTargetObjectName() {
		return targetObjectName;
	}
	public void setTargetObjectName(String targetObjectName) {
		this.targetObjectName = targetObjectName;
	}
	public String getReplicationTaskId() {
		return replicationTaskId;
	}
	public void setReplicationTaskId(String replicationTaskId) {
		this.replicationTaskId = replicationTaskId;
	}
	public String getReplicationType() {
		return replicationType;
	}
	public void setReplicationType(String replicationType) {
		this.replicationType = replicationType;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	
	
}
