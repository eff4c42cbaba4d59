/*
 * Carries the settings and running results of one storage replication task between the code that
 * prepares the copy and the code that performs it. Configuration values arrive one at a time
 * through setters. The result collections start empty and are filled through the references their
 * getters hand out. No method here validates, copies or combines values; every getter returns
 * exactly what was last stored.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageCopyWorkerInfo {

	/**
	 * Replication details for the volume being copied; like every object field without an
	 * initializer, it stays null until its setter is called.
	 */
	private StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo;
	private TaskContext taskContext;
	private String subPolicyId;
	private String subPolicyName;
	private String backupSubPolicyName;
	private String swfName;
	private String policyName;
	private String replicationTaskId;
	private String copySource;

	/**
	 * These three flags and sessionId have package access, so code in this package can read or
	 * write them without the accessors; they default to false (and 0) when never set.
	 */
	boolean consistencyGrpEnabled;
	boolean isIncrementalSnapshot;
	boolean autoDelete;

	private ProtectionCatalogProviderContext catalogProvider;
	private ProtectionJobHelper jobHelper;

	private TaskStatusUpdater taskStatusUpdate;
	private StorageReplicationProgressUpdate replicationUpdater;

	/**
	 * Source and destination retention are two independent values; nothing here derives one from
	 * the other.
	 */
	private StorageReplicationJobInfo.Retention srcRetention;
	private StorageReplicationJobInfo.Retention dstRetention;
	/**
	 * A boxed Boolean, so it has a third state, null, until a value is set; unboxing the result of
	 * getWormProtected while it is null throws a NullPointerException.
	 */
	private Boolean wormProtected;
	/**
	 * Starts at 0L, so a copy that never reports transferred bytes reads as zero. It is written
	 * only through setTotalByteTransferred and read through getVolumeBytesReplicated, whose names
	 * differ from the field's.
	 */
	private Long volBytesReplicated=0L;
	private String fsType;
	private JobSessionStorageClaimHandler jobSessionStorageClaimHandler;

	/**
	 * Unlike the two maps below, this one is not final: setReplicatedSnapNames can swap in a
	 * caller's map, after which both holders share the same instance.
	 */
	private Map<String, String> replicatedSnapNames = new HashMap<String, String>();

	/**
	 * Final and without a setter, so this map can only be filled through the reference that
	 * getFailedVolumeNames returns; the same holds for partiallySuccessfulVolumes.
	 */
	private final Map<String, String> failedVolumeNames = new HashMap<String, String>();

	private final Map<String, String> partiallySuccessfulVolumes = new HashMap<String, String>();

	// Auto provisioned volumes
	private Set<String> autoProvisionedVolumes = new HashSet<String>();

	// Destination Resources
	private List<Object> destinationResources = null;

	public StorageReplicationJobInfo.VolumeReplicationInfo getVolumeReplicationInfo() {
		return volumeReplicationInfo;
	}

	public void setVolumeReplicationInfo(StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo) {
		this.volumeReplicationInfo = volumeReplicationInfo;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public ProtectionCatalogProviderContext getCatalogProvider() {
		return catalogProvider;
	}

	public void setCatalogProvider(ProtectionCatalogProviderContext catalogProvider) {
		this.catalogProvider = catalogProvider;
	}

	public boolean isConsistencyGrpEnabled() {
		return consistencyGrpEnabled;
	}

	public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
		this.consistencyGrpEnabled = consistencyGrpEnabled;
	}

	public ProtectionJobHelper getJobHelper() {
		return jobHelper;
	}

	public void setJobHelper(ProtectionJobHelper jobHelper) {
		this.jobHelper = jobHelper;
	}

	public String getSwfName() {
		return swfName;
	}

	public void setSwfName(String swfName) {
		this.swfName = swfName;
	}

	public TaskStatusUpdater getTaskStatusUpdate() {
		return taskStatusUpdate;
	}

	public void setTaskStatusUpdate(TaskStatusUpdater taskStatusUpdate) {
		this.taskStatusUpdate = taskStatusUpdate;
	}

	public boolean isIncrementalSnapshot() {
		return isIncrementalSnapshot;
	}

	public void setIncrementalSnapshot(boolean isIncrementalSnapshot) {
		this.isIncrementalSnapshot = isIncrementalSnapshot;
	}

	public String getSubPolicyId() {
		return subPolicyId;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}

	public String getReplicationTaskId() {
		return replicationTaskId;
	}

	public void setReplicationTaskId(String replicationTaskId) {
		this.replicationTaskId = replicationTaskId;
	}

	public boolean isAutoDelete() {
		return autoDelete;
	}

	public void setAutoDelete(boolean autoDelete) {
		this.autoDelete = autoDelete;
	}

	public StorageReplicationProgressUpdate getReplicationUpdater() {
		return replicationUpdater;
	}

	public void setReplicationUpdater(StorageReplicationProgressUpdate replicationUpdater) {
		this.replicationUpdater = replicationUpdater;
	}

	/**
	 * Returns the live map rather than a copy, so entries a caller adds become visible to every
	 * other holder of this object; the maps are plain HashMaps and this class adds no locking.
	 */
	public Map<String, String> getReplicatedSnapNames() {
		return replicatedSnapNames;
	}

	public void setReplicatedSnapNames(Map<String, String> replicatedSnapNames) {
		this.replicatedSnapNames = replicatedSnapNames;
	}

	public Map<String, String> getPartiallySuccessfulVolumes() {
		return partiallySuccessfulVolumes;
	}

	public Map<String, String> getFailedVolumeNames() {
		return failedVolumeNames;
	}

	public Set<String> getAutoProvisionedVolumes() {
		return autoProvisionedVolumes;
	}

	/**
	 * Replaces the set reference outright; a set fetched earlier through getAutoProvisionedVolumes
	 * is no longer the one stored here.
	 */
	public void setAutoProvisionedVolumes(Set<String> autoProvisionedVolumes) {
		this.autoProvisionedVolumes = autoProvisionedVolumes;
	}

	/**
	 * Returns null until setDestinationResources has been called, since the field starts as null.
	 */
	public List<Object> getDestinationResources() {
		return destinationResources;
	}

	public void setDestinationResources(List<Object> destinationResources) {
		this.destinationResources = destinationResources;
	}

	/**
	 * Held as a primitive long, so an unset session reads as 0 rather than null.
	 */
	long sessionId;

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public String getBackupSubPolicyName() {
		return backupSubPolicyName;
	}

	public void setBackupSubPolicyName(String backupSupPolicyName) {
		this.backupSubPolicyName = backupSupPolicyName;
	}

	public StorageReplicationJobInfo.Retention getSrcRetention() {
		return srcRetention;
	}

	public void setSrcRetention(StorageReplicationJobInfo.Retention srcRetention) {
		this.srcRetention = srcRetention;
	}

	public StorageReplicationJobInfo.Retention getDstRetention() {
		return dstRetention;
	}

	public void setDstRetention(StorageReplicationJobInfo.Retention dstRetention) {
		this.dstRetention = dstRetention;
	}

	public Boolean getWormProtected() {
		return wormProtected;
	}

	public void setWormProtected(Boolean wormProtected) {
		this.wormProtected = wormProtected;
	}

	public String getCopySource() {
		return copySource;
	}

	public void setCopySource(String copySource) {
		this.copySource = copySource;
	}

	public Long getVolumeBytesReplicated() {
		return volBytesReplicated;
	}

	/**
	 * Overwrites the byte count rather than adding to it, so a caller keeping a total across
	 * snapshots must pass the running sum; for example, calls with 100 and then 50 leave 50
	 * stored.
	 */
	public void setTotalByteTransferred(Long totalByteTransferred) {
		this.volBytesReplicated = totalByteTransferred;
	}

	public String getFsType() {
		return fsType;
	}

	public void setFsType(String fsType) {
		this.fsType = fsType;
	}

	public JobSessionStorageClaimHandler getJobSessionStorageClaimHandler() {
		return jobSessionStorageClaimHandler;
	}

	public void setJobSessionStorageClaimHandler(JobSessionStorageClaimHandler jobSessionStorageClaimHandler) {
		this.jobSessionStorageClaimHandler = jobSessionStorageClaimHandler;
	}

}
