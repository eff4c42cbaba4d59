/*
 * Runs one replication or offload task for a protection job and writes the outcome into the task
 * context as TASK_COMPLETION_STATUS. It finds the job's newest backup volume in the recovery
 * catalog and looks up the live storage server and volume. It then builds a
 * StorageReplicationJobInfo with one entry per volume and passes it to a StorageCopyHandler, which
 * does the copy. performReplication must be called first: it stores the task context and policy
 * and sets up the copy handler and catalog provider that every other method reads. Plain
 * replication picks a target server by site, replica partnership, encryption and free space, while
 * offload adds or updates a cloud partner on the volume's own server. The volume map and
 * processed-volume set are filled during a run, and the bean is prototype scoped, so Spring hands
 * each requester a fresh instance with empty state.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.replication;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.catalog.protection.DestinationHandler;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandler;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandlerFactory;
import com.syncsort.dp.xsb.association.ResourceRelationship;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CloudProvider;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CopySpec;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IdentityKey;
import com.syncsort.dp.xsb.serviceprovider.protection.common.OffloadProviderInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new instance for each lookup or injection, so the per-run
 * fields below are not shared between tasks.
 */
@Component
@Scope("prototype")
public class ReplicationHandler {

	private final static Logger logger = LoggerFactory.getLogger(ReplicationHandler.class);
	/**
	 * Compared with the copy type in validateReplicationData: when they match and the source and
	 * target servers have the same name, the replication record is accepted without a partner
	 * check.
	 */
	private final static String STORAGE_CLOUD = "cloud";

	/**
	 * Set only by performReplication and passed on to the copy handler; any method reached before
	 * that call would see null here.
	 */
	private EndeavourPolicyDTO policyDTO;
	private TaskContext taskContext;
	@SuppressWarnings("unused")
	private TaskStatusUpdater statusUpdater;
	

	
	/**
	 * Groups catalog volumes under the live StorageServer that owns them.
	 * getStorageVolumesToReplicate fills it and both job builders iterate it. Two lookups of one
	 * server share a set only if StorageServer's equals and hashCode treat them as equal.
	 */
	private Map<StorageServer, Set<StorageCatalogVolume>> storageVolumesToReplicate = new HashMap<StorageServer, Set<StorageCatalogVolume>>();
	/**
	 * Resolved by getCatalogProtectionProvider at the start of performReplication; every catalog
	 * query and persist call in this class goes through it.
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;


	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private ResourceRelationship resourceRelationship;
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	@Autowired
	private StorageCopyHandlerFactory storageCopyHandlerFactory;
	/**
	 * Obtained from the factory in performReplication and used to run the copy described by the
	 * StorageReplicationJobInfo built here.
	 */
	private StorageCopyHandler storageCopyHandler;
	
	@Autowired
	private CommonProtectionUtils commonProtectionUtil;

	/**
	 * Keys of the map returned by findStorageVolumeToReplicate: BACKUP_VOL holds the newest backup
	 * volume, and REPL_VOL holds its newest replica when the task copies from a replication
	 * target.
	 */
	private static final String BACKUP_VOL = "bkupvol";
	private static final String REPL_VOL = "replvol";
	
	//keeps track of volumes that have already been configured for replication
	private Set<String> replicationVolumeId = new HashSet<String>();
	@Autowired
	private EnumMessageSource messageSource;


	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * @param preferenceServiceFactory the preferenceServiceFactory to set
	 */
	public void setPreferenceServiceFactory(
			PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Builds a ReplicationSpec from a sub-policy's destination target (href, resourceType, id) and
	 * its destination options. The retention entry must be a map, or
	 * InvalidPolicyDefinitionException is thrown. Its values are optional: if neither an Integer
	 * numsnapshots nor a numeric age is present, retentionInfo stays null, and
	 * generateJobSpecification then reuses the source retention.
	 */
	private ReplicationSpec getReplicationSpec(ProtectionJobHelper policyHelper, String replicationSubPolicy) {

		ReplicationSpec replicationSpec = new ReplicationSpec();

		Map<String, Object> replicationSubPolicyTarget = policyHelper.getDestinationTarget(replicationSubPolicy);
		replicationSpec.setDestinationUrl((String) replicationSubPolicyTarget.get("href"));
		replicationSpec.setDestinationResourceType((String) replicationSubPolicyTarget.get("resourceType"));
		replicationSpec.setDestinationResourceId((String) replicationSubPolicyTarget.get("id"));

		Map<String, Object> destinationOptions = policyHelper.getDestinationOptions(replicationSubPolicy);
		replicationSpec.setDestinationOptions(destinationOptions);

		Object objRetentionOptions = destinationOptions.get("retention");
		// instanceof is false for null, so a missing retention entry raises the same exception as
		// a malformed one.
		if (!(objRetentionOptions instanceof Map<?,?>)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		RetentionInfo retentionInfo = null;
		@SuppressWarnings("unchecked")
		Map<String,Object> retentionOptions = (Map<String,Object>) objRetentionOptions;
		Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
		Object objAgeDays = retentionOptions.get("age");
		// numsnapshots takes priority over age when both are present. Age is accepted as Integer
		// or Double, and a Double is truncated by intValue, so 7.9 becomes 7 days.
		if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
			int numOfSnapshots = (Integer) objNumOfSnapshots;
			retentionInfo = new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
		} else if (objAgeDays != null && objAgeDays instanceof Integer) {
			int ageDays = (Integer)objAgeDays;
			retentionInfo = new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
		} else if (objAgeDays != null && objAgeDays instanceof Double) {
			Double ageDays = (Double)objAgeDays;
			int iAgeDays = ageDays.intValue();
			retentionInfo = new RetentionInfo(RetentionType.NUMBER_OF_DAYS, iAgeDays);
		}

		replicationSpec.setRetentionInfo(retentionInfo);

		return replicationSpec;
	}

	/**
	 * Immutable pair of a retention kind and a count. The count means snapshots kept or days kept,
	 * depending on the type.
	 */
	public static class RetentionInfo {

		private final RetentionType retentionType;
		private final int retentionCount;

		public RetentionInfo(RetentionType type, int count) {
			this.retentionType = type;
			this.retentionCount = count;
		}

		public RetentionType getRetentionType() {
			return retentionType;
		}
		public int getRetentionCount() {
			return retentionCount;
		}
	}

	/**
	 * toString returns the lowercase unit word, "instances" or "days", not the constant name.
	 */
	public enum RetentionType {
		NUMBER_OF_SNAPSHOTS("instances"), NUMBER_OF_DAYS("days");

		private final String type;
		private RetentionType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return this.type;
		}
	}

	/**
	 * Mutable holder filled by getReplicationSpec. findStorageServer uses destinationResourceId as
	 * the target site id, and destinationOptions may carry useEncryption.
	 */
	public static class ReplicationSpec {
		private String destinationUrl;
		private String destinationResourceType;
		private String destinationResourceId;
		private Map<String, Object> destinationOptions;
		private RetentionInfo retentionInfo;

		public String getDestinationUrl() {
			return destinationUrl;
		}
		public void setDestinationUrl(String destinationUrl) {
			this.destinationUrl = destinationUrl;
		}
		public String getDestinationResourceType() {
			return destinationResourceType;
		}
		public void setDestinationResourceType(String destinationResourceType) {
			this.destinationResourceType = destinationResourceType;
		}
		public String getDestinationResourceId() {
			return destinationResourceId;
		}
		public void setDestinationResourceId(String destinationResourceId) {
			this.destinationResourceId = destinationResourceId;
		}
		public Map<String, Object> getDestinationOptions() {
			return destinationOptions;
		}
		public void setDestinationOptions(Map<String, Object> destinationOptions) {
			this.destinationOptions = destinationOptions;
		}
		public RetentionInfo getRetentionInfo() {
			return retentionInfo;
		}
		public void setRetentionInfo(RetentionInfo retentionInfo) {
			this.retentionInfo = retentionInfo;
		}
	}
	
	/**
	 * Reads the job's newest catalog backup record (its pk is derived from the job id by
	 * DestinationHandler), then the catalog volume it points to. The result is empty when there is
	 * no backup record or it has no volume id. It holds BACKUP_VOL alone when not copying from a
	 * replication target or when no replica record exists, and adds REPL_VOL when a replica record
	 * is found.
	 */
	private Map<String, StorageCatalogVolume> findStorageVolumeToReplicate(boolean isReplicationTarget) {
		Map<String, StorageCatalogVolume> result = new HashMap<String, StorageCatalogVolume>();

		CatalogBackupInfo recoveryBackupInfo = protectionCatalogProvider.
				getLastRecoveryObjectForPolicy(new CatalogBackupInfo(), DestinationHandler.getCatalogBackupInfoPk(taskContext.getJobsessionContext().getJobId()), taskContext.getJobsessionContext().getJobId());

		// With no recovery point the caller gets a null volume, getStorageVolumesToReplicate
		// returns without adding to the map, and the empty map makes the task FAILED.
		if (recoveryBackupInfo == null) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "No_Recovery_Point_Skip_Replication" );
			return result;
		}

		StorageCatalogVolume volume = null;		
		// The volume id only gates the lookup; the catalog volume is actually fetched by the
		// volume pk.
		if (recoveryBackupInfo.getVolumeId() != null) {
			volume = protectionCatalogProvider.
					getLastRecoveryObjectForPolicy(new StorageCatalogVolume(), recoveryBackupInfo.getVolumePk(), taskContext.getJobsessionContext().getJobId());
		}

		if( volume != null) {
			result.put(BACKUP_VOL, volume);

			if (isReplicationTarget) {	
				// The replica record is matched on the backup volume's storage id, server id and
				// volume id, with the backup-capable storage types as the replication type filter.
				StorageCatalogReplication replica = getLastestStorageCatalogReplication(taskContext.getJobsessionContext().getJobId(), volume.getStorageId(), volume.getStorageServerId(), volume.getStorageVolumeId(), StorageType.supportsBackup());
				StorageCatalogVolume replvolume = null;
				if (replica != null) {
					// replvolume can still be null when no catalog volume matches the replica's
					// target. It is stored under REPL_VOL as null, which the offload path treats
					// like a missing volume.
					replvolume = getLastestStorageCatalogVolume(taskContext.getJobsessionContext().getJobId(), replica.getTargetStorageId(),replica.getTargetStorageServerId(), replica.getTargetObjectId());
					result.put(REPL_VOL, replvolume);
				}
				else {
					// On this path only BACKUP_VOL is set. The offload caller reads REPL_VOL, gets
					// null, and ends the task as FAILED.
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "UNABLE_GET_REPLICATION_INFORMATION_BACKUP_VOLUME_REPLICATION_RUN", volume.getStorageId(), volume.getName(), recoveryBackupInfo.getVolumeName());
				}
			}
		}
		return result;	
	}
	
	/**
	 * Matches catalog volumes on job, volume, server and storage ids, sorts by sessionId
	 * descending and asks for one row (offset 0, limit 1). The result is the entry with the
	 * highest sessionId, or null. The sort list is sent as its toString text, so the property and
	 * direction values carry embedded double quotes to appear quoted in that text.
	 */
	protected StorageCatalogVolume  getLastestStorageCatalogVolume(String jobId, String sourceStorageId,String sourceStorageServerId,String volumeId) {

		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageVolumeId", "=", volumeId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageServerId", "=", sourceStorageServerId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
				"storageId", "=", sourceStorageId);


		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// BASEONLY is passed as the collection criterion, as for replication records; catalog
		// partner lookups use VERSIONONLY instead.
		List<StorageCatalogVolume> dbs = protectionCatalogProvider.query(
				new StorageCatalogVolume(), filterString, sortList.toString(),
				0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);

		}

		return null;
	}
	
	/**
	 * get DTO recovery object for a specified job.
	 * 
	 * @param dto
	 *            the class of the DTO.
	 * @param primaryKey
	 *            the primary key of the DTO.
	 * 
	 * @param jobId
	 *            the job ID.
	 * @return the DTO with the specified job ID.
	 */
	public DTOProviderBase getLastRecoveryObjectForPolicy(DTOProviderBase dto,
			String primaryKey, String jobId) {

		// Requires a matching pk and job id, and that
		// protectionInfo.storageSnapshots.snapshotVersionId exists, so only versions that recorded
		// a storage snapshot qualify. Sorting by protectionTime descending with a limit of one
		// returns the newest qualifying version.
		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk",
				"=", primaryKey);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "jobId",
				"=", jobId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec,
				"protectionInfo.storageSnapshots.snapshotVersionId",
				"EXISTS", "");

		String filter = ApiFilterUtils.getFilterString(filterSpec);
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"protectionInfo.protectionTime\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);

		List<DTOProviderBase> hypervisorObject = protectionCatalogProvider
				.query(dto, filter, sortList.toString(), 0, 1,
						FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (hypervisorObject.size() > 0) {
			return hypervisorObject.get(0);

		}

		return null;
	}

	
	/**
	 * Returns the newest snapshot-bearing catalog volume for pk within the current job, or null
	 * without querying when pk is null.
	 */
	private StorageCatalogVolume getStorageCatalogVolume(String pk) {
		StorageCatalogVolume volume = null;		
		if (pk != null) {
			volume = protectionCatalogProvider.
					getLastRecoveryObjectForPolicy(new StorageCatalogVolume(), pk, taskContext.getJobsessionContext().getJobId());
		}
		return volume;
	}
	
    /**
     * Copies to a cloud provider either the newest backup volume or, when the copy spec's source
     * is REPLICATION, that backup's replica. It reads policy info and the copy spec from the job
     * session, resolves the provider, lists backup-capable servers and their partners, queues the
     * volume, builds per-volume partner entries via getReplicationVolumes, wraps them in a copy
     * job, runs it, and maps the volume's status. Failures before the copy set FAILED and return;
     * an exception during the copy leaves repstatus null, which also ends as FAILED.
     */
    public void performOffLoad() {
    	SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
    	ProtectionJobHelper protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
    	UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
    	 
    	String sppoffloadSubPolicy = swfPolicyInfo.getSPPOffloadSubPolicyName(); 
    	String sppoffloadSubPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName((sppoffloadSubPolicy));
    	// The offload sub-policy name selects both the copy spec, whose destination URL identifies
    	// the cloud provider, and the sub-policy id passed to createCopyJob.
    	CopySpec copySpec = CommonProtectionUtils.getReplicationSpec(protectionJobHelper, sppoffloadSubPolicy);
    	CloudProvider provider = commonProtectionUtil.getCloudProvider(copySpec.getDestinationUrl(), userContext);
        
		// The session serves only to list storages and is closed right away; later server lookups
		// open and close their own sessions.
		StorageSession session = storageSessionFactory.getStorageSession(userContext);
		
		// Only servers of backup-capable types are listed; their partner arrays are gathered once
		// here and reused for every volume's validation.
		List<StorageServer> servers = commonProtectionUtil.getAllStorageServersForTypes(StorageType.supportsBackup(), taskContext); 
		
		Map<String, StorageReplicaPartner[]> serverPartnersMap = commonProtectionUtil.getServerPartnersMap(servers);
		
		
		List<Storage> storages = session.getStorages(); 
		session.close();
		// Handed unchanged to each validateReplicationData call, so all volumes in this run share
		// it.
		Map<String,String> isPartnerMsgMap = new HashMap<String,String>();
		boolean base = false;
		
				 
    	boolean isReplicationTarget = false;
    	// A null source leaves isReplicationTarget false, so the backup volume itself is
    	// offloaded; the REPLICATION match ignores case.
    	if (copySpec.getSource() != null) {
    		isReplicationTarget = copySpec.getSource().equalsIgnoreCase("REPLICATION");
    	}
		StorageVolume volume = null; 		
		StorageCatalogVolume catVolume = null;
		Map<String, StorageCatalogVolume >storageVolToReplicateList= null;
		
		try {			
			 storageVolToReplicateList = findStorageVolumeToReplicate(isReplicationTarget);
			 // The live StorageVolume is needed later only for its id, to find this volume's
			 // status in the job result.
			 catVolume = isReplicationTarget ? storageVolToReplicateList.get(REPL_VOL) : storageVolToReplicateList.get(BACKUP_VOL); 
			 volume = getStorageVolumesToReplicate(catVolume);
			 
			// The map stays empty when the chosen catalog volume is null, because
			// getStorageVolumesToReplicate returns early without adding an entry.
			if (storageVolumesToReplicate.isEmpty()) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "No_Volumn_Skip_Replication");
				setFailedStatus();
				return;
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Resolve_Storage_Volumn_Failed", e.getMessage());
			setFailedStatus();
			return;
		}
		
		ReplicationStatus repstatus = null;

		// replication runs (target source or source)
		String backupSubPolicyName = null;
		String replicationSubPolicyName = null;
		// Both sub-policy names come from protection info and stay null when the catalog volume
		// has none. In replica mode the backup name is read from BACKUP_VOL, which is always
		// present whenever REPL_VOL was set.
		if (catVolume.getProtectionInfo() != null) {
			if (isReplicationTarget) {
				replicationSubPolicyName = catVolume.getProtectionInfo().getSubPolicyName();
				backupSubPolicyName = storageVolToReplicateList.get(BACKUP_VOL).getProtectionInfo().getSubPolicyName();
			} else {
				backupSubPolicyName = catVolume.getProtectionInfo().getSubPolicyName();
				// Offloading the backup itself involves no replication sub-policy, so an empty
				// name is passed.
				replicationSubPolicyName ="";
			}			
		}

		List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo = null;
		try {
			// getReplicationVolumes throws XSBException when no bucket is available or a partner
			// update fails; any exception here fails the task.
			listVolumeReplicationInfo = getReplicationVolumes(provider,copySpec, userContext, storages, servers, serverPartnersMap, isPartnerMsgMap );
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Offload_Exception", e.getMessage());
			setFailedStatus();
			return;	
		}
		StorageReplicationJobInfo replicationJobInfo= null;		
		// The source sub-policy type is fixed to BACKUP, and the offload sub-policy name and id
		// become the job's own sub-policy.
		replicationJobInfo = commonProtectionUtil.createCopyJob(protectionJobHelper, backupSubPolicyName, replicationSubPolicyName, "BACKUP", sppoffloadSubPolicy, sppoffloadSubPolicyId, copySpec, listVolumeReplicationInfo);
		
		try {	
			storageCopyHandler.performReplication(replicationJobInfo, taskContext,policyDTO);				
			// The status is found by the live volume's id. getReplicationStatus compares it,
			// ignoring case, with each entry's volume id, which was set from the catalog's storage
			// volume id.
			repstatus = getReplicationStatus(volume.getId(), replicationJobInfo.getVolumeReplicationInfo());
		} catch (Exception e) { 
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Offload_Exception", e.getMessage());
		}
		
		// Success with partial gives PARTIAL, success alone gives COMPLETED, and a failed status
		// or a missing one (the copy threw) gives FAILED.
		if (repstatus != null) {
			if (repstatus.isSuccess())  {
				if (repstatus.isPartial()) {
					taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);				
				} else {
					taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.COMPLETED);
				}
			} else {
				setFailedStatus();
			}
				
		} else {
			setFailedStatus();
		}
		
				
	}
	
	/**
	 * Entry point for the task. It sets up the task context, policy, copy handler and catalog
	 * provider first, because performOffLoad and the helpers read these fields. Offload and
	 * archive-offload policies go to performOffLoad. Otherwise the newest backup volume is
	 * replicated to a server chosen in generateJobSpecification, and the result is written as
	 * TASK_COMPLETION_STATUS.
	 */
	public void performReplication(TaskContext taskContext, EndeavourPolicyDTO policyDTO) {
		this.taskContext = taskContext;
		this.policyDTO = policyDTO;
		storageCopyHandler = storageCopyHandlerFactory.getCopyHandler();
		getCatalogProtectionProvider();
		
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		
		if (swfPolicyInfo.isSppOffloadBackup() || swfPolicyInfo.isSppArchiveOffloadBackup() ) {
				performOffLoad();
		} else {
		
			String replicationSubPolicy = swfPolicyInfo.getReplicationSubPolicyName();
			String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(replicationSubPolicy);
		
			StorageVolume volume = null; 		
			ReplicationStatus repstatus = null;
			try {			
				// Replication always starts from the backup volume (isReplicationTarget false), so
				// no replica lookup is made here.
				volume = getStorageVolumesToReplicate(findStorageVolumeToReplicate(false).get(BACKUP_VOL)); 
				if (storageVolumesToReplicate.isEmpty()) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "No_Volumn_Skip_Replication");
					setFailedStatus();
					return;
				}
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Resolve_Storage_Volumn_Failed", e.getMessage());
				setFailedStatus();
				return;
			}
			try {	
				// generateJobSpecification throws XSBException when no target server qualifies and
				// InvalidPolicyDefinitionException on bad retention. Both are caught below,
				// leaving repstatus null and the task FAILED.
				StorageReplicationJobInfo replicationJobInfo = generateJobSpecification(replicationSubPolicy, subPolicyId);
				storageCopyHandler.performReplication(replicationJobInfo, taskContext,policyDTO);				
				repstatus = getReplicationStatus(volume.getId(), replicationJobInfo.getVolumeReplicationInfo());
			} catch (Exception e) { 
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Replication_Exception", e.getMessage());		
			}
			// Same mapping as offload: FAILED covers both an unsuccessful status and a copy that
			// threw.
			if (repstatus != null && repstatus.isSuccess())  {
				if (repstatus.isPartial()) {
					taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.PARTIAL);				
				} else {
					taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.COMPLETED);
				}
			} else {
				setFailedStatus();
			}
			
		}
	}

	private void setFailedStatus() {
		taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
	}

	/**
	 * Looks for the entry whose volume id equals volPk, ignoring case. A null status fails at
	 * once, NOTREPLICATED counts as a partial success, and COMPLETED as full success. Any other
	 * status on a matching entry is passed over and the scan continues. An empty list, no match,
	 * or only other statuses gives failure.
	 */
	private ReplicationStatus getReplicationStatus(String volPk,List<StorageReplicationJobInfo.VolumeReplicationInfo> volumeReplications) {
		
		ReplicationStatus repstatus = new ReplicationStatus();
		   for (StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo : volumeReplications) {
               if (volumeReplicationInfo.getVolumeId().equalsIgnoreCase(volPk)) {
            	   if (volumeReplicationInfo.getStatus() == null) {
            		   logger.error("Unable to determine replication status for volume " + volumeReplicationInfo.getVolumeName());
            		   repstatus.setSuccess(false);
            		   return repstatus;
            	   }
            	   if (volumeReplicationInfo.getStatus().equals(StorageReplicationJobInfo.STATUS.NOTREPLICATED)) {
            		   repstatus.setSuccess(true);
            		   repstatus.setPartial(true);
            		   return repstatus;
            	   } else if (volumeReplicationInfo.getStatus().equals(StorageReplicationJobInfo.STATUS.COMPLETED)) {
            		   repstatus.setSuccess(true);
            		   return repstatus;
            	   }
               }
            }
		   repstatus.setSuccess(false);
		   return repstatus;
	}
	
	
	/**
	 * Result holder read by the callers: success decides FAILED versus not, and isPartial then
	 * picks PARTIAL over COMPLETED.
	 */
	public static class ReplicationStatus {
		private boolean success;
	    private boolean isPartial;
	    private String message;
	    	   
	   /**
		 * @return the success
		 */
		public boolean isSuccess() {
			return success;
		}
		/**
		 * @param success the success to set
		 */
		public void setSuccess(boolean success) {
			this.success = success;
		}
		/**
		 * @return the isPartial
		 */
		public boolean isPartial() {
			return isPartial;
		}
		/**
		 * @param isPartial the isPartial to set
		 */
		public void setPartial(boolean isPartial) {
			this.isPartial = isPartial;
		}
		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}
		/**
		 * @param message the message to set
		 */
		public void setMessage(String message) {
			this.message = message;
		}
	}
	
    /**
     * Builds one offload entry. Source ids come from the catalog volume and destination ids from
     * the given server; in getReplicationVolumes that is the volume's own server, which hosts the
     * cloud partner. The target volume keeps the source name. base is true when called for a newly
     * added partner and false when an existing relationship is reused. Provider fields are copied
     * only when providerInfo is not null.
     */
    private StorageReplicationJobInfo.VolumeReplicationInfo createVolumeReplicationInfo(String storageType, 
    		 StorageServer storageServer,
    		 StorageCatalogVolume volumeInfo,
    		 OffloadProviderInfo providerInfo, boolean base) {
    	 StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = new StorageReplicationJobInfo.VolumeReplicationInfo();
 		 volumeReplicationInfo.setSrcStorageServerId(volumeInfo.getStorageServerId());
 		 volumeReplicationInfo.setSrcStorageId(volumeInfo.getStorageId());
 		 volumeReplicationInfo.setDstStorageServerId(storageServer.getStorageServerId());
 		 volumeReplicationInfo.setDstStorageId(storageServer.getStorageId());
 		 volumeReplicationInfo.setVolumeId(volumeInfo.getStorageVolumeId());
 		 volumeReplicationInfo.setVolumeName(volumeInfo.getName());
 		 volumeReplicationInfo.setStorageType(storageType);
 		 volumeReplicationInfo.setBase(base);
 		 volumeReplicationInfo.setTargetVolumeName(volumeInfo.getName());
 		 
 		 if (providerInfo != null) {
 			 volumeReplicationInfo.setProviderId(providerInfo.getProviderId());
 			 volumeReplicationInfo.setPartnerId(providerInfo.getPartnerId());
 			 volumeReplicationInfo.setProviderURL(providerInfo.getUrl());
 			 volumeReplicationInfo.setProviderName(providerInfo.getProvider());
 			 volumeReplicationInfo.setProviderType(providerInfo.getType());
 			 volumeReplicationInfo.setProviderLogicalName(providerInfo.getLogicalName());
 			 volumeReplicationInfo.setProviderBucket(providerInfo.getBucket());
 			 volumeReplicationInfo.setProviderEndPoint(providerInfo.getEndPoint());
 		 }
 		
 		 return volumeReplicationInfo;		
    }
	
    /**
     * For each queued volume it picks a target server and builds an entry. If the catalog already
     * records a replication for the volume, that record's target ids are reused; otherwise the
     * chosen server's ids are used. Target selection runs for every volume even when the existing
     * relationship is reused, so a missing target aborts with XSBException either way. It then
     * sets source retention from the backup sub-policy and destination retention from the
     * replication spec.
     */
    private StorageReplicationJobInfo generateJobSpecification(String replicationSubPolicy, String subPolicyId) 
    {    
        StorageReplicationJobInfo replicationJobInfo = new StorageReplicationJobInfo();

        List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo = new ArrayList<StorageReplicationJobInfo.VolumeReplicationInfo>();        
        String backupSubPolicyName = null;
        ProtectionJobHelper protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        
        ReplicationSpec replicationSpec = getReplicationSpec(protectionJobHelper, replicationSubPolicy);

        for (Map.Entry<StorageServer, Set<StorageCatalogVolume>> storageVolumeInfo : storageVolumesToReplicate.entrySet()) {

            for (StorageCatalogVolume volumeInfo : storageVolumeInfo.getValue()) {

            	// A missing useEncryption key means false; a value that is not a Boolean fails the
            	// cast with ClassCastException.
            	Map<String, Object> destinationOptions = replicationSpec.getDestinationOptions();
            	boolean useEncryption = false;
            	if (destinationOptions != null && destinationOptions.get("useEncryption") != null) {
            		useEncryption = (Boolean) destinationOptions.get("useEncryption");
            	}
            	
            	// The volume's own server is the source whose replica partners filter candidates,
            	// and the destination resource id acts as the target site id.
            	StorageServer storageServer = findStorageServer(storageVolumeInfo.getKey(), useEncryption, replicationSpec.getDestinationResourceId());
            	
	            if (storageServer == null) {	         		
               	   LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Replication_Target_Nof_Found", storageVolumeInfo.getKey().getName());
	               throw new XSBException("Unable to find replication target");
                }      
	            
	            //check to see if a replication has been run for this volume
	            //if not create new replicate otherwise we use the existing replication relationship   	
	            StorageCatalogReplication replicaVolume = getLastestStorageCatalogReplication(taskContext.getJobsessionContext().getJobId(), volumeInfo.getStorageId(), volumeInfo.getStorageServerId(), volumeInfo.getStorageVolumeId(), StorageType.supportsBackup());
	           	// Overwritten for each volume, so the last volume iterated decides which
	           	// sub-policy's retention is read below.
	           	backupSubPolicyName = volumeInfo.getProtectionInfo().getSubPolicyName();
	           	
	           
	           	StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = null; 	        
	        	if (replicaVolume != null) {
	        		
	        		 logger.info("Using existing relationship to run replication for volume " + volumeInfo.getName());
	        		 volumeReplicationInfo = new StorageReplicationJobInfo.VolumeReplicationInfo();
	        		 volumeReplicationInfo.setSrcStorageServerId(volumeInfo.getStorageServerId());
	        		 volumeReplicationInfo.setSrcStorageId(volumeInfo.getStorageId());
	        		 volumeReplicationInfo.setDstStorageServerId(replicaVolume.getTargetStorageServerId());
	        		 volumeReplicationInfo.setDstStorageId(replicaVolume.getTargetStorageId());
	        		 volumeReplicationInfo.setVolumeId(volumeInfo.getStorageVolumeId());
	        		 volumeReplicationInfo.setVolumeName(volumeInfo.getName());
	        		 volumeReplicationInfo.setStorageType(volumeInfo.getStorageType());	     		    		
	        	} else {
	        		logger.info("Creating new relationship to run replication for volume " + volumeInfo.getName());  
	        		 volumeReplicationInfo = new StorageReplicationJobInfo.VolumeReplicationInfo();
	        		 volumeReplicationInfo.setSrcStorageServerId(volumeInfo.getStorageServerId());
	        		 volumeReplicationInfo.setSrcStorageId(volumeInfo.getStorageId());
	        		 volumeReplicationInfo.setDstStorageServerId(storageServer.getStorageServerId());
	        		 volumeReplicationInfo.setDstStorageId(storageServer.getStorageId());
	        		 volumeReplicationInfo.setVolumeId(volumeInfo.getStorageVolumeId());
	        		 volumeReplicationInfo.setVolumeName(volumeInfo.getName());
	        		 volumeReplicationInfo.setStorageType(volumeInfo.getStorageType());	      		
	        	}
	        	listVolumeReplicationInfo.add(volumeReplicationInfo);
            }
        }

        // Exactly one of these becomes non-zero. A backup retention of numsnapshots 5 gives
        // Retention(0, 5); an age of 30 gives Retention(30, 0).
        int ageInDays = 0;
        int numInstances = 0;
        /*
         *   set source backup retention points, this will also be the destination retention 
         *   if this value is not specified
         */
        RetentionInfo retentionInfo = getRetentionInfo(protectionJobHelper, backupSubPolicyName);

        // getRetentionInfo throws instead of returning null, so retentionInfo is always set here.
        if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
            numInstances = retentionInfo.getRetentionCount();
        } else {
            ageInDays = retentionInfo.getRetentionCount();
        }

        replicationJobInfo.setSourceRetention(new StorageReplicationJobInfo.Retention(ageInDays, numInstances));

        
         /*
          * set subPolicy name
          */
        replicationJobInfo.setBackupSubPolicyName(backupSubPolicyName);
        // Fixed to BACKUP, matching the source type the offload path passes to createCopyJob.
        replicationJobInfo.setBackupSubPolicyType("BACKUP");

        /*
         *  set destination retention points
         */
        if (replicationSpec.getRetentionInfo() == null) {
            // With no usable retention in the replication sub-policy, the destination keeps the
            // same age or count as the source.
            replicationJobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(ageInDays, numInstances));
        } else {
            RetentionInfo destRetention = replicationSpec.getRetentionInfo();
            int destAgeInDays = 0;
            int destNumInstances = 0;

            // A destination age of 14 days gives Retention(14, 0); numsnapshots 3 gives
            // Retention(0, 3).
            if (destRetention.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
                destNumInstances = destRetention.getRetentionCount();
            } else {
                destAgeInDays = destRetention.getRetentionCount();
            }


            replicationJobInfo.setDestinationRetention(new StorageReplicationJobInfo.Retention(destAgeInDays, destNumInstances));
        }

        replicationJobInfo.setSubPolicyId(subPolicyId);
        replicationJobInfo.setSubPolicyName(replicationSubPolicy);
        replicationJobInfo.setVolumeReplicationInfo(listVolumeReplicationInfo);
        return replicationJobInfo;
    }
    
    
    
    
    /**
     * Prepares offload entries. It resolves the partner type, bucket, identity key, optional
     * certificate and endpoint. When the provider has no bucket it tries checkUpdateBucket, and
     * fails if the bucket is still empty. The newest catalog partner record for this job decides
     * rebase: a different container or provider id means every processed volume gets a new
     * partner. Per volume it either updates the existing partner or adds a new cloud partner,
     * persists a StorageCatalogPartner, and adds an entry with base false or true respectively.
     */
    private List<StorageReplicationJobInfo.VolumeReplicationInfo> getReplicationVolumes(CloudProvider provider, CopySpec copySpec, UserContext userContext
    	,List<Storage> storages,List<StorageServer> servers,Map<String, StorageReplicaPartner[]> serverPartnersMap,Map<String,String> isPartnerMsgMap)
    {    
        String backupSubPolicyName = null;
        List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo =null;
 
		String partnerType = commonProtectionUtil.getSLAPartnerType((SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO"));
		String bucketName = commonProtectionUtil.getBucketName(provider, partnerType);
		IdentityKey key = commonProtectionUtil.getIdentityKey(provider.getAccesskey().getHref(), userContext);
		
		if ((bucketName == null) || (bucketName.isEmpty())) {
			bucketName = commonProtectionUtil.checkUpdateBucket(partnerType, copySpec, provider, key, userContext);
		}
		if ((bucketName == null) || (bucketName.isEmpty())) {
			throw  new XSBException("No available bucket for offload");
		}
		commonProtectionUtil.checkUpdateProtection(partnerType, copySpec, provider, key, userContext, taskContext);
						
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "Offload_Bucket", bucketName);
		
		String partnerId = null;
		// An empty certificate string is used when the provider has no certificate reference.
		String certificate= "";
		if (provider.getProperties().getCertificate() != null) {
			certificate = commonProtectionUtil.getCertificate(provider.getProperties().getCertificate().getHref(),userContext);
		}
		
        String endPoint = commonProtectionUtil.getEndPoint(copySpec, provider, key);
        commonProtectionUtil.hasLifecycleConfigurationRules(provider, key, endPoint);
        
        boolean rebase = false;
        //check to see if we have pointed at a new target
        StorageCatalogPartner storagePartner = getLastestStorageCatalogPartner(taskContext.getJobsessionContext().getJobId(), partnerType);
        if (storagePartner != null) {
        	// Both comparisons ignore case; a differing bucket or provider id is enough to force
        	// new partners for all volumes.
        	if ((!storagePartner.getContainer().equalsIgnoreCase(bucketName)) || (!storagePartner.getProviderId().equalsIgnoreCase(provider.getId()))) {	
        		LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "Offload_Target_Changed");
        		rebase = true;
        	}
            		 
        }
        
        listVolumeReplicationInfo = new ArrayList<StorageReplicationJobInfo.VolumeReplicationInfo>();        
        
        
        for (Map.Entry<StorageServer, Set<StorageCatalogVolume>> storageVolumeInfo : storageVolumesToReplicate.entrySet()) {
          for (StorageCatalogVolume volumeInfo : storageVolumeInfo.getValue()) {
        	    if (backupSubPolicyName ==  null) {
        	    	if (volumeInfo.getProtectionInfo() != null) {
        	    		backupSubPolicyName = volumeInfo.getProtectionInfo().getSubPolicyName();
        	    	}
        	    }
        	    List<String> partnerTypes = new ArrayList<String>(1);
        	    partnerTypes.add(partnerType);
        	    // The replica record is filtered by the single current partner type rather than by
        	    // backup-capable storage types.
        	    StorageCatalogReplication replicaVolume = getLastestStorageCatalogReplication(taskContext.getJobsessionContext().getJobId(), volumeInfo.getStorageId(), volumeInfo.getStorageServerId(), volumeInfo.getStorageVolumeId(), partnerTypes);
        		//check to see if the partner is up here
        		try {
        			// validateReplicationData can return null, which is handled like having no
        			// relationship. It can also throw StorageConnectionException, which skips this
        			// volume so it gets no entry.
        			replicaVolume = commonProtectionUtil.validateReplicationData(taskContext, replicaVolume, partnerType,copySpec, rebase, storages,servers,serverPartnersMap,isPartnerMsgMap);
        		} catch (StorageConnectionException e1) {
        			logger.info("Skipping storage volume " + volumeInfo.getName(), e1);
                 continue;
        		}
	            // This check runs after validation and before any partner work. Ids are added only
	            // once an entry is built, so a skipped volume can still be processed on a later
	            // call.
	            if (replicationVolumeId.contains(volumeInfo.getStorageVolumeId())) {
	                //skip volumes that are already configured for replication
	                logger.info("Skipping storage volume " + volumeInfo.getName() +" volume already set for replication");
	                continue;
	            }
	            
	           
	           	StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = null; 
	        	// An existing relationship is reused only when no target change was detected;
	        	// after a change a new partner is added even if a replica record exists.
	        	if (replicaVolume != null && rebase == false) {      		
	        		    logger.info("Using existing relationship to run offload for volume " + volumeInfo.getName());
	        		    
	        		    StorageServer storageServer = getStorageServer(volumeInfo.getStorageServerId());
	        		    if (storageServer != null) {
	        		    	try {
	        			         String hostname = provider.getProperties().getHostname();
	                     		 Integer port = provider.getProperties().getPort();
	                     		 // A missing port is sent as 0.
	                     		 if (port == null) {
	                     			 port = 0;
	                     		 } 
	                     		 // Passing the replica's partner id lets the server update that
	                     		 // partner with the current host, keys, bucket, certificate and
	                     		 // endpoint; updateCloudPartner returns the id stored in the
	                     		 // catalog record.
	                     		 StorageCloudPartnerInfo partnerInfo = new StorageCloudPartnerInfo(replicaVolume.getPartnerId(),provider.getProvider(), hostname, port, key.getAccess(), key.getSecret(), false, bucketName,certificate,endPoint,null);
	                     		 partnerInfo.setPartner_type(partnerType);
	                     		 //try to update partner
	                     		 partnerId = storageServer.updateCloudPartner(partnerInfo);
	                     		 
	                     		 StorageCatalogPartner storageCatalogPartner = new StorageCatalogPartner (provider.getId(), partnerId, partnerType, bucketName, storageServer.getStorageId(), taskContext.getJobsessionContext().getJobId());
	                     		 storageCatalogPartner.setPartnerType(partnerType);
	                    		
	                     		 // getLastestStorageCatalogPartner reads these persisted records
	                     		 // on later runs of the job to detect a changed bucket or
	                     		 // provider.
	                     		 protectionCatalogProvider.persistProviderObjects(storageCatalogPartner.getName(),
	             				 String.valueOf(storageCatalogPartner.getId()), storageCatalogPartner);
	                     		 OffloadProviderInfo providerInfo = new OffloadProviderInfo(provider, replicaVolume.getPartnerId(), partnerType, copySpec.getDestinationUrl());
	                     		
			        		 	 volumeReplicationInfo = createVolumeReplicationInfo(partnerType, storageServer, volumeInfo, providerInfo, false);
	                    		 
	        		    	} catch (StorageException e) {
	        		    		// Uses the cause's text when the exception carries no message.
	        		    		String msg = e.getMessage();
	                    		if (msg == null || msg.isEmpty()) {
	                    			msg = e.getCause().toString();
	                    		}	
	                    		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Partner_Update_Failed", storageServer.getName(), msg);
	                    		// Any partner failure aborts the whole method, and performOffLoad
	                    		// then sets FAILED.
	                    		throw new XSBException(msg);
	        		    	}
	        		    }	        		    	
	        	} else {  
	        		StorageServer storageServer = getStorageServer(volumeInfo.getStorageServerId());
	        		// A missing source server is fatal when a new relationship has to be created.
	        		if (storageServer == null) {	    
	                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Offload_Target_Not_Found", volumeInfo.getStorageId());
		               throw new XSBException("Unable to determine offload target");
	                }                       		    	 
	        		String hostname = provider.getProperties().getHostname();
	        		Integer port = provider.getProperties().getPort();
	        		if (port == null) {
	        			port = 0;
	        		} 
	        		// The new partner is described with an empty id and otherwise the same
	        		// connection details as in the reuse branch.
	        		StorageCloudPartnerInfo partnerInfo = new StorageCloudPartnerInfo("",provider.getProvider(), hostname, port, key.getAccess(), key.getSecret(), false, bucketName,certificate,endPoint,null);
	        			        		
	        		partnerInfo.setPartner_type(partnerType);
	        		//add a new cloud partner
	        		try {
	        			 // The partner list is fetched only to log when it is unavailable;
	        			 // addCloudPartner runs either way.
	        			 StorageReplicaPartner[] partners = storageServer.getReplicaPartners(null);
	                	 if (partners == null) {
	                		 logger.error("Unable to get partners for server " + storageServer.getName());
	                	 }
	        			// The returned id goes both into the catalog record and into the offload
	        			// entry's provider info.
	        			partnerId = storageServer.addCloudPartner(partnerInfo);
	        			 StorageCatalogPartner storageCatalogPartner = new StorageCatalogPartner (provider.getId(), partnerId, partnerType, bucketName, storageServer.getStorageId(), taskContext.getJobsessionContext().getJobId());
	       			     storageCatalogPartner.setPartnerType(partnerType);
	                     protectionCatalogProvider.persistProviderObjects(storageCatalogPartner.getName(),
	            				 String.valueOf(storageCatalogPartner.getId()), storageCatalogPartner);
	        		}  catch (StorageException e) {
	        			String msg = e.getMessage();
	            		if (msg == null || msg.isEmpty()) {
	            			msg = e.getCause().toString();
	            		}	  
	            		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Partner_Update_Failed", storageServer.getName(), msg);
	            		throw new XSBException(msg);		        			
	        		}        		
	        		logger.info("Creating new relationship to run replication for volume " + volumeInfo.getName()); 
	        		OffloadProviderInfo providerInfo = new OffloadProviderInfo(provider, partnerId, partnerType, copySpec.getDestinationUrl());
	        		 volumeReplicationInfo = createVolumeReplicationInfo(partnerType, storageServer, volumeInfo, providerInfo, true);
	     		       		 		        		 
	        	}
	        	// Recording the id stops a second entry for the same volume on this instance.
	        	replicationVolumeId.add(volumeInfo.getStorageVolumeId());
	        	listVolumeReplicationInfo.add(volumeReplicationInfo);
        	}	    
        }
 
        return listVolumeReplicationInfo;

    }
    
    @SuppressWarnings("unused")
	private void waitForCosToBeAvailable(int timeinMillisec) {
    	if (JobAndTaskContextUtils.isJobStopRequested(taskContext))
    	{
    		throw new XSBException("TTTTT Job Cancel request received ");
    	}
    	try {
    		logger.info("TTTTT  Wait for COS to be available :" + timeinMillisec);
			Thread.sleep(timeinMillisec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    /**
     * Reads catalog partner records for the job, newest sessionId first, with a limit of one and
     * the VERSIONONLY criterion; returns null when none exist.
     */
    protected StorageCatalogPartner getLastestStorageCatalogPartner(String jobId, String partnerType) {

		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
				"=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs,
				"partnerType", "=", partnerType);


		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		List<StorageCatalogPartner> dbs = protectionCatalogProvider.query(
				new StorageCatalogPartner(), filterString, sortList.toString(),
				0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);

		}

		return null;
	}
    
  	/**
  	 * Parses retention the same way as getReplicationSpec, but from the sub-policy's own options,
  	 * and throws when neither numsnapshots nor age is usable, so source retention is mandatory.
  	 * For example, {numsnapshots: 3, age: 10} gives 3 snapshots, and {age: 10.5} gives 10 days.
  	 */
  	private RetentionInfo getRetentionInfo(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
		Map<String, Object> subPolicyOptions=  policyHelper.getOptions(snapshotPolicyName);
		Object objRetentionOptions = subPolicyOptions.get("retention");
		
		if (!(objRetentionOptions instanceof Map<?,?>)) {
			throw new InvalidPolicyDefinitionException("Invalid retention options");
		}

		@SuppressWarnings("unchecked")
		Map<String,Object> retentionOptions = (Map<String,Object>) objRetentionOptions;
		Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
		Object objAgeDays = retentionOptions.get("age");
		if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
			int numOfSnapshots = (Integer) objNumOfSnapshots;
			return new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
		} else if (objAgeDays != null && objAgeDays instanceof Integer) {
			int ageDays = (Integer)objAgeDays;
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
		} else if (objAgeDays != null && objAgeDays instanceof Double) {
			Double ageDays = (Double)objAgeDays;
			int iAgeDays = ageDays.intValue();
			return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, iAgeDays);
		}
		
		throw new InvalidPolicyDefinitionException("Invalid retention options");
    }
    
    /**
     * Reuses the context cached in the job session under RECOVERY_CATALOG_PROVIDER. If none is
     * cached, it connects the recovery catalog, wraps it, and stores it so later calls in the same
     * job session find it.
     */
    private void getCatalogProtectionProvider()
	{

			protectionCatalogProvider = (ProtectionCatalogProviderContext)taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
			if (protectionCatalogProvider == null)
			{
				protectionCatalogProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider)catalogFactory
						.getCatalog("recovery", null).connect(null),
						taskContext.getJobsessionContext(), messageSource);
				taskContext.getJobsessionContext().setProperty("RECOVERY_CATALOG_PROVIDER", protectionCatalogProvider);
		}		
	}

    
    /**
     * Pool lookup failures are logged and turned into an empty array, so callers never get null.
     */
    protected  StoragePool[] getStoragePools(StorageServer server) {
    	
		StoragePool[] storagePools = null;
		try {
			storagePools = server.getStoragePools();
	    } catch (StoragePoolGetException | StorageConnectionException  e) {
			logger.error("Unable to get storagePools for " + server.getName());
	    }
		if (storagePools == null) {
			storagePools = new StoragePool[0];
		}		
    	return storagePools;
    }
    
    /**
     * Returns true only if every pool's management object has an encryption map whose enabled
     * value is Boolean.TRUE; a string "true" does not count. An empty array returns true. The
     * casts assume CommonStorageManagementPool and StorageManagementPool, and other types raise
     * ClassCastException.
     */
    protected boolean  supportEncryption(StoragePool[] storagePools) {
    	
    	for (StoragePool pool : storagePools) {
    		
			 CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool) pool;
			 StorageManagementPool mgmtPoolObject = (StorageManagementPool) mgmtPool.getManagementPoolObject();
			 // A missing "enabled" key counts as unencrypted.
			 if (mgmtPoolObject.getEncryption() == null || !Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled"))) {
				 return false;
			 }
		}	
    	return true;
    }

    /**
     * Adds up free space across the server's pools; if the pool lookup itself fails, the sum stays
     * 0.
     */
    protected long getFreespace (StorageServer server) {
    	long freespace = 0;
    	try {
    		for (StoragePool pool : server.getStoragePools()) {
    			freespace = freespace + pool.getFreeSpace();
    		}
        } catch (StoragePoolGetException | StorageConnectionException  e) {
    		logger.error("Unable to get storagePools for " + server.getName());
        }	
    	return freespace;
    }
    
    private  boolean isIP(String ip) {
    	try {
	    	if ((ip == null) || (ip.isEmpty())) return false;
		    	String[] parts = ip.split( "\\." );
		    	if ( parts.length != 4 ) {
		    		return false;
		    	}
		    	for ( String s : parts ) {
		    		int i = Integer.parseInt( s );
		    		if ( (i < 0) || (i > 255) ) {
		    			return false;
		    		}
		    	}
		    	if ( ip.endsWith(".") ) {
		    		return false;
		    	}
		    	return true;
	    } catch( NumberFormatException nfe ) {
	    	 return false;
	    }
    }
    /**
     * On failure it logs and returns an empty string, which matches no interface address in
     * isPartner.
     */
    protected String getIPfromDNS(String dns) {
    	try {
    		InetAddress inetHost = InetAddress.getByName(dns);  
            return inetHost.getHostAddress();  
        } catch (UnknownHostException e) {  
			LogUtil.jobLogError(logger, "Unable to get IP address " + e.getMessage(), e);
    	    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "IP_Address_Not_Found", e.getMessage());
            return "";
        } 			
    }
    
    /**
     * Uses the address as is when it is an IPv4 literal; otherwise resolves it by name.
     */
    protected String getPartnerIP(StorageReplicaPartner partner) {
    	
    	String partnerIP;
		if (isIP(partner.getAddress()) == false) 
			partnerIP = getIPfromDNS(partner.getAddress());
		else
			partnerIP = partner.getAddress();
		return partnerIP;
    }
    /**
     * Check to see if the partner is in the list.One of the net interfaces must match an interface of the partner
     * @param partners
     * @param server
     * @return
     */
    protected boolean isPartner(StorageReplicaPartner[] partners, StorageServer server) {
    	// The first partner IP equal to any of the server's interface IPs, ignoring case, returns
    	// true. Interfaces are fetched again for each partner, and if they cannot be read that
    	// partner is skipped and the loop moves on.
    	for (StorageReplicaPartner partner : partners) {
    		String partnerIP = getPartnerIP(partner);
    	    try {
    	    	 for (StorageNetInterface netInterface : server.getNetInterfaces()) {
     	    		if (partnerIP.equalsIgnoreCase(netInterface.getIpAddress())) {
     	    			return true;
     	    		}
     	    	}
				
			} catch (StorageConnectionException | StorageNetInterfaceGetException e) {
				logger.error("Unable to determine interfaces" + e.getMessage());
			}   
        }
    	return false;
    }
    
    /**
     * Among servers of the fixed storage type in the target site that are replica partners of the
     * source, it picks the one with the most free space. When useEncryption is set, a candidate
     * must also have only encrypted pools. For free space of 100, 250 and 250, the first 250
     * server wins. It returns null when no server qualifies, or the best so far if a
     * StorageException interrupts the scan; finally closes the session in every case.
     */
    protected StorageServer findStorageServer(StorageServer srcStorageServer, boolean useEncryption, String targetSite) {

    	 StorageServer storageServer = null;
    	 long maxfreespace = 0;
         // find the partner server that has the most freespace
    	 String storageId = null;
    	 
    	 //the replication target must be a vsnap server
    	 
 		 String subPolicySubType ="Vsnap";
 		 UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
 		 StorageSession session = storageSessionFactory.getStorageSession(userContext);
 		 	 		 	
 		 logger.info("Finding storageserver of type " + subPolicySubType + " for site " + targetSite);
 		 try {
 			
 			// The source's partners are read once and checked against every candidate.
 			StorageReplicaPartner[] partners = srcStorageServer.getReplicaPartners(null);
 		    
 			List<StorageServer> servers = session.getServersByStorageType(subPolicySubType);
 			for (StorageServer server : servers) {
 				// Site ids compare ignoring case; servers in other sites are skipped before any
 				// partner or pool calls.
 				if (server.getSiteId().equalsIgnoreCase(targetSite) == false) {
             	   logger.info ("Ignoring server " + server.getStorageId());
             	   continue;
 				 }
				 if (isPartner(partners, server) == false) {
					 logger.info ("Server " + server.getStorageId() + " is not a replica");
					 continue;
			 	}
				 if (useEncryption) {
					 StoragePool[] storagePools =getStoragePools(server);
					 if (supportEncryption(storagePools) == false) {
						 logger.info("Ignoring server " + server.getStorageId() + ", unencrypted");
						 continue;
					 }
				 }
				 logger.info("Getting freespace for  server " + server.getStorageId());
				 long freespace  = getFreespace(server);
				 // The comparison is strict, so a server reporting 0 free space, or the same
				 // amount as the current best, is never selected.
				 if (freespace > maxfreespace) {
					maxfreespace = freespace;
			        storageServer = server;
					 logger.info("Setting server to " + server.getStorageId());
				 }	
 			}
		  
		 } catch (StorageException   e) {
			 logger.error("Storage exception " + e.getMessage());
            return storageServer;
		 }	finally{
 			session.close();
 		 }
    	return storageServer;
    }
    
    /**
     * Passes the given id as both arguments of getStorageServer. Retrieval or not-found errors are
     * logged and give null, and the session is closed either way.
     */
    protected StorageServer getStorageServer(String sourceStorageId) {

   	 StorageServer storageServer = null;
		 UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		 StorageSession session = storageSessionFactory.getStorageSession(userContext);	 		 
		 
		 try {
			storageServer = session.getStorageServer(sourceStorageId,sourceStorageId);
		 } catch(RetrievalFailedException | StorageNotFoundException  e) {
			 logger.error("Storage exception " + e.getMessage());
        	return storageServer;
		 } finally{
			session.close();
		 }
    	return storageServer;
    }
    
    /**
     * Resolves the live server for the catalog volume's storage id and adds the catalog volume to
     * that server's set, creating the set on first use. It returns the live volume. A null input
     * returns null without touching the map, which is how callers detect that there is nothing to
     * copy.
     */
    private StorageVolume getStorageVolumesToReplicate(StorageCatalogVolume catalogVolume){
  	  if(catalogVolume==null)
  		  return null;
  	  StorageVolume volume = null;
  	  // The session is opened as the job's run-as user and closed in finally after the server and
  	  // volume lookups.
  	  StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
  	  try {
  		  StorageServer server = storageSession.getStorageServer(catalogVolume.getStorageId(),null);

  		  Set<StorageCatalogVolume> volumes = storageVolumesToReplicate.get(server);
  		  if(volumes == null) {
  			  volumes = new HashSet<StorageCatalogVolume>();
  			  storageVolumesToReplicate.put(server, volumes);
  		  }

  		  volume=server.getVolume(catalogVolume.getStorageVolumeId(), null);
  		  volumes.add(catalogVolume);
  		  return volume;
  	  }
  	  catch(StorageConnectionException | RetrievalFailedException | StorageNotFoundException | StorageVolumeGetException | StorageVolumeNotFoundException e){
  		  	// Every storage lookup error is rethrown as XSBException with the same message; both
  		  	// callers catch it and set FAILED.
  		  	throw new XSBException(e.getMessage());
  	  } finally {
  		  storageSession.close();
  	  }

    }

     private String getBucketName(CloudProvider  provider) {
    	 SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
         return swfPolicyInfo.isSppArchiveOffloadBackup() ? 
 	    		 provider.getProperties().getArchiveBucket() :  provider.getProperties().getBucket();
    }

     /**
      * Keeps a replication record only if its target server is reachable. Either the copy type is
      * cloud and source and target servers share a name, or the target is a replica partner of the
      * source. It returns null for a null record, an unreachable target, missing partners, a
      * StorageException, or no partnership.
      */
     protected StorageCatalogReplication validateReplicationData(
    		 StorageCatalogReplication replicationVolume, String copyType) {

         if (replicationVolume  == null) {
           return null;
         }
         //find the source of our replication
         StorageServer srcStorageServer = getStorageServer(replicationVolume.getStorageId());
         //find the target of our replication
         StorageServer targetStorageServer = getStorageServer(replicationVolume.getTargetStorageId());

         if (targetStorageServer == null) {
		    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Target_Storage_Server_Inaccessible", replicationVolume.getStorageId());
	        return null;
         }
         try {
             //protection source storage server
            	StorageReplicaPartner[] partners = srcStorageServer.getReplicaPartners(null);

                if (partners  == null) {
               		 logger.error("Unable to get partners for server " + srcStorageServer.getName());
                	 return null;
                }
                // For cloud copies the same server may be both ends; matching names accept the
                // record without the interface check.
                if (copyType.equals(STORAGE_CLOUD) && srcStorageServer.getName().equals(targetStorageServer.getName())) {
                	return replicationVolume;
                }            
            	if (isPartner(partners,targetStorageServer)) {
                	return replicationVolume;
                }
            	logger.info("Server " + targetStorageServer.getName() + " is not a replication server");
                    	
			} catch (StorageException e) {
				return null;
			}   
           return null;

     }

     /**
      * Matches volume-type replication records on job and on the source storage, server and object
      * ids. It orders by sessionId descending and returns the first row, or null.
      */
     private StorageCatalogReplication getLastestStorageCatalogReplication(String jobId,String sourceStorageId,String sourceStorageServerId,String sourceObjectId, List<String> replicationType) {

 		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
 		filterSpecs = ApiFilterUtils.getFilterSpec("jobId",
 				"=", jobId);
 		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
 				"replicationObjectType", "=", "volume");
 		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
 				"sourceStorageId", "=", sourceStorageId);
 		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
 				"sourceStoragerServerId", "=", sourceStorageServerId);
 		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
 				"sourceObjectId", "=", sourceObjectId);
 		// A null list drops the type filter, so records of any replication type match.
 		if (replicationType != null) {
 		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
 				"replicationType", "IN", replicationType);
 		}
 		List<Object> sortList = new ArrayList<Object>();
 		Map<String, Object> sort = new HashMap<String, Object>();
 		sort.put("property", "\"sessionId\"");
 		sort.put("direction", "\"DESC\"");
 		sortList.add(sort);

 		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

 		List<StorageCatalogReplication> dbs = protectionCatalogProvider.query(
 				new StorageCatalogReplication(), filterString, sortList.toString(),
 				0, 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
 		if (dbs != null && dbs.size() > 0) {
 			return dbs.get(0);

 		}
 		return null;
 	}
     
}
