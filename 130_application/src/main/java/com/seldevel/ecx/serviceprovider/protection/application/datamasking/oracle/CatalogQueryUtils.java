/*
 * Static lookups against the protection catalog. Each method builds filter specs with
 * ApiFilterUtils, turns them into a filter string and calls catalogProviderContext.query with
 * offset 0 and a limit of 1 or 4096. Single-object lookups return the first row or null, and list
 * lookups return the query result as it comes. Four public methods wrap a private query and repeat
 * it with "REPLICATION" when a "MIRROR" query finds nothing. Many queries keep only rows whose
 * protectionInfo.masked is false.
 */
package com.seldevel.ecx.serviceprovider.protection.application.datamasking.oracle;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields and only static methods, so calls share no state and may be made in any order.
 */
public class CatalogQueryUtils {
	
	/**
	 * Finds the newest unmasked catalog instance for the job and copy type and returns its session
	 * id, or null when none matches; copyType is added to the filter here without the null check
	 * the other lookups use.
	 */
	public static Long getLatestSessionId(String jobId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);

		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", copyType);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// The sort is a list holding one map, rendered with List.toString; that rendering adds no
		// quotes, so the property and direction values carry their own double quotes.
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"protectionInfo.protectionTime\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		// Offset 0 and limit 1 under a descending protectionTime sort return only the most recent
		// record.
		List<InstanceInfo> dbs = catalogProviderContext.query(new InstanceInfo(), filterString,	sortList.toString(), 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		// A null or empty result gives null, so callers that build further filters from this
		// session id must allow for it.
		if (dbs != null && dbs.size()>0){
			return dbs.get(0).getSessionId();
		}
		return null;
	}
	
	/**
	 * Looks up one database by pk within a job, keeping only unmasked copies that have a recovery
	 * point, and returns the newest by protection time or null.
	 */
	private static InstanceInfo.DatabaseInfo getProtectedDatabaseNative(String databaseId, String jobId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", databaseId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		// EXISTS with an empty value tests only that the field is present, so copies without a
		// recovery point are left out.
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.recoveryPoint", "EXISTS", "");
		// With a null copyType no subPolicyType condition is added, so copies of any type match.
		if (copyType != null){
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", copyType);
		}
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"protectionInfo.protectionTime\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		List<InstanceInfo.DatabaseInfo> dbs = catalogProviderContext.query(new InstanceInfo.DatabaseInfo(), filterString,	sortList.toString(), 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}

	/**
	 * A "MIRROR" request that finds no database is retried as "REPLICATION". Any other copyType,
	 * null included, gets one query. For example, "MIRROR" with no hit makes two queries and
	 * returns the REPLICATION result, which may also be null.
	 */
	public static InstanceInfo.DatabaseInfo getProtectedDatabase(String databaseId, String jobId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		if (copyType != null && copyType.equals("MIRROR")){
			InstanceInfo.DatabaseInfo db = getProtectedDatabaseNative(databaseId, jobId, catalogProviderContext, copyType);
			if (db == null){
				return getProtectedDatabaseNative(databaseId, jobId, catalogProviderContext, "REPLICATION");
			}else{
				return db;
			}
		}else{
			return getProtectedDatabaseNative(databaseId, jobId, catalogProviderContext, copyType);
		}
	}
	
	/**
	 * Lists the unmasked databases with a recovery point for one job session, optionally limited
	 * to one instance through parentPk.
	 */
	private static List<InstanceInfo.DatabaseInfo> getProtectedDatabasesNative(String instanceId, Long sessionId, String jobId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		// When no session is given, the newest session for this job and copy type is used. The
		// reassignment changes only the local parameter, and a null result from that lookup is
		// still passed into the sessionId filter.
		if (sessionId == null){
			sessionId = getLatestSessionId(jobId, catalogProviderContext, copyType);
		}
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.recoveryPoint", "EXISTS", "");
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		if (copyType != null){
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", copyType);
		}
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		// A null instanceId drops the parentPk condition, so databases from every instance in the
		// session are returned.
		if (instanceId != null){
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "parentPk", "=", instanceId);
		}
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// There is no sort and at most 4096 rows are fetched; any further matches are not
		// returned.
		List<InstanceInfo.DatabaseInfo> dbs = catalogProviderContext.query(new InstanceInfo.DatabaseInfo(), filterString, null, 0 ,4096, CollectionCriteria.BASEANDVERSION.name());
		return dbs;
	}
	
	/**
	 * The retry runs only when the MIRROR query returns an empty list. If sessionId was null, each
	 * query finds its own latest session, so the REPLICATION retry uses the newest REPLICATION
	 * session and not the MIRROR one.
	 */
	public static List<InstanceInfo.DatabaseInfo> getProtectedDatabases(String instanceId, Long sessionId, String jobId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		if (copyType != null && copyType.equals("MIRROR")){
			List<InstanceInfo.DatabaseInfo> dbs = getProtectedDatabasesNative(instanceId, sessionId, jobId, catalogProviderContext, copyType);
			if (dbs.size() == 0){
				return getProtectedDatabasesNative(instanceId, sessionId, jobId, catalogProviderContext, "REPLICATION");
			}else{
				return dbs;
			}
		}else{
			return getProtectedDatabasesNative(instanceId, sessionId, jobId, catalogProviderContext, copyType);
		}
	}
	
	/**
	 * Looks up one instance by pk within a job among unmasked copies and returns the newest by
	 * protection time. Unlike the database lookup, it does not require a recovery point.
	 */
	private static InstanceInfo getProtectedInstanceInfoNative(String jobId, String instanceId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", instanceId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		if (copyType != null){
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", copyType);
		}
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"protectionInfo.protectionTime\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		List<InstanceInfo> dbs = catalogProviderContext.query(new InstanceInfo(), filterString, sortList.toString(), 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * Takes jobId before instanceId, the reverse of the database lookups. It falls back from
	 * "MIRROR" to "REPLICATION" when the first query returns null.
	 */
	public static InstanceInfo getProtectedInstanceInfo(String jobId, String instanceId, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		if (copyType != null && copyType.equals("MIRROR")){
			InstanceInfo instance = getProtectedInstanceInfoNative(jobId, instanceId, catalogProviderContext, copyType);
			if (instance == null){
				return getProtectedInstanceInfoNative(jobId, instanceId, catalogProviderContext, "REPLICATION");
			}else{
				return instance;
			}
		}else{
			return getProtectedInstanceInfoNative(jobId, instanceId, catalogProviderContext, copyType);
		}
	}
	
	/**
	 * Matches exactly on pk and session, with no masked or copy-type condition and no sort. The
	 * first row returned is used, or null if nothing matches.
	 */
	public static DisksInfo getDiskInfo(String pk, Long sessionId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<DisksInfo> dbs = catalogProviderContext.query(new DisksInfo(), filterString, null, 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * Finds the catalogued storage server for a provider node in one session and returns the first
	 * row or null.
	 */
	public static StorageCatalogServer getStorageServerInfo(String providerNodeId, Long sessionId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("providerNodeId", "=", providerNodeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogServer> dbs = catalogProviderContext.query(new StorageCatalogServer(), filterString, null, 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * The dto argument only selects which catalog type is queried. Matching is by pk, with
	 * sessionId and copyType each added only when non-null, and there is no masked condition.
	 */
	private static DTOBase getCatalogedObjectNative(DTOBase dto, Long sessionId, String pk, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
		if (sessionId != null){
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		}
		if (copyType != null){
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", copyType);
		}
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<DTOBase> dbs = catalogProviderContext.query(dto, filterString, null, 0 , 1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * Uses the same MIRROR-then-REPLICATION fallback as the other wrappers, and the same dto
	 * decides the catalog type for both queries.
	 */
	public static DTOBase getCatalogedObject(DTOBase dto, Long sessionId, String pk, ProtectionCatalogProviderContext catalogProviderContext, String copyType){
		if (copyType != null && copyType.equals("MIRROR")){
			DTOBase obj = getCatalogedObjectNative(dto, sessionId, pk, catalogProviderContext, copyType);
			if (obj == null){
				return getCatalogedObjectNative(dto, sessionId, pk, catalogProviderContext, "REPLICATION");
			}else{
				return obj;
			}
		}else{
			return getCatalogedObjectNative(dto, sessionId, pk, catalogProviderContext, copyType);
		}
	}

	/**
	 * Returns up to 4096 unmasked snapshots that share one replication snapshot id. Nothing marks
	 * which of them is the primary, so getCatalogedPrimarySnapshot narrows the same filter.
	 */
	public static List<StorageCatalogSnapshot> getCatalogedReplicatedSnapshots(String replicationSnapshotId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("snapshotReplicationId", "=", replicationSnapshotId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogSnapshot> dbs = catalogProviderContext.query(new StorageCatalogSnapshot(), filterString, null, 0, 4096, CollectionCriteria.BASEANDVERSION.name());
		return dbs;
	}
	
	public static StorageCatalogSnapshot getCatalogedPrimarySnapshot(String replicationSnapshotId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("snapshotReplicationId", "=", replicationSnapshotId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		// This adds primary = true to the filter used by getCatalogedReplicatedSnapshots, so only
		// the primary copy of the replicated set is returned.
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.primary", "=", true);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogSnapshot> dbs = catalogProviderContext.query(new StorageCatalogSnapshot(), filterString, null, 0, 1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * Matches a snapshot by its storage volume id, without masked, job or session conditions, and
	 * returns the first row or null.
	 */
	public static StorageCatalogSnapshot getSnapshotUsingVolumeId(String volumeId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeId", "=", volumeId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogSnapshot> dbs = catalogProviderContext.query(new StorageCatalogSnapshot(), filterString, null, 0, 1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * This overload finds replicas through the primary volume key recorded in protectionInfo,
	 * limited to one job and to unmasked rows.
	 */
	public static List<StorageCatalogSnapshot> getCatalogedReplicatedSnapshots(String primarySnapid, String jobId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("protectionInfo.primaryVolumeInfo.primaryKey", "=", primarySnapid);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogSnapshot> dbs = catalogProviderContext.query(new StorageCatalogSnapshot(), filterString, null, 0, 4096, CollectionCriteria.BASEANDVERSION.name());
		return dbs;
	}
	
	/**
	 * Matches snapshots whose storageVolumeId equals the given id within one job. It returns the
	 * list from the query, which can hold up to 4096 rows.
	 */
	public static List<StorageCatalogSnapshot> getCatalogedPrimarySnapshots(String primarySnapid, String jobId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeId", "=", primarySnapid);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.masked", "=", false);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogSnapshot> dbs = catalogProviderContext.query(new StorageCatalogSnapshot(), filterString, null, 0, 4096, CollectionCriteria.BASEANDVERSION.name());
		return dbs;
	}
	
	/**
	 * Finds the consistency group for a storage system in one session and returns the first row or
	 * null.
	 */
	public static StorageCatalogConsistencyGroup getStorageCatalogConsistencyGroup(Long sessionId, String storageId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogConsistencyGroup> dbs = catalogProviderContext.query(new StorageCatalogConsistencyGroup(), filterString, null, 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * Finds the snapshot of one consistency group in one session and returns the first row or
	 * null.
	 */
	public static StorageCatalogConsistencyGroupSnapshot getStorageCatalogConsistencyGroupSnapshot(Long sessionId, String storageConsistencyGroupId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageConsistencyGroupId", "=", storageConsistencyGroupId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogConsistencyGroupSnapshot> dbs = catalogProviderContext.query(new StorageCatalogConsistencyGroupSnapshot(), filterString, null, 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0)
			return dbs.get(0); 
		else
			return null;
	}
	
	/**
	 * Cloned volumes are read with BASEONLY, while every other lookup here reads current objects and versions.
	 */
	public static List<StorageCatalogVolume> getClonedMaskedVolumes(String sourceSnapshotId, ProtectionCatalogProviderContext catalogProviderContext){
		// Returns up to 4096 clone volumes whose cloneSourceId is the given snapshot id, with no
		// job or session condition.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("isClone", "=", true);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "cloneSourceId", "=", sourceSnapshotId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> dbs = catalogProviderContext.query(new StorageCatalogVolume(), filterString, null, 0 ,4096, CollectionCriteria.BASEONLY.name());
		return dbs;
	}	
	
	/**
	 * Returns clone volumes from any source, up to 4096, with no further condition.
	 */
	public static List<StorageCatalogVolume> getClonedMaskedVolumes(ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("isClone", "=", true);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> dbs = catalogProviderContext.query(new StorageCatalogVolume(), filterString, null, 0 ,4096, CollectionCriteria.BASEONLY.name());
		return dbs;
	}
	
	/**
	 * Finds the system info stored for a provider node in one session and returns the first row or
	 * null.
	 */
	public static IBMSVCSystemInfo getNodeInfo(String providerNodeId, Long sessionId, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("providerNodeId", "=", providerNodeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<IBMSVCSystemInfo> dbs = catalogProviderContext.query(new IBMSVCSystemInfo(), filterString, null, 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0){
			return dbs.get(0); 
		}
		else{
			return null;
		}
	}
	
	/**
	 * Follows a snapshot to its parent volume by the snapshot's parent primary key, within the
	 * snapshot's own job. The snapshot is dereferenced, so it must not be null.
	 */
	public static StorageCatalogVolume getParentVolumeForStorageSnapshot(StorageCatalogSnapshot fc, ProtectionCatalogProviderContext catalogProviderContext){
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", fc.getParentPrimaryKey());
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", fc.getJobId());
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> dbs = catalogProviderContext.query(new StorageCatalogVolume(), filterString, null, 0 ,1, CollectionCriteria.BASEANDVERSION.name());
		if (dbs != null && dbs.size()>0){
			return dbs.get(0);
		}
		else{
			return null;
		}
	}

}
