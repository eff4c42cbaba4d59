package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRCConsistGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMReplicationInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.serviceprovider.commons.type.EMCVNXReplicationInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;

import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recovery catalog as a protection or recovery job uses it: query, persist, update and delete of
 * catalog objects, handed on to the recovery catalog's provider for the job's session.
 */
public class ProtectionCatalogProviderContext {

	private final DTOCatalogProvider provider;
	private final JobsessionContext jobsessionContext;
	private final EnumMessageSource messageSource;

	private BlobDAO blobDAO;

	public ProtectionCatalogProviderContext(DTOCatalogProvider provider, JobsessionContext jobsessionContext,
			EnumMessageSource messageSource) {
		this.provider = provider;
		this.jobsessionContext = jobsessionContext;
		this.messageSource = messageSource;
	}

	public <T extends DTOBase> List<T> query(T dto, String filterData, String sorterData, int skipCount, int dataCount,
			String collectionCriteria) {
		return provider.query(dto, filterData, sorterData, skipCount, dataCount, collectionCriteria);
	}

	public Long getTotalRecords(DTOBase dto, String filterData, String collectionCriteria) {
		return provider.getTotalRecords(dto, filterData, collectionCriteria);
	}

	public void delete(DTOBase dto, String filterData, String collectionCriteria) {
		provider.delete(dto, filterData, collectionCriteria);
	}

	public void update(DTOBase dto, String filterData, Map<String, Object> newValues, String collectionCriteria) {
		provider.update(dto, filterData, newValues, collectionCriteria);
	}

	/** Stores the objects as found by this job's session. */
	public void persistProviderObjects(String nodeName, String nodeId, DTOProviderBase... objects) {
		persistProviderObjects(nodeName, nodeId, jobsessionContext.getSessionId(), objects);
	}

	/** Stores the objects in the session given, as the job's (the finders by job read "jobId"). */
	public void persistProviderObjects(String nodeName, String nodeId, Long sessionId, DTOProviderBase... objects) {
		for (DTOProviderBase object : objects == null ? new DTOProviderBase[0] : objects) {
			if (object != null && object.getJobId() == null) {
				object.setJobId(jobsessionContext.getJobId());
			}
		}
		provider.persistProviderObjects(nodeName, nodeId, sessionId, objects);
	}

	public void persistProviderErrorObjects(String nodeName, String nodeId, DTOProviderBase... objects) {
		provider.persistProviderErrorObjects(nodeName, nodeId, objects);
	}

	/** Sets the hosts the object (a storage volume) is mapped to, on every version with its primary key. */
	public void updateMappedHostPks(DTOProviderBase dto, List<String> mappedHostPks) {
		updateByPrimaryKey(dto, "mappedHostPks", mappedHostPks);
	}

	/** Marks the object (a cloned storage volume) as kept or not, on every version with its primary key. */
	public void updateIsPermanent(DTOProviderBase dto, boolean isPermanent) {
		updateByPrimaryKey(dto, "isPermanent", isPermanent);
	}

	private void updateByPrimaryKey(DTOProviderBase dto, String field, Object value) {
		Map<String, Object> newValues = new java.util.HashMap<String, Object>();
		newValues.put(field, value);
		update(dto, ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", dto.getPrimaryKey())), newValues,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/** The number of objects of the DTO's kind the filter matches. */
	public Long getTotalRecords(DTOBase dto, String filterData) {
		return getTotalRecords(dto, filterData, null);
	}

	// ---------------------------------------------------------------- finders of the protection jobs

	private static final String SESSION_DESC = "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]";

	private <T extends DTOBase> T first(T dto, List<ApiFilterUtils.FilterSpec> filterSpecs) {
		return first(dto, filterSpecs, FilterCriteria.CollectionCriteria.VERSIONONLY);
	}

	private <T extends DTOBase> T first(T dto, List<ApiFilterUtils.FilterSpec> filterSpecs, FilterCriteria.CollectionCriteria criteria) {
		List<T> found = query(dto, ApiFilterUtils.getFilterString(filterSpecs), SESSION_DESC, 0, 1, criteria.name());
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The newest version of the object with this primary key the job cataloged, null when there is none: the
	 * current one among them (the catalog keeps only the older ones as versions).
	 */
	public <T extends DTOBase> T getLastRecoveryObjectForPolicy(T dto, String pk, String jobId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		return first(dto, filterSpecs, FilterCriteria.CollectionCriteria.BASEANDVERSION);
	}

	/**
	 * The newest object with the primary key: among its versions only, or (baseIncluded) also the
	 * one held as the base.
	 */
	public <T extends DTOBase> T getLatestInstanceUsingPk(T dto, String pk, boolean baseIncluded) {
		List<T> found = query(dto, ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", pk)), SESSION_DESC,
				0, 1, (baseIncluded ? FilterCriteria.CollectionCriteria.BASEANDVERSION : FilterCriteria.CollectionCriteria.VERSIONONLY).name());
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The newest protection task record of the job's sub-policy, narrowed to a source node and a
	 * sub-policy type when they are given.
	 */
	public ProtectionTaskInfo getLatestProtectionTaskInstance(String jobId, String subPolicyName, String providerNodeId,
			String subPolicyType) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "subPolicyName", "=", subPolicyName);
		if (providerNodeId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", providerNodeId);
		}
		if (subPolicyType != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "subPolicyType", "=", subPolicyType);
		}
		return first(new ProtectionTaskInfo(), filterSpecs);
	}

	/** Removes the protection task records of the job's sub-policy. */
	public void deleteProtectionTaskInstance(String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "subPolicyName", "=", subPolicyName);
		delete(new ProtectionTaskInfo(), ApiFilterUtils.getFilterString(filterSpecs), null);
	}

	/**
	 * The consistency groups the job's sub-policy made on the storage server, newest first; a
	 * group made for a pool is named "<snapshot name>_<pool>".
	 */
	private List<StorageCatalogConsistencyGroup> consistencyGroups(String storageServerId, String jobId,
			String subPolicyName, String poolName, boolean incremental) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=", storageServerId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		ApiFilterUtils.addFilterSpec(filterSpecs, "isIncremental", "=", incremental);
		List<StorageCatalogConsistencyGroup> result = new ArrayList<StorageCatalogConsistencyGroup>();
		for (StorageCatalogConsistencyGroup cg : query(new StorageCatalogConsistencyGroup(),
				ApiFilterUtils.getFilterString(filterSpecs), SESSION_DESC, 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name())) {
			if (poolName == null || poolName.isEmpty() || (cg.getName() != null && cg.getName().endsWith("_" + poolName))) {
				result.add(cg);
			}
		}
		return result;
	}

	/** The newest consistency group the job's sub-policy made on the storage server (for the pool, when given). */
	public StorageCatalogConsistencyGroup getLatestStorageConsistencyGroupInfo(String storageServerId, String jobId,
			String subPolicyName, String poolName, boolean incremental) {
		List<StorageCatalogConsistencyGroup> cgs = consistencyGroups(storageServerId, jobId, subPolicyName, poolName, incremental);
		return cgs.isEmpty() ? null : cgs.get(0);
	}

	/** The consistency groups of the sub-policy (for the pool, when given), newest first. */
	public List<StorageCatalogConsistencyGroup> getLatestStorageIncConsistencyGroupInfo(String storageServerId,
			String jobId, String subPolicyName, String poolName, boolean incremental) {
		return consistencyGroups(storageServerId, jobId, subPolicyName, poolName, incremental);
	}

	private List<StorageCatalogSnapshot> snapshots(List<ApiFilterUtils.FilterSpec> filterSpecs) {
		return query(new StorageCatalogSnapshot(), ApiFilterUtils.getFilterString(filterSpecs),
				"[{\"property\":\"sessionId\",\"direction\":\"ASC\"}]", 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	private static List<ApiFilterUtils.FilterSpec> snapshotFilter(String volumeId, String storageId, String jobId,
			String policyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", volumeId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
		if (policyName != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
		}
		return filterSpecs;
	}

	/**
	 * The snapshots of the volume the job's sub-policies of the given types made after the session
	 * last copied (0: all), oldest first.
	 */
	public List<StorageCatalogSnapshot> getLastSnapshotsForCopy(String volumeId, String storageId, String jobId,
			String policyName, List<String> subPolicyTypes, long lastSessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = snapshotFilter(volumeId, storageId, jobId, policyName);
		if (subPolicyTypes != null && !subPolicyTypes.isEmpty()) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN", subPolicyTypes);
		}
		if (lastSessionId > 0) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", ">", lastSessionId);
		}
		return snapshots(filterSpecs);
	}

	/** The snapshots of the volume a session of the job made for the sub-policy type (source; BACKUP: VMCOPY or BACKUP). */
	public List<StorageCatalogSnapshot> getAllSnapshotsForSessionId(String volumeId, String storageId, String jobId,
			String policyName, String subPolicyType, Long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = snapshotFilter(volumeId, storageId, jobId, policyName);
		if (subPolicyType != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN",
					"BACKUP".equalsIgnoreCase(subPolicyType) ? List.of("VMCOPY", "BACKUP") : List.of(subPolicyType));
		}
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		return snapshots(filterSpecs);
	}

	/** The snapshots cataloged for the volume (by its id on the storage), oldest first. */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshots(String storageId, String volumeId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageId", "=", storageId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", volumeId);
		return snapshots(filterSpecs);
	}

	/**
	 * The cataloged IBM SVC flash copies of the job, of the sub-policy, array (host) and source volume
	 * where each is given.
	 */
	public List<IBMSVCFlashCopy> getFlashCopies(String sourceVolumeName, String nodeName, String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		if (subPolicyName != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		}
		if (nodeName != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", nodeName);
		}
		if (sourceVolumeName != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceVolumeName", "=", sourceVolumeName);
		}
		List<IBMSVCFlashCopy> found = query(new IBMSVCFlashCopy(), ApiFilterUtils.getFilterString(filterSpecs), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<IBMSVCFlashCopy>() : found;
	}

	/**
	 * The newest EMC VNX replication record the job made for the source volume (by its primary key), narrowed to
	 * a policy and a destination array when they are given.
	 */
	public EMCVNXReplicationInfo getLatestEMCVNXReplicationInstance(String jobId, String policyName,
			String destinationNodeProviderId, String sourceVolumeUUID) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		if (policyName != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
		}
		if (destinationNodeProviderId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.destinationNodeProviderId", "=", destinationNodeProviderId);
		}
		ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.sourceVolumeUUID", "=", sourceVolumeUUID);
		return first(new EMCVNXReplicationInfo(), filterSpecs);
	}

	/** The cataloged IBM SVC flash copies of the named source volume on the named array (host). */
	public List<IBMSVCFlashCopy> getFlashCopies(String sourceVolumeName, String nodeName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sourceVolumeName", "=", sourceVolumeName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", nodeName);
		List<IBMSVCFlashCopy> found = query(new IBMSVCFlashCopy(), ApiFilterUtils.getFilterString(filterSpecs), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<IBMSVCFlashCopy>() : found;
	}

	/** The IBM SVC source volumes the job's sub-policy cataloged (of one array where nodeId is given). */
	public List<IBMSVCVolume> getIBMSVCVolumes(String nodeId, String jobId, String subPolicyName) {
		return ibmSvcVolumes(nodeId, jobId, "protectionInfo.subPolicyName", subPolicyName);
	}

	/** The Global Mirror target volumes the job's sub-policy provisioned and cataloged. */
	public List<IBMSVCVolume> getIBMSVCReplicatedVolumes(String nodeId, String jobId, String subPolicyName) {
		return ibmSvcVolumes(nodeId, jobId, "autoProvisionedsubPolicyName", subPolicyName);
	}

	private List<IBMSVCVolume> ibmSvcVolumes(String nodeId, String jobId, String subPolicyField, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, subPolicyField, "=", subPolicyName);
		if (nodeId != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", nodeId);
		}
		List<IBMSVCVolume> found = query(new IBMSVCVolume(), ApiFilterUtils.getFilterString(filterSpecs), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<IBMSVCVolume>() : found;
	}

	/** The newest Global Mirror record of the job's policy for the source volume (of a source array where given). */
	public IBMReplicationInfo getLatestIBMReplicationInstance(String jobId, String policyName, String sourceNodeId,
			String sourceVolumePk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.sourceVolumeUUID", "=", sourceVolumePk);
		if (sourceNodeId != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.sourceNodeProviderId", "=", sourceNodeId);
		}
		return first(new IBMReplicationInfo(), filterSpecs);
	}

	/**
	 * The snapshots of the job's sub-policy (of one array where nodeId, its id, is given; of the volume where
	 * volumeName is given), oldest first.
	 */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshots(String volumeName, String nodeId, String jobId,
			String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		if (volumeName != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeName", "=", volumeName);
		}
		if (nodeId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "providerNodeId", "=", nodeId);
		}
		return snapshots(filterSpecs);
	}

	/**
	 * The cataloged FlashCopy 2.0 snapshots of a volume (by its primary key or its id on the array) on an array
	 * (by its name or id).
	 */
	public List<IBMSVC2VolumeSnapshot> getVolumeSnapshots(String volumeKey, String node) {
		List<IBMSVC2VolumeSnapshot> result = new ArrayList<IBMSVC2VolumeSnapshot>();
		for (IBMSVC2VolumeSnapshot snapshot : query(new IBMSVC2VolumeSnapshot(), null, null, 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.BASEONLY.name())) {
			if ((volumeKey.equals(snapshot.getParentPrimaryKey()) || volumeKey.equals(snapshot.getVolumeId()))
					&& (node.equals(snapshot.getHost()) || node.equals(snapshot.getProviderNodeId()))) {
				result.add(snapshot);
			}
		}
		return result;
	}

	/** The cataloged FlashCopy 2.0 snapshots of the job's sub-policy on the named array (host), of the named volume where given. */
	public List<IBMSVC2VolumeSnapshot> getVolumeSnapshots(String volumeName, String nodeName, String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", nodeName);
		if (volumeName != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "volumeName", "=", volumeName);
		}
		List<IBMSVC2VolumeSnapshot> found = query(new IBMSVC2VolumeSnapshot(), ApiFilterUtils.getFilterString(filterSpecs),
				null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<IBMSVC2VolumeSnapshot>() : found;
	}

	/** The emulated consistency groups the job cataloged. */
	public List<IBMSVC2EmulatedConsistGroup> getIBMSVC2EmulatedConsistencyGroupInfo(String jobId) {
		List<IBMSVC2EmulatedConsistGroup> found = query(new IBMSVC2EmulatedConsistGroup(),
				ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("jobId", "=", jobId)), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<IBMSVC2EmulatedConsistGroup>() : found;
	}

	/** Removes the emulated consistency groups (by primary key) from the catalog. */
	public void deleteIBMSVC2EmulatedConsistencyGrp(List<IBMSVC2EmulatedConsistGroup> groups) {
		for (IBMSVC2EmulatedConsistGroup group : groups) {
			deleteDTO(new IBMSVC2EmulatedConsistGroup(),
					ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", group.getPrimaryKey())));
		}
	}

	/**
	 * The newest Global Mirror record of the job for the source volume whose destination is the array (when the
	 * record was made from the destination's side).
	 */
	public IBMReplicationInfo getLatestReplicationInfoFromDestination(String jobId, String destinationNodeId,
			String sourceVolumePk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.destinationNodeProviderId", "=", destinationNodeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.sourceVolumeUUID", "=", sourceVolumePk);
		return first(new IBMReplicationInfo(), filterSpecs);
	}

	/** The newest Global Mirror record of the job for the source volume of the source array. */
	public IBMReplicationInfo getLatestReplicationInfo(String jobId, String sourceNodeId, String sourceVolumePk) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.sourceNodeProviderId", "=", sourceNodeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.sourceVolumeUUID", "=", sourceVolumePk);
		return first(new IBMReplicationInfo(), filterSpecs);
	}

	/**
	 * The newest Global Mirror consistency group the job's sub-policy cataloged for one replication task
	 * from the source array (master cluster) to the destination array (aux cluster).
	 */
	public IBMSVCRCConsistGroup getLatestIBMGMCGInstance(String jobId, String subPolicyName, String sourceUniqueId,
			String destinationUniqueId, String replicationTaskId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "masterClusterId", "=", sourceUniqueId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "auxClusterId", "=", destinationUniqueId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationTaskId", "=", replicationTaskId);
		return first(new IBMSVCRCConsistGroup(), filterSpecs);
	}

	// ---------------------------------------------------------------- finders of the VM protection job

	/** Removes the objects of the DTO's kind the filter matches, current and older versions. */
	public void deleteDTO(DTOBase dto, String filterData) {
		delete(dto, filterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/** Removes the error records of the object (of the error type) the session wrote. */
	public void deleteRecoveryPointError(String errObjType, String pk, Long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "errObjType", "=", errObjType);
		ApiFilterUtils.addFilterSpec(filterSpecs, "pk", "=", pk);
		delete(new com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError(),
				ApiFilterUtils.getFilterString(filterSpecs), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/** Removes the error records the job's earlier sessions (before this one) wrote. */
	public void deletePrevRecoveryPointErrors(long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "<", sessionId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobsessionContext.getJobId());
		delete(new com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError(),
				ApiFilterUtils.getFilterString(filterSpecs), FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * The newest copy of the object the job protected without failure (at the recovery point, when
	 * one is given); null when there is none.
	 */
	public <T extends DTOBase> T getHypervisorObjectForLastSuccessfulPolicy(T dto, String pk, String recoveryPoint,
			String jobId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "isFailed", "<>", true);
		if (recoveryPoint != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "recoveryPoint", "=", recoveryPoint);
		}
		return first(dto, filterSpecs);
	}

	/** The newest copy of the vSphere object the job protected without failure. */
	public <T extends DTOBase> T getVsphereObjectForLastSuccessfulPolicy(T dto, String pk, String jobId) {
		return getHypervisorObjectForLastSuccessfulPolicy(dto, pk, null, jobId);
	}

	/** The virtual disks of the VM the job's session cataloged. */
	public <T extends DTOBase> List<T> getCatalogedHypervisorVirtualDiskInstancesForaSession(T dto, String vmPk,
			Long sessionId, String jobId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("parentPrimaryKey", "=", vmPk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		return query(dto, ApiFilterUtils.getFilterString(filterSpecs), null, 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());
	}

	/** The cloud snapshots cataloged for the cloud volume on the host. */
	public List<com.seldevel.ecx.cloud.types.CloudSnapshot> getCloudSnapshots(String volumeId, String host) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeId", "=", volumeId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", host);
		List<com.seldevel.ecx.cloud.types.CloudSnapshot> found = query(new com.seldevel.ecx.cloud.types.CloudSnapshot(null),
				ApiFilterUtils.getFilterString(filterSpecs), null, 0, Integer.MAX_VALUE,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		return found == null ? new ArrayList<com.seldevel.ecx.cloud.types.CloudSnapshot>() : found;
	}

	/**
	 * The snapshots (copies) of the volume on the storage server the job cataloged, of the
	 * sub-policy when one is given, oldest first.
	 */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshotCopies(String volumeId, String storageServerId,
			String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeId", "=", volumeId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=", storageServerId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		if (subPolicyName != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		}
		return snapshots(filterSpecs);
	}

	/** The copies of the volume (by its id) on the storage server the job's sub-policy cataloged, oldest first. */
	public List<StorageCatalogSnapshot> getStorageCatalogSnapshotCopiesById(String volumeId, String storageServerId,
			String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeId", "=", volumeId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=", storageServerId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		return snapshots(filterSpecs);
	}

	/** The volumes the job cataloged (on the storage, of the sub-policy, where given), newest session first. */
	public List<StorageCatalogVolume> getStorageCatalogVolumes(String storageId, String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		if (storageId != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
		}
		if (subPolicyName != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		}
		return query(new StorageCatalogVolume(), ApiFilterUtils.getFilterString(filterSpecs), SESSION_DESC, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
	}

	/** The volumes earlier sessions of the job cataloged, newest first. */
	public List<StorageCatalogVolume> getStorageVolumesFromPreviousRun(String jobId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "<", jobsessionContext.getSessionId());
		return query(new StorageCatalogVolume(), ApiFilterUtils.getFilterString(filterSpecs), SESSION_DESC, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
	}

	public BlobDAO getBlobDAO() {
		return blobDAO;
	}

	public void setBlobDAO(BlobDAO blobDAO) {
		this.blobDAO = blobDAO;
	}

	/** Whether an instant-access volume (a clone a recovery mounted) presents the storage disk. */
	public boolean isIAMounted(String storageDiskId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageDiskIds", "=", storageDiskId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "instantAccessVol", "=", true);
		Long count = getTotalRecords(new com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume(),
				ApiFilterUtils.getFilterString(filterSpecs), FilterCriteria.CollectionCriteria.BASEONLY.name());
		return count != null && count > 0;
	}

	/**
	 * The snapshots of a deleted policy are kept by age from now on: their retention is changed
	 * to a number of days.
	 */
	public void updateStorageSnasphotsToAge(String policyName) {
		Map<String, Object> newValues = new java.util.HashMap<String, Object>();
		newValues.put("protectionInfo.retentionInfo.type", "NUMBER_OF_DAYS");
		update(new StorageCatalogSnapshot(),
				ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("protectionInfo.policyName", "=", policyName)),
				newValues, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
}
