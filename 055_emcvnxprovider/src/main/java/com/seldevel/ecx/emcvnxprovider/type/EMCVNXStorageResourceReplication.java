/*
 * Models one replication session as read from JSON and written back. It holds identity and state
 * enums, source and destination storage ids and interfaces, ports, transfer and I/O rate counters,
 * and the member list, on top of DTOProviderBase. The JSON name id maps to replicationId. Two
 * alias setters let a srcResourceId or dstResourceId property fill the same fields as srcStorageId
 * and dstStorageId. Null fields are dropped on output and unknown input properties are ignored.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.ReplicationSessionNetworkStatusEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.ReplicationSessionStatusEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.ReplicationSessionSyncStateEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.StorageResourceTypeEnum;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Date;
import java.util.List;

@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXStorageResourceReplication extends DTOProviderBase {

	/**
	 * Renames the property so that JSON id reads into and writes from this field, while the Java
	 * accessors keep the longer name. Changing the annotation changes the wire name in both
	 * directions.
	 */
	@JsonProperty(value = "id")
	private String replicationId;
	private String name;
	private StorageResourceTypeEnum storageResourceType;
	private EMCVNXHealth health;
	/**
	 * Primitive int, so it is always written, as 0 when unset, despite NON_NULL. A missing input
	 * property leaves it at 0.
	 */
	private int maxTimeOutOfSync;
	private ReplicationSessionStatusEnum srcStatus;
	private ReplicationSessionNetworkStatusEnum networkStatus;
	private ReplicationSessionStatusEnum dstStatus;
	/**
	 * Read and written by Jackson's date handling. By default that is a numeric epoch-millisecond
	 * value unless the mapper is configured otherwise.
	 */
	private Date lastSyncTime;
	private ReplicationSessionSyncStateEnum syncState;
	/**
	 * Like the other long counters below, this primitive defaults to 0 and is always serialized. A
	 * 0 in the output therefore cannot be told apart from a value the source never sent.
	 */
	private long syncProgress;
	private EMCVNXRemoteSystem remoteSystem;
	private ReplicationSessionReplicationRoleEnum localRole;

	/**
	 * Filled either by setSrcStorageId or by the setSrcResourceId alias. Only setSrcStorageId has
	 * a matching getter, so output names the property srcStorageId.
	 */
	private String srcStorageId;

	private RemoteInterface srcSPAInterface;
	private RemoteInterface srcSPBInterface;

	/**
	 * Same arrangement as srcStorageId: setDstStorageId or the setDstResourceId alias fills it,
	 * and output uses the name dstStorageId.
	 */
	private String dstStorageId;

	private RemoteInterface dstSPAInterface;
	private RemoteInterface dstSPBInterface;

	/**
	 * Port numbers are held as long. Like every primitive in this class, they appear as 0 in
	 * output when the input omitted them.
	 */
	private long srcControlPort;
	private long srcDataPort;
	private long dstControlPort;
	private long dstDataPort;
	/**
	 * Transfer counters: size, amount remaining and estimated remaining time of the current
	 * transfer, plus current, previous and average rates. The class stores each as given and
	 * derives none from the others.
	 */
	private long currentTransferSize;
	private long currentTransferRemain;
	private long currentTransferEstRemainTime;
	private long currentTransferRate;
	private long prevTransferRate;
	private long avgTransferRate;
	/**
	 * Read and write rates follow the same current, previous and average pattern as the transfer
	 * rates, each stored as received.
	 */
	private long currentReadRate;
	private long currentWriteRate;
	private long prevReadRate;
	private long prevWriteRate;
	private long avgReadRate;
	private long avgWriteRate;

	/**
	 * Null when the input has no members property, so callers iterating it need a null check
	 * first.
	 */
	private List<LunMemberReplication> members;

	public String getReplicationId() {
		return replicationId;
	}

	public void setReplicationId(String replicationId) {
		this.replicationId = replicationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public StorageResourceTypeEnum getStorageResourceType() {
		return storageResourceType;
	}

	public void setStorageResourceType(StorageResourceTypeEnum storageResourceType) {
		this.storageResourceType = storageResourceType;
	}

	public EMCVNXHealth getHealth() {
		return health;
	}

	public void setHealth(EMCVNXHealth health) {
		this.health = health;
	}

	public int getMaxTimeOutOfSync() {
		return maxTimeOutOfSync;
	}

	public void setMaxTimeOutOfSync(int maxTimeOutOfSync) {
		this.maxTimeOutOfSync = maxTimeOutOfSync;
	}

	public ReplicationSessionStatusEnum getSrcStatus() {
		return srcStatus;
	}

	public void setSrcStatus(ReplicationSessionStatusEnum srcStatus) {
		this.srcStatus = srcStatus;
	}

	public ReplicationSessionNetworkStatusEnum getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(ReplicationSessionNetworkStatusEnum networkStatus) {
		this.networkStatus = networkStatus;
	}

	public ReplicationSessionStatusEnum getDstStatus() {
		return dstStatus;
	}

	public void setDstStatus(ReplicationSessionStatusEnum dstStatus) {
		this.dstStatus = dstStatus;
	}

	public Date getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(Date lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public ReplicationSessionSyncStateEnum getSyncState() {
		return syncState;
	}

	public void setSyncState(ReplicationSessionSyncStateEnum syncState) {
		this.syncState = syncState;
	}

	public long getSyncProgress() {
		return syncProgress;
	}

	public void setSyncProgress(long syncProgress) {
		this.syncProgress = syncProgress;
	}

	public EMCVNXRemoteSystem getRemoteSystem() {
		return remoteSystem;
	}

	public void setRemoteSystem(EMCVNXRemoteSystem remoteSystem) {
		this.remoteSystem = remoteSystem;
	}

	public ReplicationSessionReplicationRoleEnum getLocalRole() {
		return localRole;
	}

	public void setLocalRole(ReplicationSessionReplicationRoleEnum localRole) {
		this.localRole = localRole;
	}

	public String getSrcStorageId() {
		return srcStorageId;
	}

	public void setSrcStorageId(String srcStorageId) {
		this.srcStorageId = srcStorageId;
	}

	/**
	 * Alias setter that Jackson treats as a write-only srcResourceId property, so input carrying
	 * that name also lands in srcStorageId. If both names appear in one input, the one read last
	 * wins.
	 */
	public void setSrcResourceId(String srcResourceId) {
		this.srcStorageId = srcResourceId;
	}

	public RemoteInterface getSrcSPAInterface() {
		return srcSPAInterface;
	}

	public void setSrcSPAInterface(RemoteInterface srcSPAInterface) {
		this.srcSPAInterface = srcSPAInterface;
	}

	public RemoteInterface getSrcSPBInterface() {
		return srcSPBInterface;
	}

	public void setSrcSPBInterface(RemoteInterface srcSPBInterface) {
		this.srcSPBInterface = srcSPBInterface;
	}

	public String getDstStorageId() {
		return dstStorageId;
	}

	public void setDstStorageId(String dstStorageId) {
		this.dstStorageId = dstStorageId;
	}

	/**
	 * Destination counterpart of setSrcResourceId; it writes the same field as setDstStorageId.
	 */
	public void setDstResourceId(String dstResourceId) {
		this.dstStorageId = dstResourceId;
	}

	public RemoteInterface getDstSPAInterface() {
		return dstSPAInterface;
	}

	public void setDstSPAInterface(RemoteInterface dstSPAInterface) {
		this.dstSPAInterface = dstSPAInterface;
	}

	public RemoteInterface getDstSPBInterface() {
		return dstSPBInterface;
	}

	public void setDstSPBInterface(RemoteInterface dstSPBInterface) {
		this.dstSPBInterface = dstSPBInterface;
	}

	public long getSrcControlPort() {
		return srcControlPort;
	}

	public void setSrcControlPort(long srcControlPort) {
		this.srcControlPort = srcControlPort;
	}

	public long getSrcDataPort() {
		return srcDataPort;
	}

	public void setSrcDataPort(long srcDataPort) {
		this.srcDataPort = srcDataPort;
	}

	public long getDstControlPort() {
		return dstControlPort;
	}

	public void setDstControlPort(long dstControlPort) {
		this.dstControlPort = dstControlPort;
	}

	public long getDstDataPort() {
		return dstDataPort;
	}

	public void setDstDataPort(long dstDataPort) {
		this.dstDataPort = dstDataPort;
	}

	public long getCurrentTransferSize() {
		return currentTransferSize;
	}

	public void setCurrentTransferSize(long currentTransferSize) {
		this.currentTransferSize = currentTransferSize;
	}

	public long getCurrentTransferRemain() {
		return currentTransferRemain;
	}

	public void setCurrentTransferRemain(long currentTransferRemain) {
		this.currentTransferRemain = currentTransferRemain;
	}

	public long getCurrentTransferEstRemainTime() {
		return currentTransferEstRemainTime;
	}

	public void setCurrentTransferEstRemainTime(long currentTransferEstRemainTime) {
		this.currentTransferEstRemainTime = currentTransferEstRemainTime;
	}

	public long getCurrentTransferRate() {
		return currentTransferRate;
	}

	public void setCurrentTransferRate(long currentTransferRate) {
		this.currentTransferRate = currentTransferRate;
	}

	public long getPrevTransferRate() {
		return prevTransferRate;
	}

	public void setPrevTransferRate(long prevTransferRate) {
		this.prevTransferRate = prevTransferRate;
	}

	public long getAvgTransferRate() {
		return avgTransferRate;
	}

	public void setAvgTransferRate(long avgTransferRate) {
		this.avgTransferRate = avgTransferRate;
	}

	public long getCurrentReadRate() {
		return currentReadRate;
	}

	public void setCurrentReadRate(long currentReadRate) {
		this.currentReadRate = currentReadRate;
	}

	public long getCurrentWriteRate() {
		return currentWriteRate;
	}

	public void setCurrentWriteRate(long currentWriteRate) {
		this.currentWriteRate = currentWriteRate;
	}

	public long getPrevReadRate() {
		return prevReadRate;
	}

	public void setPrevReadRate(long prevReadRate) {
		this.prevReadRate = prevReadRate;
	}

	public long getPrevWriteRate() {
		return prevWriteRate;
	}

	public void setPrevWriteRate(long prevWriteRate) {
		this.prevWriteRate = prevWriteRate;
	}

	public long getAvgReadRate() {
		return avgReadRate;
	}

	public void setAvgReadRate(long avgReadRate) {
		this.avgReadRate = avgReadRate;
	}

	public long getAvgWriteRate() {
		return avgWriteRate;
	}

	public void setAvgWriteRate(long avgWriteRate) {
		this.avgWriteRate = avgWriteRate;
	}

	public List<LunMemberReplication> getMembers() {
		return members;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getMembers.
	 */
	public void setMembers(List<LunMemberReplication> members) {
		this.members = members;
	}

}
