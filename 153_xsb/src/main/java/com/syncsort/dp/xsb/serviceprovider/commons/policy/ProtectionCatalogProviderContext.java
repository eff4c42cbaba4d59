package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recovery catalog as a protection or recovery job uses it: query, persist, update and delete of
 * catalog objects, handed on to the recovery catalog's provider for the job's session.
 */
public class ProtectionCatalogProviderContext {

	private final RecoveryVmwareCatalogProvider provider;
	private final JobsessionContext jobsessionContext;
	private final EnumMessageSource messageSource;

	public ProtectionCatalogProviderContext(RecoveryVmwareCatalogProvider provider, JobsessionContext jobsessionContext,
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
		provider.persistProviderObjects(nodeName, nodeId, jobsessionContext.getSessionId(), objects);
	}

	public void persistProviderObjects(String nodeName, String nodeId, Long sessionId, DTOProviderBase... objects) {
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
		List<T> found = query(dto, ApiFilterUtils.getFilterString(filterSpecs), SESSION_DESC, 0, 1,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	/** The newest version of the object with this primary key the job cataloged, null when there is none. */
	public <T extends DTOBase> T getLastRecoveryObjectForPolicy(T dto, String pk, String jobId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		return first(dto, filterSpecs);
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
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());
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

	/** The snapshots of the volume a session of the job made for the sub-policy type (source). */
	public List<StorageCatalogSnapshot> getAllSnapshotsForSessionId(String volumeId, String storageId, String jobId,
			String policyName, String subPolicyType, Long sessionId) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = snapshotFilter(volumeId, storageId, jobId, policyName);
		if (subPolicyType != null) {
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", subPolicyType);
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
	 * The cataloged IBM SVC flash copies of the job's sub-policy on the named array (host), of the named
	 * source volume where one is given.
	 */
	public List<IBMSVCFlashCopy> getFlashCopies(String sourceVolumeName, String nodeName, String jobId, String subPolicyName) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", nodeName);
		if (sourceVolumeName != null) {
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceVolumeName", "=", sourceVolumeName);
		}
		List<IBMSVCFlashCopy> found = query(new IBMSVCFlashCopy(), ApiFilterUtils.getFilterString(filterSpecs), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.BASEONLY.name());
		return found == null ? new ArrayList<IBMSVCFlashCopy>() : found;
	}
}
