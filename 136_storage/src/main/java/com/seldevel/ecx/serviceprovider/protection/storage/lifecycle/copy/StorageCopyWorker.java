/*
 * Copies the snapshots listed in one VolumeReplicationInfo from a source storage volume to a
 * destination storage server, or to a cloud or archive offload target, and records each outcome in
 * the catalog. call() first resolves the source server, storage and volume and the destination
 * server and storage into fields, then runs processVolumeReplicate for each snapshot in list
 * order. That method builds ReplicationParams, reuses or creates a replication relationship
 * through replicateData, and holds a resource token while monitorVolumeReplicationStatus polls
 * until completion, error or cancellation. On success it looks up the target snapshot and catalogs
 * nodes, storage, volumes, snapshots, recovery point and replica session. Results go back into
 * each VolumeSnapshotInfo and into the StorageCopyWorkerInfo that call returns, while two static
 * synchronized methods serialize naming waits and replica creation across all instances.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams.SyncronizationInitMethod;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationParams.SyncronizationType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.ReplicationStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication.Status;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageDuplicatRelationshipException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.RequesterType;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.ResourceManagerType;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceRequest;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBAlert;
import com.syncsort.dp.xsb.commons.XSBCategory;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBMessageType;
import com.syncsort.dp.xsb.commons.XSBSubtype;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.NotificationDAO;
import com.syncsort.dp.xsb.persistence.dto.AlertDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.VolumeInfo;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils.StorageTypeForUniquetId;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate.VolInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup a fresh instance, so the per-run fields below (nodes,
 * volumes, isBase, lastUpdateTime, snapLabels) belong to one worker and one VolumeReplicationInfo.
 * Because the class is a Callable, it can be handed to an executor and several workers can run at
 * once, which is why the shared steps further down use static synchronized methods.
 */
@Scope("prototype")
@Component("storageCopyworker")
public class StorageCopyWorker implements Callable<StorageCopyWorkerInfo>{
	
	/**
	 * Default target volume name prefix, used by getTargetVolumeName when the sub-policy has no
	 * volume label option or it is empty.
	 */
	private static final String VOLUMELABEL="spp_";
	
	private static final Logger logger = LoggerFactory.getLogger(StorageCopyWorker.class);
	
	/**
	 * Upper bound for generated target snapshot names in getSnapshotName. A longer name keeps only
	 * its first 256 characters, and trimming afterwards can make it shorter still.
	 */
	private static final int MAX_NAME_LENGTH = 256;
	
	/**
	 * Cache of snapshot label prefixes keyed by volume name, filled by getSnapPrefixes. A volume's
	 * catalog labels are therefore queried at most once per worker, and later calls for the same
	 * name reuse the cached set as it was first built.
	 */
	private Map<String, Set<String>> snapLabels = new HashMap<String, Set<String>>();
	
	/**
	 * Time of the last progress log line in milliseconds. processVolumeReplicate resets it when
	 * each snapshot starts and printReplicationStatus advances it, so transfer updates appear at
	 * most once every five minutes per snapshot.
	 */
	private long lastUpdateTime = 0;
	
	/**
	 * Destination server resolved by getStorageDestinationProperties at the start of call.
	 * ReplicationParams, pool selection, resource requests and the destination catalog steps read
	 * it through getDstNode.
	 */
	private StorageServer dstNode;
	
	private StoragePool dstSGPool = null;
	
	/**
	 * Holds the session opened for the destination lookup; the session opened for the source
	 * lookup is not kept in this field.
	 */
	private StorageSession storageSession;
	
	/**
	 * Source server, storage and volume are resolved once by getStorageSourceProperties before the
	 * snapshot loop. Every later step reads them through the getters, so those calls need call()
	 * to have run first.
	 */
	private StorageServer srcNode;
	
	private StorageCatalogStorage srcStorage;

	private StorageCatalogStorage dstStorage;
	
	private StorageVolume srcVolume;
	
	private StorageVolume dstVolume;
	
	/**
	 * Storage resource manager, assigned in call before the loop. processVolumeReplicate takes one
	 * token from it per snapshot and gives it back in its finally block.
	 */
	private  ResourceManager resourceManager;
	
	/**
	 * Parsed from the job session property storageworkflowid and copied into each snapshot's
	 * protection info. It stays 0 when the property is missing or empty, and a non-numeric value
	 * makes Long.parseLong throw before any snapshot is processed.
	 */
	private long swfId;
	
	private String swfName;

	/**
	 * Running sum of bytes moved for all snapshots handled so far in this call. It is reset to 0
	 * at the start of call and mirrored into replicationWorkerInfo after each snapshot.
	 */
	private long totalByteTransferrred = 0;
	
	/**
	 * Copied from VolumeReplicationInfo in call. getReplicationParameter reads it and then clears
	 * it, so only the first snapshot of a run skips the catalog lookup for an earlier
	 * relationship.
	 */
	boolean isBase = false;
	
	/**
	 * Set once in the constructor and never changed afterwards. It selects the cloud or archive
	 * wording in log messages, the offload catalog fields, target volume naming, and the
	 * case-insensitive name scan used to find the target snapshot.
	 */
	boolean isOffload = false;

	/**
	 * Shared input and output of the worker. It supplies the task context, helpers, catalog
	 * provider and policy names, and it collects per-snapshot results, byte totals and failed
	 * volume names before call returns it.
	 */
	StorageCopyWorkerInfo replicationWorkerInfo;
	
	/**
	 * Rebuilt on every condenseCatalog call from a freshly connected application catalog, then
	 * passed to CatalogCondense for each snapshot removed from the catalog.
	 */
	AppCatalogProviderContext appCatalogProviderContext;
	
	/**
	 * Filled by init from the preference pref.protection.protectionprovider.replicateALL. It stays
	 * false when the preference is absent or when reading it throws.
	 */
	private boolean replicateAllPrefernce;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	protected StorageVolumeHelperFactory storageVolumeHelperFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	ResourceManagerFactory resourceManagerFactory;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	@Autowired
	private NotificationDAO notificationDAO;
	
	public void setPreferenceServiceFactory(PreferenceServiceFactory pfc){
		this.preferenceServiceFactory = pfc;
	}
	
	public StorageCopyWorker(StorageCopyWorkerInfo replicationWorkerInfo) {
		// The info object must already carry a VolumeReplicationInfo, because its storage type is
		// read right away to decide whether this worker runs an offload.
		this.replicationWorkerInfo = replicationWorkerInfo;
		
		//If this is feed from offload phase. Then yes
		if (replicationWorkerInfo.getVolumeReplicationInfo().getStorageType() != null && 
				(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType().equalsIgnoreCase("cloud") ||
				 replicationWorkerInfo.getVolumeReplicationInfo().getStorageType().equalsIgnoreCase("archive"))) { //$NON-NLS-1$
			// Matching is case-insensitive: "Cloud", "CLOUD" or "archive" all set offload mode,
			// while a null type or any other value leaves it false.
			isOffload = true;
		}
	}
	
	@PostConstruct
	private void init() {
		try {
			PreferenceService pm = preferenceServiceFactory.getService();
			// The cast expects the preference value to be a Boolean; a null value leaves the field
			// unchanged.
			Boolean value = (Boolean) pm.getValue("pref.protection.protectionprovider.replicateALL"); //$NON-NLS-1$
			if (value != null) {
				replicateAllPrefernce = value.booleanValue();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the running total, so a value read while call is still looping covers only the
	 * snapshots finished so far.
	 */
	public Long getReplicatedByteTransferred() {
		return totalByteTransferrred;
	}

	@Override
	public StorageCopyWorkerInfo call() throws Exception {
		JobSessionStorageClaimHandler jobSessionStorageClaimHandler = replicationWorkerInfo.getJobSessionStorageClaimHandler();
		
		// Set before anything is logged, so later job log lines written by this run carry the job
		// session, task, policy and job identifiers.
		setJobsessionMarkers();
		
		resourceManager = resourceManagerFactory.getResourceManager(ResourceManagerType.STORAGE);

		String workflowId = (String) replicationWorkerInfo.getTaskContext().getJobsessionContext().getProperty("storageworkflowid"); 
		// An empty property is treated like a missing one and leaves swfId at 0.
		if (workflowId != null && !workflowId.isEmpty()) {
			swfId = Long.parseLong(workflowId);
		}			
		swfName = (String) replicationWorkerInfo.getTaskContext().getJobsessionContext().getProperty("storageworkflowname"); 
		isBase = replicationWorkerInfo.getVolumeReplicationInfo().isBase();

		// Used only as the total in the "n of m" progress message logged for each snapshot.
		int snapshotCount = replicationWorkerInfo.getVolumeReplicationInfo().getVolumeSnapshotInfo().size();
		
		int index = 0;
		totalByteTransferrred = 0;
		
		// Source is resolved before destination. A lookup failure in either one throws
		// XSBException, which ends call before any snapshot is touched.
		getStorageSourceProperties(replicationWorkerInfo.getVolumeReplicationInfo(), replicationWorkerInfo.getTaskContext());
		getStorageDestinationProperties(replicationWorkerInfo.getVolumeReplicationInfo(), replicationWorkerInfo.getTaskContext());
		// Snapshots are processed one after another in list order, and each one reuses the source
		// volume and nodes resolved above.
		for (VolumeSnapshotInfo volumeSnapshotInfo: replicationWorkerInfo.getVolumeReplicationInfo().getVolumeSnapshotInfo()) {
			try {
				// Picks the progress message wording: replicate by default, archive when the
				// offload storage type is archive, and cloud for any other offload type.
				Enum replicationMsg = LogMessages.REPLICATE_SNAPSHOT_PROGRESS_REPLICATE;
				if (isOffload) {
					String storageType = replicationWorkerInfo.getVolumeReplicationInfo().getStorageType();
					if (storageType != null && storageType.equalsIgnoreCase("archive")){ //$NON-NLS-1$
						replicationMsg = LogMessages.REPLICATE_SNAPSHOT_PROGRESS_ARCHIVE;
					} else {
						replicationMsg = LogMessages.REPLICATE_SNAPSHOT_PROGRESS_CLOUD;
					}
				}

				//Claim the storage (throttling) for the source volume
				jobSessionStorageClaimHandler.claimStorageForThrottle(getSrcStorage().getStorageId(), getSrcVolume().getKey(), replicationWorkerInfo.getTaskContext());
				// The pre-increment makes the position 1-based. With three snapshots, the messages
				// read 1 of 3, 2 of 3 and 3 of 3.
				LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null,
					replicationMsg,
					new Object[] { ++index, snapshotCount, getSrcNode().getName(), getSrcVolume().getName() });
				// Cleared so that only the value written by monitorVolumeReplicationStatus for
				// this snapshot gets added. A snapshot that is skipped or fails before completion
				// adds 0.
				replicationWorkerInfo.getVolumeReplicationInfo().setByteTransferred(0L);
				processVolumeReplicate(getSrcVolume(), volumeSnapshotInfo);
				
				// Checked before the bytes are added, so the snapshot that was running when the
				// cancel arrived does not count toward the total.
				if (JobAndTaskContextUtils.isJobCancelRequested(replicationWorkerInfo.getTaskContext())) {
					break;
				}
				// Example: transfers of 100 and 250 bytes give a total of 350 after the second
				// snapshot, and that value is published to replicationWorkerInfo each time round.
				totalByteTransferrred+=replicationWorkerInfo.getVolumeReplicationInfo().getByteTransferred();
				replicationWorkerInfo.setTotalByteTransferred(totalByteTransferrred);
				// The unrecoverable flag is set by processVolumeReplicate. When a storage session
				// id was captured from the replication status it goes into the error message;
				// otherwise a message without it is used.
				if (volumeSnapshotInfo.isUnrecoverableError()) {
					if (volumeSnapshotInfo.getVsapReplicationSessionId() != null) {
						LogUtil.jobLog(logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.REPLICATION_FAILED_SKIP.name(),
							new Object[] { getSrcNode().getName(), getSrcVolume().getName(), volumeSnapshotInfo.getVsapReplicationSessionId() });
					} else {
						LogUtil.jobLog(logger,
							LogUtil.LogType.ERROR,
							null,
							LogMessages.REPLICATION_FAILED_SKIP_NO_STORAGESESSION.name(),
							new Object[] { getSrcNode().getName(), getSrcVolume().getName() });
					}
				}
			} catch (Exception e) {
				// Catches anything thrown here, including from the throttle claim, marks this
				// snapshot as not replicated with the error text, and moves on to the next
				// snapshot.
				logger.info("Failed to replicate " + e); //$NON-NLS-1$
				String msg = "Failed to replicate " + volumeSnapshotInfo.getSrcSnapshotId() + ". Error " + e.getMessage();
				LogUtil.jobLogError(logger, msg, e);
				volumeSnapshotInfo.setLastMessage(msg);
				volumeSnapshotInfo.setReplicated(false);
			}
		}

		return replicationWorkerInfo;
	}
	
	/**
	 * Builds the recovery point key from the policy name, id and type plus the job session id
	 * joined with the source snapshot id. The long-plus-String expression is string concatenation:
	 * session 42 with snapshot "s1" gives "42s1".
	 */
	private String generateRecoveryPointPk(TaskContext taskContext, String sourceSnapshotId) {
		String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		String rpPk = GuidGenerator.generateGUID(policyName + taskContext.getJobsessionContext().getPolicySnapshot().getId() + 
								taskContext.getJobsessionContext().getPolicySnapshot().getType(), 
								((taskContext.getSessionId().longValue() + sourceSnapshotId + "")));
		return rpPk;
	}
		
	private void getStorageDestinationProperties(VolumeReplicationInfo volumeReplicationInfo, TaskContext taskContext) {	
		String dstStorageId = volumeReplicationInfo.getDstStorageId();
		// A new session is opened with the job's run-as user context for this lookup.
		StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		
		StorageServer dstNode;
		StorageCatalogStorage dstStorage;
		
		try {
			// The destination server is looked up by the storage id in VolumeReplicationInfo, and
			// its storage record is then fetched through the server's own storage id.
			dstNode = storageSession.getStorageServer(dstStorageId, null);
			Storage storage = storageSession.getStorage(dstNode.getStorageId());
			// Converts the storage's catalog object into a StorageCatalogStorage and fills in its
			// catalog paths. catalogDstStorage persists this object later.
			dstStorage = StorageCatalogPathUtil.addPaths(storage, ObjectMappingUtil.convert(storage.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());
		} catch (RetrievalFailedException | StorageConnectionException | StorageNotFoundException e) {
			throw new XSBException(e.getMessage());
		}
		
		// Fields are assigned only after every lookup has succeeded, so a failure leaves the
		// earlier values in place. The checked lookup exceptions reach callers as XSBException
		// carrying only the message.
		setStorageSession(storageSession);
		setDstNode(dstNode);
		setDstStorage(dstStorage);
	}

	private void getStorageSourceProperties(VolumeReplicationInfo volumeReplicationInfo, TaskContext taskContext) {
		String srcStorageId = volumeReplicationInfo.getSrcStorageId();
		String srcVolumeId = volumeReplicationInfo.getVolumeId();
		// Opens a separate session for the source lookup; it is used only inside this method.
		StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		
		StorageServer srcNode;
		StorageCatalogStorage srcStorage;
		StorageVolume srcVolume;
		
		try {
			srcNode = storageSession.getStorageServer(srcStorageId, null);
			Storage storage = storageSession.getStorage(srcNode.getStorageId());
			srcStorage = StorageCatalogPathUtil.addPaths(storage, ObjectMappingUtil.convert(storage.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());
			// The volume is fetched from the resolved source server by the VolumeReplicationInfo
			// volume id. A volume that is not found or cannot be read ends the run with
			// XSBException.
			srcVolume = srcNode.getVolume(srcVolumeId, null);
		} catch (RetrievalFailedException | StorageConnectionException | StorageNotFoundException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new XSBException(e.getMessage());
		}
		
		setSrcNode(srcNode);
		setSrcStorage(srcStorage);
		setSrcVolume(srcVolume);
	}
	
	/**
	 * Finds the most recent catalogued replication for this worker's job and sub-policy by
	 * querying with a sessionId DESC sort and a limit of 1. It returns that newest record, or null
	 * when nothing matches or the query returns null.
	 */
	private StorageCatalogReplication getLatestStorageReplicationInstance(StorageVolume srcVolume) {
			List<FilterSpec> filterSpecs = null;
			
			// With a volume the filter is keyed on the source volume, its storage and its storage
			// server. With a null volume it describes a group relationship between the source and
			// destination nodes.
			if (srcVolume != null) {
				String testNull = null;
				
				// This text is only logged, to show which criteria the query below uses; the
				// actual filter is built from filterSpecs.
				StringBuilder filterString = new StringBuilder();
				filterString.append("Replication instance filter:"); //$NON-NLS-1$
				filterString.append(" sourceObjectId: "); //$NON-NLS-1$
				filterString.append(srcVolume.getId());
				filterString.append(" subPolicyName: "); //$NON-NLS-1$
				filterString.append(replicationWorkerInfo.getSubPolicyName());
				filterString.append(" policyName:"); //$NON-NLS-1$
				filterString.append(replicationWorkerInfo.getPolicyName());
				filterString.append(": JobId: "); //$NON-NLS-1$
				filterString.append(replicationWorkerInfo.getTaskContext().getJobsessionContext().getJobId());
				filterString.append(" sourceStorageId: "); //$NON-NLS-1$
				filterString.append(srcVolume.getStorageId());
				filterString.append(" sourceStoragerServerId: "); //$NON-NLS-1$
				filterString.append(srcVolume.getStorageServerId());
				filterString.append(" sourceStoragerServerId: "); //$NON-NLS-1$
				filterString.append(srcVolume.getStorageServerId());
				filterString.append(" replicateObjectType: "); //$NON-NLS-1$
				filterString.append("volume"); //$NON-NLS-1$
				
				logger.info(filterString.toString());
				// Each addFilterSpec call adds one equality condition to the list returned by
				// getFilterSpec.
				filterSpecs = ApiFilterUtils.getFilterSpec("sourceObjectId", "=", srcVolume.getId()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", replicationWorkerInfo.getSubPolicyName()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", replicationWorkerInfo.getTaskContext().getJobsessionContext().getJobId()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStorageId", "=", srcVolume.getStorageId()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStoragerServerId", "=", srcVolume.getStorageServerId()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				logger.info("getLatestStorageReplicationInstance for group");

				// The group variant also filters on policy name and target node id, and it needs
				// the destination to be resolved already.
				filterSpecs = ApiFilterUtils.getFilterSpec("sourceObjectId", "=", getSrcNode().getId()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", replicationWorkerInfo.getSubPolicyName()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", replicationWorkerInfo.getPolicyName()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", replicationWorkerInfo.getTaskContext().getJobsessionContext().getJobId()); //$NON-NLS-1$ //$NON-NLS-2$
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetObjectId", "=", getDstNode().getId()); //$NON-NLS-1$ //$NON-NLS-2$
				// Needed here to identify groups
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "group"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
	
	
			// The sort is passed as the text of List.toString, which is why the values carry their
			// own double quotes.
			List<Object> sortList = new ArrayList<Object>();
			Map<String, Object> sort = new HashMap<String, Object>();
			sort.put("property", "\"sessionId\""); 
			sort.put("direction", "\"DESC\""); 
			sortList.add(sort);
	
			String filterString = ApiFilterUtils.getFilterString(filterSpecs);
			// Offset 0 and count 1 with the descending sort return at most the newest record, and
			// BASEONLY selects the base collection criteria.
			List<StorageCatalogReplication> dbs = replicationWorkerInfo.getCatalogProvider().query(new StorageCatalogReplication(), filterString, sortList.toString(), 0, 1, CollectionCriteria.BASEONLY.name());
			
			if (dbs != null && dbs.size()> 0) {
				return dbs.get(0);
			}
			
			return null;
	}

	void printTargetSGPoolInfo() {
		// Does nothing while dstSGPool is null. Otherwise it publishes the pool name, the
		// destination node name and the formatted free space as a task status entry.
		if (dstSGPool != null) {
			String key = LogUtil.getMessage(null, LogMessages.TARGET_STORAGE_POOL, new Object[] {});
			String value = LogUtil.getMessage(
				null,
				LogMessages.RESOURCE_INFO_BASIC,
				new Object[] {
					dstSGPool.getName(),
					getDstNode().getName(),
					"", //$NON-NLS-1$
					ProtectionServiceProviderUtils.formatBytes(dstSGPool.getFreeSpace()) });
			replicationWorkerInfo.getTaskStatusUpdate().setStatus(key, value);
			replicationWorkerInfo.getTaskStatusUpdate().sendStatusUpdate();
		}
	}

	/**
	 * The class lock is held for the whole 200 ms sleep, so workers that reach getTargetVolumeName
	 * at the same time pass through one at a time and at least 200 ms apart. An interrupt ends the
	 * wait early and is only logged.
	 */
	private static synchronized void  globalWait(){
		try {
			Thread.sleep(200);  
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Chooses the target volume name in this order: keep-source-name option, an explicit name in
	 * VolumeReplicationInfo, the source name for offloads, and otherwise a generated name.
	 * Example: label "rep", unique id "ab12" and source "vol1" give "rep_ab12_vol1".
	 */
	private String getTargetVolumeName(StorageVolume srcVolume) {
		// Check for keep volume name policy option
 		boolean keepSourceVolumeName = replicationWorkerInfo.getJobHelper().getKeepSourceVolumeNameOption(replicationWorkerInfo.getSubPolicyName());
		
 		// When the keep-source-name option is set it takes precedence over any explicit target
 		// name.
 		if (keepSourceVolumeName) {
 			return srcVolume.getName();
 		}
 		
		if (replicationWorkerInfo.getVolumeReplicationInfo().getTargetVolumeName() != null) {
			return replicationWorkerInfo.getVolumeReplicationInfo().getTargetVolumeName();
		}
		// Offload targets reuse the source volume name whenever no explicit name was given.
		if(isOffload){
			return srcVolume.getName();
		}
		String prefix = replicationWorkerInfo.getJobHelper().getVolumeLabelOption(replicationWorkerInfo.getSubPolicyName());
		
		// A missing or empty label falls back to "spp_", and a label without a trailing underscore
		// gets one, so "rep" and "rep_" both become "rep_".
		if (prefix == null || prefix.length() == 0) {
			prefix = VOLUMELABEL;
		} else {
			if (!prefix.endsWith("_")) { //$NON-NLS-1$
				prefix += "_"; //$NON-NLS-1$
			}
		}
		// The name unique id is fetched after this process-wide pause, so concurrent workers ask
		// for it one at a time.
		globalWait();
		StringBuilder sb = new StringBuilder();
		sb.append(prefix);
		// Enum valueOf needs the volume's storage type to match a constant name exactly; any other
		// string throws IllegalArgumentException, which the caller's catch records as a failure.
		String nameUniqueId = ProtectionServiceProviderUtils.getReplicationNameUniqueId(StorageTypeForUniquetId.valueOf(srcVolume.getStorageType()));
		sb.append(nameUniqueId).append("_"); //$NON-NLS-1$
		sb.append(srcVolume.getName());
		
		// limit the volume name to 63 characters
		String s = sb.toString();
		// Example: a 70-character name keeps its first 63 characters. Trimming happens after the
		// cut, so a space at position 63 shortens the name further.
		String volName = s.substring(0, Math.min(s.length(), 63));
		
		// trim the blank space
		volName = volName.trim();
		
		return volName;

	}

	private void ensureQuotaSize()
					throws StorageConnectionException, StorageVolumeGetException {
		// Checks quota on the destination node only, through its volume helper, passing 0 and
		// false for the numeric and flag arguments.
		StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(getDstNode(), null);
		volHelper.ensureQuotaSize(replicationWorkerInfo.getSwfName(), replicationWorkerInfo.getSubPolicyName(),
				0, false, replicationWorkerInfo.getJobHelper(), getDstNode());
	}

	private RequesterType getRequestType() {
		String storageType = replicationWorkerInfo.getVolumeReplicationInfo().getStorageType();
		RequesterType requesterType;
		// The switch matches case-sensitively, unlike the offload test in the constructor: only
		// lowercase "cloud" maps to OFFLOAD and "archive" to ARCHIVE. Null, "vsnap", "replication"
		// and any other value all map to REPLICATION.
		switch (storageType == null ? "" : storageType) {
		case "cloud": {
			requesterType = RequesterType.OFFLOAD;
			break;
		}
		case "archive": {
			requesterType = RequesterType.ARCHIVE;
			break;
		}
		case "replication": {
			requesterType = RequesterType.REPLICATION;
			break;
		}
		case "vsnap": {
			requesterType = RequesterType.REPLICATION;
			break;
		}
		default: {
			requesterType = RequesterType.REPLICATION;
			break;
		}
		}
		return requesterType;
	}

	/**
	 * Replicates one snapshot and records the result on snapshotInfo. It returns the source volume
	 * on success and null when the snapshot is skipped, cancelled or failed; call ignores the
	 * return value and reads snapshotInfo instead. Every exception is handled here, and the
	 * resource token is always given back in the finally block.
	 */
	private Object processVolumeReplicate(Object item, VolumeSnapshotInfo snapshotInfo) {

		StorageVolume targetVolume = null;
		StorageVolume srcVolume = (StorageVolume) item;
		StorageReplicationVolume volumeReplication = null;

		ResourceRequest request = null;
		ResourceToken token = null;
		
		try {
			ProtectionInfo protectionInfo = snapshotInfo.getProtectionInfo();
			protectionInfo = new ProtectionInfo();
			// The recovery point key is stored on snapshotInfo as well, because getProtectionInfo
			// and getRecoveryPoint read it from there when cataloging.
			String recoveryPoint =  generateRecoveryPointPk(replicationWorkerInfo.getTaskContext(), snapshotInfo.getSrcSnapshotId()); //$NON-NLS-1$
			protectionInfo.setRecoveryPoint(recoveryPoint);
			snapshotInfo.setRecoveryPoint(recoveryPoint);
			protectionInfo.setPolicyName(replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getName());
			protectionInfo.setSubPolicyName(replicationWorkerInfo.getSubPolicyName());
			protectionInfo.setSubPolicyType(replicationWorkerInfo.getJobHelper().getSubPolicyType(replicationWorkerInfo.getSubPolicyName()));
			protectionInfo.setStorageProfileId(swfId);
			protectionInfo.setStorageProfileName(replicationWorkerInfo.getSwfName());
			protectionInfo.setProtectionTime(snapshotInfo.getProtectionTime());
			
			// Restarting the clock here means the first transfer progress line for this snapshot
			// appears only after five minutes of monitoring.
			lastUpdateTime = System.currentTimeMillis();

			// Parameters are built before the cancel check, so a cancelled job still runs the
			// catalog and pool lookups once.
			ReplicationParams options = getReplicationParameter(srcVolume, snapshotInfo); 
			if (JobAndTaskContextUtils.isJobCancelRequested(replicationWorkerInfo.getTaskContext())) {
				return null; //$NON-NLS-1$
			}

			// Quota is checked before the source snapshot lookup; a quota failure goes to the
			// generic failure path in the catch block.
			ensureQuotaSize();
			// Verify the source snapshot exists
			StorageSnapshot srcSnapshot = null;
			try {
				// A snapshot that is not found may come back as null or as
				// StorageSnapshotNotFoundException; both end up as srcSnapshot == null below.
				srcSnapshot = srcVolume.getSnapshot(snapshotInfo.getSrcSnapshotId());
			} catch (StorageSnapshotNotFoundException e) {
				logger.info("Unable to find storage snapshot on live storage "); //$NON-NLS-1$
			}

			// A snapshot that is gone from the source is marked replicated, with no destination
			// ids, so it is not retried. Only an info message is logged.
			if (srcSnapshot == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SKIPPING_REPLICATION_NO_SNAPSHOT_ON_SOURCE.name(), 
						new String[] {snapshotInfo.getSrcSnapshotId(), srcVolume.getName()});
				snapshotInfo.setReplicated(true);
				return null;
			}
			//Replication starting point
			volumeReplication = replicateData(srcVolume, targetVolume, options, snapshotInfo);
			//If the target is not defined yet, then pick the new one
			if (targetVolume == null) {
				// targetVolume is still null at this point, so the target is taken from the
				// replica that replicateData returned.
				targetVolume = volumeReplication.getTarget();
			}

			// The token is requested only after replication has been started and is held for the
			// whole monitoring loop. It names the destination node and target volume, with a count
			// of 1.
			request = new ResourceRequest(dstNode.getKey(), dstNode.getName(), replicationWorkerInfo.getTaskContext(), getRequestType(), targetVolume.getKey(), targetVolume.getName(), 1);
			token = resourceManager.getResourceToken(request);
			
			// notify that the replication has started
			if (replicationWorkerInfo.getReplicationUpdater() != null) {
				// Tells the replication updater that this volume, identified by its catalog
				// primary key, has started replicating.
				replicationWorkerInfo.getReplicationUpdater().replicationStarted(srcVolume.getCatalogObject().getPrimaryKey(), true);
			}
			// Returns null when the replica is null or when a cancel is accepted before the first
			// status read. Otherwise it returns the last status read, which may be an ERROR
			// status.
			ReplicationStatus status = monitorVolumeReplicationStatus(srcVolume, volumeReplication, options, snapshotInfo);
			if (status != null) {
				snapshotInfo.setVsapReplicationSessionId(status.getReplicaSessionId());
			}

			replicationWorkerInfo.getVolumeReplicationInfo().getByteTransferred();
			// A null or ERROR status records the destination ids but marks the snapshot not
			// replicated and unrecoverable. The status message is stored when there is one.
			if (status == null || status.getStatus() == Status.ERROR) {
				snapshotInfo.setDstVolumeId(targetVolume.getId());
				snapshotInfo.setDstVolumeKey(targetVolume.getKey());
				snapshotInfo.setReplicated(false);
				snapshotInfo.setUnrecoverableError(true);

				if (status != null) {
					snapshotInfo.setLastMessage(status.getMessage());
				}
			} else {
				// Success path: the new snapshot must be found on the target volume by the target
				// snapshot name from ReplicationParams.
				StorageSnapshot dstSnapshot = null;
				// Offload targets are scanned across all their snapshots with a case-insensitive
				// name match; other targets are asked directly by name.
				if (isOffload) {
					StorageSnapshot[] snapshots = targetVolume.getSnapshots();
					for (StorageSnapshot snapshot: snapshots) {
						if (snapshot.getName().equalsIgnoreCase(options.getTargetSnapshotName())) {
							dstSnapshot = snapshot;
							break;
						 }
					}
				} else {
					dstSnapshot = targetVolume.getSnapshotByName(options.getTargetSnapshotName(), null);
				}
				
				// Lists the target's snapshot names in the log and then throws, so the catch block
				// below records the snapshot as a failure.
				if (dstSnapshot == null) {
					logger.error("Unable to find target snapshot " + options.getTargetSnapshotName() + " on volume: " + targetVolume.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					
					StorageSnapshot[] snapshots = targetVolume.getSnapshots();
					for (StorageSnapshot snapshot: snapshots) {
						logger.info("target info volume: " + targetVolume.getName() + " snapshot: " + snapshot.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					throw new XSBException("Target snapshot not found"); //$NON-NLS-1$
				}
				
				snapshotInfo.setDstSnapshotId(dstSnapshot.getId());
				snapshotInfo.setSnapshotVersionId(dstSnapshot.getVersionId());

				// When the target snapshot carries no version id, the source snapshot's version id
				// is used instead.
				if (dstSnapshot.getVersionId() == null) {
					snapshotInfo.setSnapshotVersionId(srcSnapshot.getVersionId());
				}

				snapshotInfo.setReplicated(true);
				snapshotInfo.setDstVolumeId(targetVolume.getId());
				snapshotInfo.setDstVolumeKey(targetVolume.getKey());

				snapshotInfo.setLastMessage(status.getMessage());

				// catalog volume and snapshot objects
				StorageSnapshotInfo storageSnapshotInfo = new StorageSnapshotInfo();
				// The destination snapshot's key, version id and storage id become the only entry
				// of the protection info's storage snapshots.
				storageSnapshotInfo.setStorageSnapshotId(dstSnapshot.getKey());
				storageSnapshotInfo.setSnapshotVersionId(dstSnapshot.getVersionId());
				storageSnapshotInfo.setStorageId(dstSnapshot.getStorageId());

				protectionInfo.setStorageSnapshots(new StorageSnapshotInfo[] { storageSnapshotInfo });
				// remember the destination volume
				setDstVolume(targetVolume);

				// Cataloging happens only for snapshots flagged for it; other successful snapshots
				// keep their result in snapshotInfo alone.
				if (snapshotInfo.isCatalog()) {
					LogUtil.jobLog(logger, LogMessages.CATALOG_REPLICATION_SNAPSHOT, new Object[] {
						snapshotInfo.getSnapshotName() });

					// setDstVolume has to come first, because catalogReplicatedSnapshotInfo takes
					// its primary key from getDstVolume.
					catalog(srcVolume, targetVolume, snapshotInfo, dstSnapshot, volumeReplication, protectionInfo);
				}
			}
			
			// A cancel request that arrives after a successful copy still marks the snapshot not
			// replicated and unrecoverable, even after it was cataloged.
			if (JobAndTaskContextUtils.isJobCancelRequested(replicationWorkerInfo.getTaskContext())) {
				snapshotInfo.setReplicated(false);
				snapshotInfo.setUnrecoverableError(true);
				return null;
			}

			return item;
		} catch (Exception e) {
		
			// Storage errors saying this snapshot, or a newer one, is already synced are treated
			// as success: logged as a warning, marked replicated and not unrecoverable.
			if (e.getMessage() != null && 
				(e.getMessage().contains("SnapshotAlreadySyncedError") || e.getMessage().contains("NewerSnapshotAlreadySyncedError"))) {  //$NON-NLS-1$ //$NON-NLS-2$
				LogUtil.jobLogWarn(logger,LogUtil.getMessage(null, 
						LogMessages.SNAPSHOT_ALREADY_SYNC_WARNING, snapshotInfo.getSrcSnapshotId(), srcVolume.getName(),getRequestType().name()));
				snapshotInfo.setReplicated(true);
				snapshotInfo.setUnrecoverableError(false);
				if (targetVolume != null) {
					snapshotInfo.setDstVolumeId(targetVolume.getId());
					snapshotInfo.setDstVolumeKey(targetVolume.getKey());
				}
				return null;
			} else if(e.getClass().getName().contains("StorageReplicationStartException") && e.getMessage().contains("Failed to start Storage Replication")){ //$NON-NLS-1$ //$NON-NLS-2$
				
				// Recognized from the exception class name text and message. It is logged with the
				// start-failure message, marked unrecoverable, and recorded against the source
				// volume name in failedVolumeNames.
				LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,LogMessages.REPLICATION_FAILED_SSL_ISSUE, e.getMessage());
				String startMsg = LogUtil.getMessage(null, LogMessages.REPLICATION_FAILED_SSL_ISSUE, e.getMessage());
				snapshotInfo.setReplicated(false);
				snapshotInfo.setUnrecoverableError(true);
				snapshotInfo.setLastMessage(startMsg);
				replicationWorkerInfo.getFailedVolumeNames().put(srcVolume.getName(), startMsg);
				return null;
			}
			
			// Generic failure path. The flag is set first and is cleared again below only for the
			// "has already been synced" wording.
			snapshotInfo.setUnrecoverableError(true);

			logger.info("replication failed reason:", e); //$NON-NLS-1$

			LogMessages msgCode;

			if (isOffload) {
				msgCode = LogMessages.OFFLOAD_FAILED_MSG;
			} else {
				msgCode = LogMessages.REPLICATION_FAILED_MSG;
			}
			String msg;

			// A null or empty exception message is replaced with "Unable to replicate volume"
			// inside the offload or replication failure text.
			if ((e.getMessage() != null) && (!e.getMessage().isEmpty())) {
				msg = LogUtil.getMessage(null, msgCode, new Object[] { e.getMessage() });
			} else {
				msg = LogUtil.getMessage(null, msgCode, new Object[] { "Unable to replicate volume" });
			}

			// Matched case-insensitively, so "Has Already Been Synced" also counts. The error
			// becomes a warning and the unrecoverable flag is cleared, but the snapshot is not
			// marked replicated.
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("has already been synced")) { //$NON-NLS-1$
				snapshotInfo.setUnrecoverableError(false);
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, new Object[] { msg });
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, new Object[] { msg });
			}

			snapshotInfo.setLastMessage(msg);
			replicationWorkerInfo.getFailedVolumeNames().put(srcVolume.getName(), msg);
			return null;
		} finally {
			// token is null when the failure came before the resource request, so nothing is
			// released in that case.
			if (token != null) {
				logger.info("Release token " + token.getRequest().getRequesterName());
				resourceManager.releaseResourceToken(token);
			}
		}
	}

	/**
	 * Builds a fresh ProtectionInfo for one catalog object. Source-side objects are typed SNAPSHOT
	 * with the sub-policy type as original, offloads use the sub-policy type with original BACKUP
	 * plus offload details, and other copies are REPLICATION with original BACKUP.
	 */
	private ProtectionInfo getProtectionInfo(boolean isSourceSnap, VolumeSnapshotInfo snapshotInfo) {
		String subPolicyType = getSubPolicyType();
 		String subPolicySubType = (String) replicationWorkerInfo.getTaskContext().getParameters().getParameter("subpolicySubType"); 

		String subPolicyLabel = replicationWorkerInfo.getJobHelper().getSubPolicyLabel(replicationWorkerInfo.getSubPolicyName());
		if (subPolicyLabel == null) {
			subPolicyLabel = replicationWorkerInfo.getSubPolicyName();
		}
		
		// Policy name here comes from replicationWorkerInfo, whereas generateRecoveryPointPk and
		// getRecoveryPoint read it from the policy snapshot.
		ProtectionInfo info = new ProtectionInfo();
		info.setPolicyName(replicationWorkerInfo.getPolicyName());
		info.setSubPolicyName(replicationWorkerInfo.getSubPolicyName());

		if (isSourceSnap) {
			info.setSubPolicyType("SNAPSHOT");
			info.setOriginalSubPolicyType(subPolicyType);
		} else if (isOffload) {
			// The offload details copy the partner, provider name, provider type and provider id
			// from VolumeReplicationInfo.
			info.setSubPolicyType(subPolicyType);
			info.setOriginalSubPolicyType("BACKUP");
			ProtectionInfo.OffloadInfo offloadInfo = new ProtectionInfo.OffloadInfo();
			offloadInfo.setOffloadPartnerId(replicationWorkerInfo.getVolumeReplicationInfo().getPartnerId());
			offloadInfo.setOffloadProvider(replicationWorkerInfo.getVolumeReplicationInfo().getProviderName());
			offloadInfo.setOffloadType(replicationWorkerInfo.getVolumeReplicationInfo().getProviderType());
			offloadInfo.setOffloadProviderId(replicationWorkerInfo.getVolumeReplicationInfo().getProviderId());
			info.setOffloadInfo(offloadInfo);
		} else {
			// Non-source, non-offload copies get fixed REPLICATION and BACKUP types no matter what
			// getSubPolicyType returned.
			info.setSubPolicyType("REPLICATION");
			info.setOriginalSubPolicyType("BACKUP");
		}

		info.setSubPolicyLabel(subPolicyLabel);
		info.setSubPolicySubType(subPolicySubType);
		info.setProtectionTime(snapshotInfo.getProtectionTime());
		info.setRecoveryPoint(snapshotInfo.getRecoveryPoint());
		return info;
	}
	
	private void catalogSrcNode(VolumeSnapshotInfo snapshotInfo) {
		// Converts the source server's catalog object into a StorageCatalogServer with its paths
		// filled in, and tags it with the server's site id.
		StorageCatalogServer srcNodeSystemInfo = StorageCatalogPathUtil.addPaths(getSrcNode(),
				ObjectMappingUtil.convert(getSrcNode().getCatalogObject(), StorageCatalogServer.class), new StoragePathBuilder());
		srcNodeSystemInfo.setSiteId(getSrcNode().getSiteId());

		// Marked as a source-side object, so its protection info carries type SNAPSHOT.
		srcNodeSystemInfo.setProtectionInfo(getProtectionInfo(true, snapshotInfo));

		// Persisted under the source node name and id for this session. The other catalog helpers
		// use the same call shape with their own node and object.
		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				getSrcNode().getName(), 
				getSrcNode().getId(),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogServer[] { srcNodeSystemInfo });
	}

	private void catalogSrcStorage(VolumeSnapshotInfo snapshotInfo) {
		// Changes the shared srcStorage field itself, so the protection info set here stays on it
		// for the rest of the run.
		getSrcStorage().setProtectionInfo(getProtectionInfo(true, snapshotInfo));

		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				getSrcStorage().getName(), 
				String.valueOf(getSrcStorage().getId()),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogStorage[] { getSrcStorage() });
	}
	
	private void catalogDstStorage() {
		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				getDstStorage().getName(), 
				String.valueOf(getDstStorage().getId()),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogStorage[] { getDstStorage() });
	}
	
	public RecoveryPoint catalogRecoveryPoint(StorageVolume volume, StorageSnapshot snapshot, VolumeSnapshotInfo snapshotInfo)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		// Builds the recovery point and persists it under the source node for this session, then
		// returns the object that was stored.
		RecoveryPoint rp = getRecoveryPoint(volume, snapshot, snapshotInfo);

		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				getSrcNode().getName(), 
				getSrcNode().getId(),
				replicationWorkerInfo.getSessionId(),
				new RecoveryPoint[] { rp });

		return rp;
	}

	/**
	 * The recovery point's primary key is the key made by generateRecoveryPointPk. Protection time
	 * is filled in only when the replicated snapshot can be found by name on the given volume with
	 * a creation time; lookup errors are only logged.
	 */
	public RecoveryPoint getRecoveryPoint(StorageVolume srcVolume, StorageSnapshot snapshot, VolumeSnapshotInfo snapshotInfo)
			throws StorageConnectionException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		RecoveryPoint rp = new RecoveryPoint();

		String subPolicyLabel = replicationWorkerInfo.getJobHelper().getSubPolicyLabel(replicationWorkerInfo.getSubPolicyName());
		if (subPolicyLabel == null) {
			subPolicyLabel = replicationWorkerInfo.getSubPolicyName();
		}
		
		
		String policyName = replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getName();
		rp.setPolicyName(policyName);
		rp.setPolicyType(replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getType());
		rp.setPolicyId(replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getId());
		rp.setSubPolicyName(replicationWorkerInfo.getSubPolicyName());
		rp.setSubPolicyLabel(subPolicyLabel);
		try {
			StorageSnapshot snap = null;
			// The map is filled by replicateData, keyed by source snapshot id and holding the
			// target snapshot name. A snapshot without an entry leaves protection time unset.
			String snapName = replicationWorkerInfo.getReplicatedSnapNames().get(snapshot.getId());
			logger.info("replicatedSnapNames " + snapName); //$NON-NLS-1$

			if (snapName != null) {
				snap = srcVolume.getSnapshotByName(snapName, null);
				if (snap == null) {
					logger.info("snap is null. Possible truncation issue"); //$NON-NLS-1$
				}
			}
			// The creation time is only checked to be present; the protection time itself comes
			// from snapshotInfo.
			if ((snap != null) && (snap.getCatalogObject() != null) && (snap.getCatalogObject().getCreationTime() != null)) {
				rp.setProtectionTime(snapshotInfo.getProtectionTime());
			}
		} catch (Exception e) {
			LogUtil.jobLogError(logger, e.getMessage(), e);
		}
		rp.setName(policyName);
		// Setting the key from snapshotInfo links this recovery point to the protection info and
		// catalog snapshots, which carry the same key.
		rp.setPrimaryKey(snapshotInfo.getRecoveryPoint());

		return rp;
	}

	private void catalogDestNode() {
		// The destination node is converted and cataloged the same way as the source node, but
		// without protection info.
		StorageCatalogServer node = StorageCatalogPathUtil.addPaths(getDstNode(),
				ObjectMappingUtil.convert(getDstNode().getCatalogObject(), StorageCatalogServer.class), new StoragePathBuilder());
		node.setSiteId(getDstNode().getSiteId());

		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				getDstNode().getName(),
				getDstNode().getId(),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogServer[] { node });
	}

	/**
	 * Catalogs the storage objects for one replicated snapshot. Source node, storage, recovery
	 * point and source snapshot are cataloged only for servers that do not replicate existing
	 * snapshots, and the source snapshot part further needs compulsory source snapshots.
	 * Destination node, storage, volume, snapshot and the replica session are cataloged every
	 * time.
	 */
	private void catalogReplicaSnapVolumeData(StorageVolume srcVolume, StorageVolume dstVolume, 
			StorageReplicationVolume replicationVolume, VolumeSnapshotInfo snapshotInfo, StorageSnapshot dstSnapshot)
					throws StorageConnectionException, StorageSnapshotGetException,
					StorageSnapshotNotFoundException {

		try {
			// The task status shows a cataloging message while this step runs.
			String msg = LogUtil.getMessage(null, LogMessages.CATALOGING, new Object[] {});
			printTaskCurrentAction(msg);
			
			// The snapshot's version id serves as the replication id on both the source and the
			// destination snapshot records.
			String snapshotReplicationID = snapshotInfo.getSnapshotVersionId();
			
			// Check if it is not new
			if (!getSrcNode().supportsExistingSnapshotReplication()) {
				// catalog source node
				catalogSrcNode(snapshotInfo);
				// catalog source storage
				catalogSrcStorage(snapshotInfo);
				
				StorageSnapshot srcSnapshot = null;
				
				// Only these servers have a source snapshot to look up, so only they get the
				// recovery point and source volume and snapshot records.
				if (getSrcNode().supportsCompulsorySrcReplicationSnapshot()) {
					srcSnapshot = srcVolume.getSnapshot(snapshotInfo.getSrcSnapshotId());
					//catalog snapshot and catalog replication session information.
					logger.info("Cataloging snapshot " + snapshotInfo.getSnapshotName() + " on volume " + dstVolume.getName()); //$NON-NLS-1$ //$NON-NLS-2$
					
					// The recovery point is cataloged before the source volume and snapshot that
					// refer to it by key.
					catalogRecoveryPoint(srcVolume, srcSnapshot, snapshotInfo);

					// A null parent volume marks these records as primary.
					catalogSnapshotAndVolume(getSrcNode(), srcVolume, srcSnapshot, snapshotReplicationID, null, snapshotInfo);
				}
			}

			// catalog destination node & storage
			catalogDestNode();
			// Destination server and storage are cataloged before the destination volume and
			// snapshot.
			catalogDstStorage();

			//catalog in storageSnapshot, dstSnapshot is someparameter, it is required to collect version ID
			catalogSnapshotAndVolume(getDstNode(), dstVolume, dstSnapshot, snapshotReplicationID, srcVolume, snapshotInfo);

			//catalog the replicaSession
			catalogReplica(replicationVolume, snapshotInfo);
		} catch (Exception e) {
			// Logs and rethrows the same exception; Java's precise rethrow keeps the method's
			// declared checked exceptions valid.
			logger.error("Unable to catalog data. Error: " + e.getMessage()); //$NON-NLS-1$
			throw e;
		}
	}

	private void catalogReplica(StorageReplication replica, VolumeSnapshotInfo snapshotInfo) {
		// Nothing is cataloged for a null replica.
		if (replica == null) {
			return;
		}
		// catalog replication session
		StorageCatalogReplication repInstance = ObjectMappingUtil.convert(
				replica.getCatalogObject(), StorageCatalogReplication.class);
		// The replica's catalog object is converted and enriched with both server names,
		// non-source protection info, the replication task id and the partner id.
		repInstance.setSourceStoragerServerName(this.getSrcNode().getName());
		repInstance.setTargetStorageServerName(this.getDstNode().getName());
		repInstance.setProtectionInfo(getProtectionInfo(false, snapshotInfo));
		repInstance.setReplicationTaskId(replicationWorkerInfo.getReplicationTaskId());
		repInstance.setPartnerId(replicationWorkerInfo.getVolumeReplicationInfo().getPartnerId());
		
		String storageType = replicationWorkerInfo.getVolumeReplicationInfo().getStorageType();
		
		// A null storage type is recorded as "vsnap".
		if (storageType == null) {
			storageType = "vsnap"; //$NON-NLS-1$
		}
		
		repInstance.setReplicationType(storageType);

		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				getSrcNode().getName(), 
				getSrcNode().getId(),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogReplication[] { repInstance });
	}

	private void catalogReplicatedSnapshotInfo(ProtectionInfo protectionInfo, VolumeSnapshotInfo snapshotInfo) {
		if (snapshotInfo == null) {
			return;
		}

		// catalog replication snapshot info
		StorageSnapshotReplication replicatedSnapshotInfo = new StorageSnapshotReplication(snapshotInfo);

		// The primary key is the destination volume's key, so setDstVolume must have run before
		// this method is called.
		replicatedSnapshotInfo.setPrimaryKey(getDstVolume().getKey());
		replicatedSnapshotInfo.setProtectionInfo(protectionInfo);

		replicatedSnapshotInfo.getReplicatedSnapshot().setStorageType(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType());
		replicatedSnapshotInfo.getReplicatedSnapshot().setPartnerId(replicationWorkerInfo.getVolumeReplicationInfo().getPartnerId());
		replicatedSnapshotInfo.getReplicatedSnapshot().setBackupStorageId(replicationWorkerInfo.getVolumeReplicationInfo().getBackupStorageId());
		replicatedSnapshotInfo.getReplicatedSnapshot().setBackupStorageVolumeId(replicationWorkerInfo.getVolumeReplicationInfo().getBackupStorageVolumeId());	
		
		// Replicated snapshots are stored as normal provider objects; the rest are stored as error
		// objects, with no session id passed.
		if (snapshotInfo.isReplicated()) {
			replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
					getSrcNode().getName(), 
					getSrcNode().getId(),
					replicationWorkerInfo.getSessionId(),
					new StorageSnapshotReplication[] { replicatedSnapshotInfo });

		} else {
			replicationWorkerInfo.getCatalogProvider().persistProviderErrorObjects(
					getSrcNode().getName(), 
					getSrcNode().getId(),
					new StorageSnapshotReplication[] { replicatedSnapshotInfo });
		}
	}

	/**
	 * Finds the newest catalog version of a replication whose target is the given volume and
	 * storage, limited to storage types that support backup. Returns null when nothing matches.
	 */
	private StorageCatalogReplication getBackupReplicationInfo(String jobId, String volId, String storageId) {
		List<FilterSpec> filterSpecs = null;
		// The list of storage types goes in as the value of an IN condition on replicationType.
		List<String> storageTypes = StorageType.supportsBackup();
		
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId); //$NON-NLS-1$ //$NON-NLS-2$
		
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetStorageId", "=", storageId); //$NON-NLS-1$ //$NON-NLS-2$
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetObjectId", "=", volId); //$NON-NLS-1$ //$NON-NLS-2$
		
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "IN", storageTypes); //$NON-NLS-1$ //$NON-NLS-2$
		
		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"sessionId\""); 
		sort.put("direction", "\"DESC\""); 
		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// VERSIONONLY selects version records, in contrast to the BASEONLY query in
		// getLatestStorageReplicationInstance; the descending sessionId sort with limit 1 again
		// gives the newest record.
		List<StorageCatalogReplication> dbs = replicationWorkerInfo.getCatalogProvider().query(new StorageCatalogReplication(), 
				filterString, sortList.toString(), 0, 1, CollectionCriteria.VERSIONONLY.name());

		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		}

		return null;
	}

	private StorageCatalogVolume getVolumeInfo(String jobId, String volId, String storageId) {
		List<FilterSpec> filterSpecs = null;

		// Returns the newest catalog volume version for the job that matches the two ids, or null
		// when none does.
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId); //$NON-NLS-1$ //$NON-NLS-2$

		// Trying to find volume using mix of storageid and volumeid. For some volumes this may not be useful
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", storageId); //$NON-NLS-1$ //$NON-NLS-2$
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", volId); //$NON-NLS-1$ //$NON-NLS-2$

		List<Object> sortList = new ArrayList<Object>();
		Map<String, Object> sort = new HashMap<String, Object>();
		sort.put("property", "\"sessionId\""); 
		sort.put("direction", "\"DESC\""); 
		sortList.add(sort);

		String filterString = ApiFilterUtils.getFilterString(filterSpecs);

		// Same paging as the other lookups: offset 0, at most one record, newest session first.
		List<StorageCatalogVolume> dbs = replicationWorkerInfo.getCatalogProvider().query(
				new StorageCatalogVolume(),
				filterString,
				sortList.toString(),
				0, 1,
				CollectionCriteria.VERSIONONLY.name());

		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		}

		return null;
	}

	/**
	 * Describes the primary volume for a snapshot record. When the copy source is REPLICATION
	 * (matched case-insensitively) it traces back through the catalog to the volume that was
	 * replicated; otherwise it uses the given volume and the source node. An empty VolumeInfo is
	 * returned when the trace fails.
	 */
	private VolumeInfo getBackupVolumeInfo(StorageVolume volParent, String source) {
		VolumeInfo volumeInfo = new VolumeInfo();

		// getCopySource must not be null here, because equalsIgnoreCase is called on it.
		if (source.equalsIgnoreCase("REPLICATION")) { //$NON-NLS-1$
			String jobId = replicationWorkerInfo.getTaskContext().getJobsessionContext().getJobId();
			//here we are trying to determine replication of a source volume
			StorageCatalogReplication catalogReplicationInfo = getBackupReplicationInfo(jobId, volParent.getId(), volParent.getStorageId());

			if (catalogReplicationInfo != null) {
				// The replication record's source storage id and source object id are used to look
				// up the original volume; its name, id and site, plus the replication's source
				// storage, fill the VolumeInfo.
				StorageCatalogVolume volumeDTO = getVolumeInfo(
						jobId, 
						catalogReplicationInfo.getSourceStorageId(), 
						catalogReplicationInfo.getSourceObjectId());

				if (volumeDTO != null) {
					volumeInfo.setName(volumeDTO.getName());
					volumeInfo.setPrimaryKey(volumeDTO.getStorageVolumeId());
					volumeInfo.setNodeName(catalogReplicationInfo.getSourceStorageName());
					volumeInfo.setProviderNodeId(catalogReplicationInfo.getSourceStorageId());
					volumeInfo.setSiteId(volumeDTO.getSiteId());
				} else {
					logger.error("Unable to determine source backup volume for " + volParent.getName()); //$NON-NLS-1$
				}
			} else {
				logger.error("Unable to determine source replication volume for " + volParent.getName()); //$NON-NLS-1$
			}
		} else {
			// Outside the REPLICATION case the volume passed in is treated as the primary itself,
			// with the source node as its provider.
			volumeInfo.setName(volParent.getName());
			volumeInfo.setPrimaryKey(volParent.getId());
			volumeInfo.setNodeName(getSrcNode().getName());
			volumeInfo.setProviderNodeId(getSrcNode().getId());
			volumeInfo.setSiteId(getSrcNode().getSiteId());
		}
		return volumeInfo;
	}

	/**
	 * Catalogs one volume and then one snapshot under the given node. A null volParent marks them
	 * primary (source side); otherwise they are replicas, and the volume gets the auto-provisioned
	 * sub-policy name.
	 */
	private void catalogSnapshotAndVolume(StorageServer node, StorageVolume storageVol, StorageSnapshot storageSnap, 
			String snapshotReplicationID, StorageVolume volParent, VolumeSnapshotInfo snapshotInfo) 
					throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {

		StorageCatalogVolume volume;
		StorageCatalogSnapshot snapshot;

		boolean isPrimary = true;

		// The storage volume's catalog object is converted to a StorageCatalogVolume with paths
		// before the protection data is attached.
		volume = StorageCatalogPathUtil.addPaths(storageVol,
				ObjectMappingUtil.convert(storageVol.getCatalogObject(), StorageCatalogVolume.class), new StoragePathBuilder());
		if (volParent != null) {
			volume.setAutoProvisionedsubPolicyName(replicationWorkerInfo.getSubPolicyName());
			isPrimary = false;
		}

		// The two branches differ only in the flag passed to getProtectionInfo; both attach one
		// storage snapshot entry and the source node's label prefixes.
		if (isPrimary) {
			volume.setProtectionInfo(getProtectionInfo(true, snapshotInfo));

			StorageSnapshotInfo snapInfo = new StorageSnapshotInfo();
			snapInfo.setStorageSnapshotId(storageSnap.getId());
			snapInfo.setStorageType(storageSnap.getStorageType());
			snapInfo.setSnapshotReplicationId(snapshotReplicationID);

			volume.getProtectionInfo().setSnapLabels(getSnapPrefixes(getSrcNode(), storageVol));
			volume.getProtectionInfo().setStorageSnapshots(new StorageSnapshotInfo[] { snapInfo });
		} else {
			volume.setProtectionInfo(getProtectionInfo(false, snapshotInfo));

			StorageSnapshotInfo snapInfo = new StorageSnapshotInfo();
			snapInfo.setStorageSnapshotId(storageSnap.getId());
			snapInfo.setStorageType(storageSnap.getStorageType());
			snapInfo.setSnapshotReplicationId(snapshotReplicationID);

			volume.getProtectionInfo().setSnapLabels(getSnapPrefixes(getSrcNode(), storageVol));
			volume.getProtectionInfo().setStorageSnapshots(new StorageSnapshotInfo[] { snapInfo });
		}

		// Check for offload type
		replicationWorkerInfo.getVolumeReplicationInfo().getProviderId();
		// The volume's storage type may be null here, even though the local copy below falls back
		// to "vsnap" for the offload test.
		volume.setStorageType(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType());
		
		String storageType = replicationWorkerInfo.getVolumeReplicationInfo().getStorageType();
		// Example: types "cloud" or "ARCHIVE" get offload partner and provider ids; null becomes
		// "vsnap" and gets none.
		if (storageType == null) {
			storageType = "vsnap"; //$NON-NLS-1$
		}

		if (storageType.equalsIgnoreCase("CLOUD") || storageType.equalsIgnoreCase("ARCHIVE")) { //$NON-NLS-1$ //$NON-NLS-2$
			volume.setOffloadPartnerId(replicationWorkerInfo.getVolumeReplicationInfo().getPartnerId());
			volume.setOffloadProviderId(replicationWorkerInfo.getVolumeReplicationInfo().getProviderId());
		}

		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				node.getName(), 
				node.getId(),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogVolume[] { volume });

		// The snapshot is built after the volume has been persisted and takes the volume's primary
		// key as its parent key.
		snapshot = ObjectMappingUtil.convert(storageSnap.getCatalogObject(), StorageCatalogSnapshot.class);
		snapshot.setSnapshotVersionId(snapshotReplicationID);
		snapshot.setParentPrimaryKey(volume.getPrimaryKey());
		// The primary flag is passed to getProtectionInfo and also set on the result, so source
		// snapshots are typed SNAPSHOT and marked primary.
		snapshot.setProtectionInfo(getProtectionInfo(isPrimary, snapshotInfo));
		snapshot.getProtectionInfo().setPrimary(isPrimary);
		snapshot.getProtectionInfo().setStorageProfileId(swfId);
		snapshot.getProtectionInfo().setStorageProfileName(swfName);
		snapshot.setRecoveryPoint(snapshotInfo.getRecoveryPoint());
		snapshot.getProtectionInfo().setSnapLabels(getSnapPrefixes(getSrcNode(), storageVol));
		snapshot.setSiteId(node.getSiteId());

		// A replica snapshot traces its primary volume through volParent; a primary snapshot uses
		// its own volume.
		if (volParent != null) {
			//backup volume
			VolumeInfo volumeInfo = getBackupVolumeInfo(volParent, replicationWorkerInfo.getCopySource());
			// Resolved through getBackupVolumeInfo, which may query the catalog when the copy
			// source is REPLICATION.
			snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
			
		} else if (storageVol != null) {
			//backup volume
			VolumeInfo volumeInfo = getBackupVolumeInfo(storageVol, replicationWorkerInfo.getCopySource());
			snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
		}

		snapshot.setStorageType(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType());
		
		if (storageType.equalsIgnoreCase("CLOUD") || storageType.equalsIgnoreCase("ARCHIVE")) { //$NON-NLS-1$ //$NON-NLS-2$
			snapshot.setOffloadPartnerId(replicationWorkerInfo.getVolumeReplicationInfo().getPartnerId());
			snapshot.setOffloadProviderId(replicationWorkerInfo.getVolumeReplicationInfo().getProviderId());
		}

		replicationWorkerInfo.getCatalogProvider().persistProviderObjects(
				node.getName(),
				node.getId(),
				replicationWorkerInfo.getSessionId(),
				new StorageCatalogSnapshot[] { snapshot });
	}

	/**
	 * Returns the snapshot label prefixes used to tag catalog records and to choose which
	 * snapshots condense may remove. The result is a new list, so callers cannot change the cached
	 * set.
	 */
	private List<String> getSnapPrefixes(StorageServer node, StorageVolume volume) {
		Set<String> prefixes;

		String subPolicyName = replicationWorkerInfo.getSubPolicyName();
		String subPolicyId = replicationWorkerInfo.getSubPolicyId();
		if (volume != null) {
			// The cache is keyed by volume name only, so two volumes with the same name on
			// different nodes share one entry.
			if (snapLabels.containsKey(volume.getName())) {
				prefixes = snapLabels.get(volume.getName());
			} else {
				StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(node, volume);
				// Starts from the labels already cataloged for this job and sub-policy on this
				// volume; the returned set must allow adds, because the current prefix is appended
				// to it.
				prefixes = volHelper.getCatalogedSnapshotLabels(replicationWorkerInfo.getTaskContext().getJobsessionContext().getJobId(), subPolicyName);
				// Adds the prefix built from the sub-policy id and name, policy id and replication
				// task id, then caches the set so later calls skip the catalog query.
				prefixes.add(replicationWorkerInfo.getJobHelper().getSnapshotPrefix(subPolicyId, subPolicyName, replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getId(), replicationWorkerInfo.getReplicationTaskId()));
				snapLabels.put(volume.getName(), prefixes);
			}
		} else {
			prefixes = new HashSet<String>();
			// Without a volume, the set holds only the current prefix and the legacy prefix for
			// the sub-policy name and policy id.
			prefixes.add(replicationWorkerInfo.getJobHelper().getSnapshotPrefix(subPolicyId, subPolicyName, replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getId(), replicationWorkerInfo.getReplicationTaskId()));
			prefixes.add(replicationWorkerInfo.getJobHelper().getLegacySnapshotPrefix(subPolicyName, replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getId()));
			snapLabels.put(volume.getName(), prefixes);
		}
		
		return new ArrayList<String>(prefixes);
	}

	private void condense(StorageServer node, StorageVolume volume, int retentionInstances, int retentionAge) 
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotCondenseException {

		// A null node or volume is logged as an error and the method returns without throwing.
		if (node == null || volume == null) {
			String msg = LogUtil.getMessage(null, LogMessages.NODE_VOLUME_NOTSPECIFIED, new Object[] {});
			LogUtil.jobLogError(logger, msg);
		} else {
			String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_SNAPSHOT, volume.getName(), node.getName());
			printTaskCurrentAction(msg);

			LogUtil.jobLog(logger, msg);

			// The same prefixes are used for storage condensing and for catalog cleanup, so both
			// act on the same set of labeled snapshots.
			List<String> snapPrefixes = getSnapPrefixes(node, volume);

			// Retention age and instance count are handed to the volume, and snapshots without one
			// of the prefixes are not candidates.
			StorageCondenseResults deleteSnapRes = volume.condenseSnapshots(retentionAge, retentionInstances, snapPrefixes);
		
			//delete the snapshot from the catalog in case of storage.
			condenseCatalog(node, volume, snapPrefixes, deleteSnapRes.getLogicallyDeletedSnapshots());
			
			// Catalog cleanup has already run by this point. Any non-null combined exception text,
			// whether or not it mentions "Locked", is rethrown as
			// StorageSnapshotCondenseException.
			String exceptionList = deleteSnapRes.getCombinedExceptionList();
			if (exceptionList != null) {
			  if (!exceptionList.contains("Locked")) {
				
			} else if (exceptionList.contains("Locked")) {//$NON-NLS-1$
			   }
				throw new StorageSnapshotCondenseException(exceptionList);
			}
		}
	}

	private void condenseCatalog(StorageServer node,
								 StorageVolume volume, List<String> snapPrefixes, List<String> logicallyDeletedSnapIds) 
			throws StorageConnectionException, StorageSnapshotGetException{
		// Each call connects a new application catalog and wraps it with the job session context;
		// the result is also stored in appCatalogProviderContext.
		appCatalogProviderContext = new AppCatalogProviderContext((ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null), replicationWorkerInfo.getTaskContext().getJobsessionContext(), null);
		StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(node, volume);
		// Asks the volume helper for catalog snapshots with these prefixes that no longer exist on
		// storage or were logically deleted by the condense step.
		List<StorageCatalogSnapshot> snapshots = volHelper.getSnapshotsNotInStorage(volume, snapPrefixes, replicationWorkerInfo.getSubPolicyName(), replicationWorkerInfo.getTaskContext().getJobsessionContext().getJobId(), logicallyDeletedSnapIds);
		
		//delete catalog snapshots
		CatalogCondense catCondense = new CatalogCondense();
		logger.info("Catalog: Number of snapshots for condensing:"+snapshots.size()); //$NON-NLS-1$
		// Each stale catalog snapshot is condensed one by one through CatalogCondense with the
		// provider, application catalog context and task context.
		for (StorageCatalogSnapshot snapshot : snapshots) {
			logger.info("Condense storage catalog snapshot:"+snapshot.getName()); //$NON-NLS-1$
			catCondense.condenseStorageSnapshot(snapshot, replicationWorkerInfo.getCatalogProvider(), appCatalogProviderContext, true, replicationWorkerInfo.getTaskContext(), catalogFactory, messageSource);
		}
	}
	
	private void condense(StorageVolume srcVolume, StorageVolume dstVolume) 
			throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotCondenseException {

		// Errors from source and destination are collected so that a source failure does not stop
		// the destination condense; one combined exception is thrown at the end.
		boolean hasCondenseFailed = false;
		StringBuffer exceptionList = new StringBuffer();
		
		String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_SNAPSHOT, srcVolume.getName(), getSrcNode().getName());

		// The source is condensed only when the server does not replicate existing snapshots and
		// needs compulsory source snapshots; the progress message names the source either way.
		if (!getSrcNode().supportsExistingSnapshotReplication()) {
			printTaskCurrentAction(msg);
			LogUtil.jobLog(logger, msg);

			// Condense the source
			if (getSrcNode().supportsCompulsorySrcReplicationSnapshot()) {
				try {
					// Source retention comes from getSrcRetention. Only
					// StorageSnapshotCondenseException is collected; other exceptions propagate at
					// once.
					condense(getSrcNode(), srcVolume, replicationWorkerInfo.getSrcRetention().getInstances(),
							replicationWorkerInfo.getSrcRetention().getAge());
				} catch (StorageSnapshotCondenseException e) {
					exceptionList.append(e.getMessage() + " \n"); //$NON-NLS-1$
					hasCondenseFailed = true;
				}
			}
		}

		// Condense destination
		try {
			// The destination always uses getDstRetention. Its error text is appended after the
			// source text, which ends with a newline.
			condense(getDstNode(), dstVolume, replicationWorkerInfo.getDstRetention().getInstances(),
					replicationWorkerInfo.getDstRetention().getAge());
		} catch (StorageSnapshotCondenseException e) {
			exceptionList.append(e.getMessage());
			hasCondenseFailed = true;
		}
		
		if (hasCondenseFailed) {
			throw new StorageSnapshotCondenseException(exceptionList.toString());
		}
	}

	private StorageReplicationVolume getStorageReplica(StorageVolume srcVolume, ReplicationParams options)
			throws StorageException {
		StorageReplicationVolume replicationVolume = null;

		try {
			// Without a replication id no lookup is made and null is returned, which makes
			// replicateData create a new replica.
			if (options.getStorageReplicationId() != null) {
				logger.info("getting replication volume for replciationId: " + options.getStorageReplicationId()); //$NON-NLS-1$
				replicationVolume = srcVolume.getReplication(options);
			} else {
				logger.info("No storageReplicationId defined for: " + srcVolume.getName()); //$NON-NLS-1$
			}
			return replicationVolume;
		} catch (StorageVolumeNotFoundException e) {
			// A missing volume on the storage side is also reported as null, meaning "no replica".
			logger.info("Unable to find Storage volume " + srcVolume.getName()); //$NON-NLS-1$
			return null;
		} catch (StorageReplicationCreateException | StoragePoolGetException e) {
			// Create or pool errors whose message contains "NOT FOUND" or "not found" also mean
			// "no replica"; any other message is rethrown.
			if (e != null && ((e.getMessage().contains("NOT FOUND")) || e.getMessage().contains("not found"))) { //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			} else {
				throw e;
			}
		}
		
	}

	void printTaskCurrentAction(String msg) {
		String key = LogUtil.getMessage(null, LogMessages.PROTECTION_STATUS_PROCESSING, new Object[] {});
		// A null message removes the processing entry instead of setting it; the update is sent in
		// both cases.
		if (msg != null) {
			replicationWorkerInfo.getTaskStatusUpdate().setStatus(key, msg);
		} else {
			replicationWorkerInfo.getTaskStatusUpdate().removeEntry(key);
		}
		replicationWorkerInfo.getTaskStatusUpdate().sendStatusUpdate();
	}

	// Replica creation is serialized across all workers
	private static synchronized StorageReplicationVolume createReplica(StorageVolume srcVolume, ReplicationParams options)
			throws StorageConnectionException, StorageReplicationCreateException {
		StorageReplicationVolume storageReplicationVolume = null;

		try {
			// Because the method is static synchronized, no two workers in this class run
			// createReplication at the same time.
			storageReplicationVolume = srcVolume.createReplication(options);
		} catch (StorageDuplicatRelationshipException e) {
			// A duplicate relationship makes every replication of this partner type on the volume
			// be destroyed, and creation is tried once more; a second failure propagates.
			logger.info(
					"Destroying alreaady existing relationship not in catalog " + options.getStorageReplicationId()); //$NON-NLS-1$
			srcVolume.destroyAllReplicationOnVolume(options.getPartnerType());

			storageReplicationVolume = srcVolume.createReplication(options);
		}

		return storageReplicationVolume;
	}
	/**
	 * Gets the replication relationship for one snapshot: an existing one when getStorageReplica
	 * finds it, else a newly created and cataloged one. Unless consistency groups are on, it then
	 * records the snapshot name mapping, waits for the updater and starts async snapshot
	 * replication.
	 */
	private StorageReplicationVolume replicateData(StorageVolume srcVolume, StorageVolume dstVolume, ReplicationParams options, VolumeSnapshotInfo snapshotInfo) 
			throws Exception {
		
		// The log message differs by server capability: snapshot-level wording with snapshot name
		// and id, or a plain volume-to-volume message.
		if (getSrcNode().supportsExistingSnapshotReplication()) {
			Enum replicationMsg = LogMessages.REPLICATING_SNAPSHOT_DATA_REPLICATE;
			
			String targetServer;
			String targetVolume;
			
			// Offload targets are described by the provider endpoint and bucket instead of a
			// destination server and volume.
			if (isOffload) {
				if (options.getPartnerType() != null && options.getPartnerType().equalsIgnoreCase("archive")) { //$NON-NLS-1$
					replicationMsg = LogMessages.REPLICATING_SNAPSHOT_DATA_ARCHIVE;
				} else {
					replicationMsg = LogMessages.REPLICATING_SNAPSHOT_DATA_CLOUD;
				}
				targetServer = replicationWorkerInfo.getVolumeReplicationInfo().getProviderEndPoint();
				targetVolume = replicationWorkerInfo.getVolumeReplicationInfo().getProviderBucket();
			} else {
				targetServer = getDstNode().getName();
				targetVolume = options.getTargetVolumeName(); 
			}

			LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null,  
					replicationMsg, 
					new String[] {
						options.getSourceSnapshotName(),
						options.getSourceSnapshotId(),
						getSrcNode().getName(),
						srcVolume.getName(), 
						targetServer,
						targetVolume });
		} else {
			LogUtil.jobLog(logger,
					LogUtil.LogType.INFO,
					null, 
					LogMessages.REPLICATING_DATA.toString(),
					new String[] {
						getSrcNode().getName(),
						srcVolume.getName(),
						getDstNode().getName(),
						options.getTargetVolumeName() });
		}
		
		String oldReplicationId = null;
		
		// For an offload base copy the known relationship id is set aside and cleared, so
		// getStorageReplica returns null and a fresh relationship is created below.
		if (isOffload && replicationWorkerInfo.getVolumeReplicationInfo().isBase() && options.getStorageReplicationId() != null) {
			oldReplicationId = options.getStorageReplicationId();
			options.setStorageReplicationId(null);
		}
		
		StorageReplicationVolume replicationVolume = getStorageReplica(srcVolume, options);

		// Reached when no id was known, the id was cleared above, or the relationship was not
		// found.
		if (replicationVolume == null) {
			logger.info(LogUtil.getMessage(null, LogMessages.NO_REPLICA_FOUND, new Object[] {
					getSrcNode().getName(),
					srcVolume.getName(),
					getDstNode().getName(),
					options.getTargetVolumeName() }));
			
			String msg = null;
			if (isOffload) {
				LogUtil.jobLog(logger,
						LogUtil.LogType.INFO,
						null,
						LogMessages.CREATE_REPLICA.toString(),
						new String[] {
							getSrcNode().getName(), srcVolume.getName(),
							replicationWorkerInfo.getVolumeReplicationInfo().getProviderEndPoint(),
							replicationWorkerInfo.getVolumeReplicationInfo().getProviderBucket() });

				msg = LogUtil.getMessage(null, LogMessages.CREATING_REPLICA, new Object[] {});

			} else {
				LogUtil.jobLog(logger,
						LogUtil.LogType.INFO,
						null,
						LogMessages.CREATE_REPLICA.toString(),
						new String[] {
							getSrcNode().getName(),
							srcVolume.getName(),
							getDstNode().getName(),
							options.getTargetVolumeName() });

				msg = LogUtil.getMessage(null, LogMessages.CREATING_REPLICA, new Object[] {});
			}
			printTaskCurrentAction(msg);
					
			try {
				//for offload, remove existing relationship for this volume
				//this replication is offload and also it is a base
				if (isOffload) {
					// Destroy the replication
					if (replicationWorkerInfo.getVolumeReplicationInfo().isBase() && oldReplicationId != null){
						// Looks up the latest catalogued instance before removing the old
						// relationship.
						getLatestStorageReplicationInstance(srcVolume);
						LogUtil.jobLog(logger, "Removing existing volume relationship " + oldReplicationId + " for volume " + srcVolume.getName());
						try {
							// A failed removal is logged as a job error and creation still goes
							// ahead.
							srcVolume.destroyStorageReplicationOnVolume(oldReplicationId, options.getPartnerType());
						} catch (Exception e) {
							LogUtil.jobLogError(logger, "Unable to remove existing relationship " + e.getMessage(), e);
						}
					}
					logger.info("Resetting base marker to false");
					// Clearing the base marker on the shared VolumeReplicationInfo means later
					// snapshots in this run reuse the new relationship instead of recreating it.
					replicationWorkerInfo.getVolumeReplicationInfo().setBase(false);
				}
				// Created under the class-wide lock and cataloged at once, so the relationship is
				// recorded even if starting replication fails later.
				replicationVolume = createReplica(srcVolume, options);
				catalogReplica(replicationVolume, snapshotInfo);
			} catch (Exception e) {
				throw e;
			}
		}
		
		// With consistency groups enabled the relationship is neither started nor cataloged here.
		if (replicationWorkerInfo.isConsistencyGrpEnabled()) {
			// Don't prepare the volume replication now, do it later with the consistency group id generated
		} else {
			if (getSrcNode().supportsVolumeReplication()) {
				// Records which target snapshot name belongs to this source snapshot id;
				// getRecoveryPoint reads the mapping while cataloging.
				replicationWorkerInfo.getReplicatedSnapNames().put( options.getSourceSnapshotId(), options.getTargetSnapshotName());
				
				if (replicationWorkerInfo.getReplicationUpdater() != null) {
					List<VolInfo> volumesInfo = new ArrayList<VolInfo>();
					volumesInfo.add(new VolInfo(srcVolume.getCatalogObject().getPrimaryKey(), true));
					// Blocks in the updater for this source node and replication task, with one
					// volume entry, before replication is prepared.
					replicationWorkerInfo.getReplicationUpdater().waitForReplicationStart(getSrcNode().getKey(), replicationWorkerInfo.getReplicationTaskId(), volumesInfo);
				}
				
				// Prepare must come before start; both run only for servers that support volume
				// replication.
				replicationVolume.prepareAsyncSnapshotReplication();
				replicationVolume.startAsyncSnapshotReplication();
			}
			
			// Cataloged again after starting, so the session record reflects the state after the
			// start.
			catalogReplica(replicationVolume, snapshotInfo);
		}
		// return the replica
		return replicationVolume;
	}

	/**
	 * Builds the parameters for one snapshot copy: asynchronous sync with automatic init, target
	 * naming, partner data, an existing relationship id if one can be found, and the target pool
	 * with the most free space.
	 */
	public ReplicationParams getReplicationParameter(StorageVolume volume, VolumeSnapshotInfo snapshotInfo)
			throws StorageConnectionException, StoragePoolGetException {
		logger.info("Getting replication parameter for volume " + volume.getName() + " base:" + isBase); //$NON-NLS-1$ //$NON-NLS-2$

		StorageCatalogReplication replica = null;
		// The catalog lookup for an earlier relationship is skipped for a base copy; the live
		// lookup below still runs.
		if (!isBase) {
			replica = getLatestStorageReplicationInstance(volume);
		}
		// Cleared on every call, so in a base run only the first snapshot skips the catalog
		// lookup.
		isBase = false;

		ReplicationParams options = new ReplicationParams();

		options.setRpo(replicationWorkerInfo.getJobHelper().getReplCyclePeriodOption(replicationWorkerInfo.getSubPolicyName()));
		options.setSyncType(SyncronizationType.ASYNC);
		options.setSyncInitMethod(SyncronizationInitMethod.AUTO);
		
		// Temporary log snapshots keep the source snapshot name on the target; all others get a
		// generated name without the volume name.
		options.setTargetSnapshotName(snapshotInfo.isLogTemporary()?snapshotInfo.getSnapshotName():getSnapshotName(volume, false));
		options.setSourceSnapshotName(snapshotInfo.getSnapshotName());
		options.setIsAutoDelete(replicationWorkerInfo.isAutoDelete());
		// Set the source snapshot id here itself, so that we can make sure that we replicate only one snapshot
		options.setSourceSnapshotId(snapshotInfo.getSrcSnapshotId());
		
		options.setTargetServer(getDstNode());
		// This may pause in globalWait, which adds at least 200 ms per snapshot when a generated
		// name is needed.
		options.setTargetVolumeName(getTargetVolumeName(volume));
		
		options.setParternId(replicationWorkerInfo.getVolumeReplicationInfo().getPartnerId());
		options.setPartnerType(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType());
		options.setFsType(replicationWorkerInfo.getFsType());	

		// The catalog record stores the relationship id in its source object name field.
		if (replica != null) {
			logger.info("Found existing volume relationship with ID: " + replica.getSourceObjectName()); //$NON-NLS-1$
			options.setStorageReplicationId(replica.getSourceObjectName());
		} else {
			// See if the live relationship is available
			try {
				// There is no option to filter for the storage id 
				StorageReplication replication = volume.getStorageReplicationToTargetServer(getDstNode(), options);
				// A live relationship to the destination server supplies the id when the catalog
				// has none; any lookup error is only logged and the id stays unset.
				if (replication != null) {
					// Assuming the live relationship would have same target name
					options.setStorageReplicationId(replication.getId());
				}
			} catch (Exception e) {
				logger.info("Unable to find live replication for the job" + e); //$NON-NLS-1$
			}
		}

		try {
			// Uses the valid pool with the most free space. No valid pool is logged and raised as
			// XSBException.
			StoragePool pool = this.autoPickTargetSGPool(getDstNode());
			if (pool == null) {
				LogUtil.jobLog(logger,
						LogUtil.LogType.ERROR,
						null, 
						LogMessages.UNABLE_TO_GET_TARGET_POOL_FOR_VOLUME.name(),
						new String[] {
							volume.getName(),
							getDstNode().getName() });
				throw new XSBException("Unable to get pool information"); //$NON-NLS-1$
			}
			options.setTargetPoolId(pool.getId());
		} catch (StorageConnectionException | StoragePoolGetException e) {
			// Connection or pool lookup errors are only logged, so the options are returned
			// without a target pool id.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_GET_STORAGE_POOL_ID.name(),
					new String[] { e.getMessage() });
		}
		
		return options;
	}

	/**
	 * Example: helper name "rp1" and SLA "gold" give "rp1_gold"; with appendVolName and volume
	 * "v1" the result is "rp1_gold_v1". Names longer than 256 characters are cut before trimming.
	 */
	private String getSnapshotName(StorageVolume vol, boolean appendVolName) {
		String targetName = ""; //$NON-NLS-1$

		targetName += replicationWorkerInfo.getJobHelper().getSnapshotName(replicationWorkerInfo.getSubPolicyId(), 
									replicationWorkerInfo.getSubPolicyName(),
									replicationWorkerInfo.getTaskContext().getJobsessionContext().getPolicySnapshot().getId(),
				vol.getStorageType(), replicationWorkerInfo.getReplicationTaskId());
		targetName += "_" +getSlaName(); //$NON-NLS-1$
		if (appendVolName) {
			targetName += "_" + vol.getName(); //$NON-NLS-1$
		}
		
		if (targetName.length() > MAX_NAME_LENGTH) {
			targetName = targetName.substring(0, MAX_NAME_LENGTH);
		}
		
		// Remove leading and trailing whitespace
		targetName = targetName.trim();

		return targetName;
	}
	
	private String getSlaName(){
		StorageWorkFlowHelper swfHelper = (StorageWorkFlowHelper) replicationWorkerInfo.getTaskContext().getJobsessionContext().getProperty("SWF_HELPER");
		Map<String, String> stWorkFlows = swfHelper.getStorageWorkFlows();
		// The job session property SWF_HELPER must be present, because its map is read without a
		// null check.
		Iterator iterator = stWorkFlows.keySet().iterator();
	    
	    // Returns the value of whichever key the map's iterator gives first, and "unknown" when
	    // the map is empty.
	    if (iterator.hasNext()) {
	      String workFlow = (String) iterator.next();
	      String name = stWorkFlows.get(workFlow);
	      logger.info("SLA name: " + name);
	      return name;
	    } 
	      
	    return "unknown";
	}

	/**
	 * Auto assign target pool for the replication
	 * 
	 * @return StoragePool
	 * @throws StorageConnectionException
	 * @throws StoragePoolGetException
	 */
	protected StoragePool autoPickTargetSGPool(StorageServer storageServer)
			throws StorageConnectionException, StoragePoolGetException {

		// Among pools marked valid, keeps the one with the most free space; a tie keeps the
		// earlier pool. Example: free spaces 10, 30, 30 select the second pool. Returns null when
		// no pool is valid.
		StoragePool pool = null;
		
		StoragePool[] sgPools = storageServer.getStoragePools();
		
		for (StoragePool sg : sgPools) {
			if (sg.isValidSppPool()) {
				double currFreeSpace = sg.getFreeSpace();
				if (pool == null) {
					pool = sg; // Picking the first pool
				} else {
					double selectedOne = pool.getFreeSpace();
					if (selectedOne < currFreeSpace) {
						pool = sg;
					}
				}
			}
		}
		return pool;
	}

	/**
	 * Polls the replica until it completes, fails, or a cancel is accepted, and returns the last
	 * status read. IDLE status is polled every 10 seconds without logging, while any other status
	 * is logged and checked for quota.
	 */
	private StorageReplication.ReplicationStatus monitorVolumeReplicationStatus(StorageVolume srcVolume, StorageReplicationVolume replicationVolume, ReplicationParams options, VolumeSnapshotInfo volumeSnapshotInfo) 
			throws StorageConnectionException, StorageReplicationGetException, StorageReplicationAbortException, StorageReplicationDoneException, StoragePoolGetException, StorageSnapshotGetException, StorageOffloadException {

		try {
			StorageReplication.ReplicationStatus status = null;
			while (true) {
				// Each polling round allows up to 10 status reads. A failed read sleeps 30
				// seconds, and the tenth failure is rethrown after about 300 seconds of waiting.
				int iMaxTries = 10;

				for (int i=0; i<iMaxTries; i++) {
					try {
						// Cancel is checked before every read. An accepted cancel, or a null
						// replica, returns the previous status, which is null on the first round.
						if (cancelReplicationDataTransfer(replicationVolume, options.getPartnerType())) {
							return status;
						}

						status = replicationVolume.getReplicationStatus();
						break;
					} catch (StorageReplicationGetException e1) {
						try {
							Thread.sleep(30 * 1000);
						} catch (InterruptedException e) {
							logger.error("Unable to monitor status: " + e.getMessage()); //$NON-NLS-1$
						}
						if (i >= iMaxTries-1) {
							throw e1;
						}
					}
				}

				// Non-idle status is logged at most every five minutes, and a message is prepared
				// for whichever end state comes next.
				if (status.getStatus() != Status.IDLE) {
					printReplicationStatus(status, options);
					Enum replicationMsg;
					String dstServer = null;
					String dstVolume = null;
					
					if (isOffload) {
						if (options.getPartnerType() != null && options.getPartnerType().equalsIgnoreCase("archive")) { //$NON-NLS-1$
							replicationMsg = LogMessages.SNAPSHOT_REPLICATION_ENDED_ARCHIVE;						
						} else {
							replicationMsg = LogMessages.SNAPSHOT_REPLICATION_ENDED_CLOUD;						
						}
						dstServer = replicationWorkerInfo.getVolumeReplicationInfo().getProviderEndPoint();
						dstVolume = replicationWorkerInfo.getVolumeReplicationInfo().getProviderBucket();
					} else {
						replicationMsg = LogMessages.SNAPSHOT_REPLICATION_ENDED_REPLICATE;
						dstServer = getDstNode().getName();
						dstVolume = replicationVolume.getTarget().getName();
					}
					// Completion is 100 percent progress, HEALTHY or SYNCHRONIZED. The transferred
					// bytes are stored for call to add up.
					if (status.getProgress().getPercent() == 100 || status.getStatus() == Status.HEALTHY
							|| status.getStatus() == Status.SYNCHRONIZED) {
						// Log the replication status
						long startTime = status.getProgress().getStartTime();
						// Duration is end minus start in the units the progress reports; for
						// example 1000 and 61000 give 60000.
						long endTime = status.getProgress().getEndTime();
						long transferSize = status.getProgress().getTransfered();
						
						long replicationDuration = endTime - startTime;
						replicationWorkerInfo.getVolumeReplicationInfo().setByteTransferred(transferSize);
						if (getSrcNode().supportsExistingSnapshotReplication()) {
							LogUtil.jobLog(logger,
								LogUtil.LogType.INFO,
								null, 
								replicationMsg,
								new Object[] {
									options.getSourceSnapshotId(),
									Long.valueOf(replicationDuration),
									ByteConversionUtil.byteToSize(transferSize, 2),
									getSrcNode().getName(),
									srcVolume.getName(),
									options.getSourceSnapshotName(),
									dstServer,
									dstVolume,
									options.getTargetSnapshotName() });
						} else {
							LogUtil.jobLog(logger,
								LogUtil.LogType.INFO,
								null, 
								LogMessages.REPLICATION_ENDED.toString(),
								new String[] {
									getSrcNode().getName(),
									srcVolume.getName(),
									getDstNode().getName(),
									replicationVolume.getTarget().getName() });
						}
						
						break;
					} else if (status.getStatus() == Status.ERROR) {
						
						// An ERROR status is logged with the source and destination details and
						// returned to the caller, which marks the snapshot unrecoverable.
						LogUtil.jobLog(logger,
								LogUtil.LogType.ERROR,
								null, 
								LogMessages.REPLICATION_FAILED_ERROR.toString(),
								new String[] {
									options.getSourceSnapshotName(),
									options.getSourceSnapshotId(),
									getSrcNode().getName(),
									srcVolume.getName(),
									dstServer,
									dstVolume,
									status.getMessage()});
	
						break;
					}
					// Still transferring: check for cancel, then check destination quota, where a
					// failure is logged and cancel is checked once more.
					if (cancelReplicationDataTransfer(replicationVolume, options.getPartnerType())) {
						return status;
					}
					try {
						// Check for the space availibility
						ensureQuotaSize();
					} catch (Exception e) {
						logger.error("Space check: " + e.getMessage()); //$NON-NLS-1$
						if (cancelReplicationDataTransfer(replicationVolume, options.getPartnerType())) {
							return status;
						}
					}
					try {
						// Waits 10 seconds between status reads while a transfer is in progress.
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
						logger.error(e.getMessage());
					}
					// Skips the cancel check at the bottom of the loop, since one already ran
					// above.
					continue;
				}  else {
					try {
						// IDLE status simply waits 10 seconds before the next round.
						Thread.sleep(10 * 1000); //$NON-NLS-1$
					} catch (InterruptedException e) {
						logger.error(e.getMessage());
					}
				}
				// After an idle wait the cancel check runs before the next round of reads.
				if (cancelReplicationDataTransfer(replicationVolume, options.getPartnerType())) {
					return status;
				}
			}
			return status;
		} catch (Exception e){
			// Logs any failure and rethrows it unchanged, so processVolumeReplicate handles it.
			logger.error("Unable to monitor status. Error" + e.getMessage()); //$NON-NLS-1$
			throw e;
		}
	}

	public boolean cancelReplicationDataTransfer(StorageReplicationVolume replicationVolume, String partnerType) {

		// Returns true for a null replica or an accepted abort, false when no cancel is requested
		// or the abort fails, so the caller keeps polling in those cases.
		if (replicationVolume == null) {
			return true;
		} else if (JobAndTaskContextUtils.isJobCancelRequested(replicationWorkerInfo.getTaskContext())) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new String[] {});

			try {
				// Asks the storage to abort the replica for this partner type. Connection, abort
				// and offload errors log that the abort failed.
				replicationVolume.abort(partnerType);
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new String[] {});
				return true;

			} catch (StorageConnectionException | StorageReplicationAbortException | StorageOffloadException e1) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER_FAILED.toString(), new String[] {});
				return false;
			} catch (StorageReplicationCompletedAbortException e1) {
				// The replica had already finished when the abort arrived, so false lets
				// monitoring go on and see the completed status.
				return false;
			}
		}

		return false;
	}
	
	public AlertDTO getAlertDTO(String jobName,Long jobSessionId,TaskContext taskContext,String message){
		// Builds a warning alert of category STORAGE with zero thresholds, marked unique and
		// active. Example: job "nightly" with session 42 gives data source "nightly:42". Nothing
		// is persisted here.
		AlertDTO alert = new AlertDTO();
		alert.setId(null);
		alert.setUUID(null);
		alert.setName(XSBAlert.JOB_FAILED.name());
		alert.setCategory(XSBCategory.STORAGE.name());
		alert.setType(XSBMessageType.WARN.name());
		alert.setThreshold(0L);
		alert.setThresholdWarning(0L);
		alert.setThresholdError(0L);
		alert.setSubType(XSBSubtype.ALERT.name());
		alert.setDataSource(jobName+":"+jobSessionId);
		alert.setJobId(taskContext.getJobsessionContext().getJobId());
		alert.setJobsessionId(jobSessionId);
		alert.setNotificationTime(new Date());
		alert.setStatus(XSBStatus.ACTIVE.name());
		alert.setUnique(true);
		alert.setMessage(message);
		return alert;
	}
	
	void printReplicationStatus(ReplicationStatus status, ReplicationParams options) {
		// Logs only when more than five minutes have passed since lastUpdateTime, and only then
		// moves that time forward.
		long updateTime = System.currentTimeMillis();

		long elapsedTime = updateTime - lastUpdateTime;
		// The interval is 300000 ms. Exactly five minutes does not log, because the test uses
		// strict greater-than.
		long INTERVAL = 5 * 60 * 1000; // every 5 mins

		if (elapsedTime > INTERVAL) {
			String msg = "";
			if (status.getMessage() != null) {
				msg = "(Last status: " + status.getMessage() + ")";
			}
			
			long transferSize = status.getProgress().getTransfered();

			LogUtil.jobLog(logger,
				LogUtil.LogType.INFO,
				null, 
				LogMessages.REPLICATION_TRANSFER_UPDATE.toString(),
				new String[] {
					options.getSourceSnapshotName(),
					options.getSourceSnapshotId(),
					getSrcNode().getName(),
					getSrcVolume().getName(),
					ByteConversionUtil.byteToSize(transferSize, 2),
					msg });

			// Moved forward only after a log line is written, so skipped calls do not delay the
			// next update.
			lastUpdateTime = updateTime;
		}
	}

	public StorageServer getDstNode() {
		return dstNode;
	}

	public void setDstNode(StorageServer dstNode) {
		this.dstNode = dstNode;
	}

	public StoragePool getDstSGPool() {
		return dstSGPool;
	}

	public void setDstSGPool(StoragePool dstSGPool) {
		this.dstSGPool = dstSGPool;
	}

	public StorageSession getStorageSession() {
		return storageSession;
	}

	public void setStorageSession(StorageSession storageSession) {
		this.storageSession = storageSession;
	}

	public StorageServer getSrcNode() {
		return srcNode;
	}

	public void setSrcNode(StorageServer srcNode) {
		this.srcNode = srcNode;
	}

	public StorageCatalogStorage getSrcStorage() {
		return srcStorage;
	}

	public void setSrcStorage(StorageCatalogStorage srcStorage) {
		this.srcStorage = srcStorage;
	}

	public StorageCatalogStorage getDstStorage() {
		return dstStorage;
	}

	public void setDstStorage(StorageCatalogStorage dstStorage) {
		this.dstStorage = dstStorage;
	}

	public StorageVolume getSrcVolume() {
		return srcVolume;
	}

	public void setSrcVolume(StorageVolume srcVolume) {
		this.srcVolume = srcVolume;
	}

	public StorageVolume getDstVolume() {
		return dstVolume;
	}

	public void setDstVolume(StorageVolume dstVolume) {
		this.dstVolume = dstVolume;
	}
	
	private void setJobsessionMarkers() {
		String jobsessionId = null;
		String taskId = null;
		String policyId = null;
		String jobId = null;
		
		TaskContext tc = replicationWorkerInfo.getTaskContext();
		
		// Without a task context no markers are set. Any missing session, task, policy or job id
		// is passed as null.
		if (tc != null) {
			if (tc.getSessionId() != null) {
				jobsessionId = tc.getSessionId().toString();
			}
			if (tc.getTaskId() != null) {
				taskId = tc.getTaskId().toString();
			}
			JobsessionContext sc = tc.getJobsessionContext();
			if (sc != null) {
				if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null) {
					policyId = sc.getPolicySnapshot().getId().toString(); 
				}
				if (sc.getJobId() != null)
				{
					jobId = sc.getJobId();
				}
			}			
			// Sets job session, task, policy and job markers for the log lines that follow.
			LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}

	/**
	 * Catalog the recovery point, source and destination storage information.
	 * @param scrVolume - source storage volume information
	 * @param targetVolume - destination storage volume object
	 * @param snapshotInfo - volume snapshot information
	 * @param dstSnapshot - destination storage snapshot object information
	 * @param volumeReplication - destination storage replication object information
	 * @param protectionInfo - protection meta information
	 */
	
	public void catalog(StorageVolume scrVolume, StorageVolume targetVolume,
			VolumeSnapshotInfo snapshotInfo, StorageSnapshot dstSnapshot, StorageReplicationVolume volumeReplication,
			ProtectionInfo protectionInfo) {
		
		//catalog replication snapshot information
		catalogReplicatedSnapshotInfo(protectionInfo, snapshotInfo);
		
		//catalog replication storage information
		catalogReplicaSnapVolumeData(srcVolume, targetVolume, volumeReplication, snapshotInfo, dstSnapshot);
		
		//catalog replication session instance
		catalogReplica(volumeReplication, snapshotInfo);
	}
	
	public String getSubPolicyType() {
		String subPolicyType = null;
		subPolicyType = replicationWorkerInfo.getJobHelper().getSubPolicyType(replicationWorkerInfo.getSubPolicyName());		
		// Falls back in turn from the job helper's type to the task parameter subpolicyType.
		if (subPolicyType == null) {
			subPolicyType = (String)
					replicationWorkerInfo.getTaskContext().getParameters().getParameter("subpolicyType");
		}
		// Without either source, cloud offloads become SPPOFFLOAD and archive offloads SPPARCHIVE
		// (case-insensitive).
		if (subPolicyType == null) {
			if (isOffload && "CLOUD".equalsIgnoreCase(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType())) {
				subPolicyType = "SPPOFFLOAD";
			}
			if (isOffload && "ARCHIVE".equalsIgnoreCase(replicationWorkerInfo.getVolumeReplicationInfo().getStorageType())) {
				subPolicyType = "SPPARCHIVE";
			}
			// Anything still unset, such as a non-offload copy with no configured type, defaults
			// to REPLICATION.
			if (subPolicyType == null) {
				subPolicyType = "REPLICATION";
			}
		}
		
		return subPolicyType;
	}
}
