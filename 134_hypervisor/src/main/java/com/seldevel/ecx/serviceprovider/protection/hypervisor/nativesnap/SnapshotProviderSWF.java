/*
 * Runs a hypervisor protection job. It collects the selected VMs, datastores and RDM disks and
 * resolves the storage volumes behind them. Then, as the policy's sub-policies require, it takes
 * VM and primary storage snapshots, runs a CBT copy onto target volumes that it snapshots and then
 * detaches, or hands the VMs to an offload handler. performBackup calls each step in a fixed
 * order, and the steps share state through instance fields such as vmsToBackup, volumesToBackup,
 * primarySnapshotVolumes and cbtTargetVolumes. Its finally block sets the task status, publishes
 * that state for cataloging and releases the VM locks and admin session.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogProviderContext;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.ActiveVolumeResourceManager;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.ProtectionJobsTracker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.VadpProxy;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt.CbtBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo.SpOffLoadProtectionHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotHandler;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.HypervisorVolumeDestination;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobStatsParam;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup of this bean a new instance. That matters because
 * performBackup builds per-job state in instance fields such as cbtTargetVolumes, snapLabels,
 * primaryVolumesToReplicateandSnapshot and commonStorageServersToCatalog, and nothing here clears
 * them.
 */
@Component
@Scope("prototype")
public class SnapshotProviderSWF implements SnapshotProvider {

	private static final Logger logger = LoggerFactory.getLogger(SnapshotProviderSWF.class);

	/**
	 * Set by performBackup. Its id goes into snapshot names, prefixes and descriptions. A sub type
	 * of "awsec2" stops the VM snapshots from being deleted after a primary snapshot backup.
	 */
	protected EndeavourPolicyDTO		 												policyDTO;
	protected TaskContext																taskContext;
	protected TaskStatusUpdater 														statusUpdater;
	/**
	 * Holds the selected VMs per hypervisor. getVmsAndDatastores replaces this map with the
	 * collector's result, so a reference taken earlier (for instance through getVmsToBackup) no
	 * longer tracks it. At the end the map is published as
	 * JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS.
	 */
	protected Map<HypervisorInfo,Set<HypervisorVmInfo>>				vmsToBackup 														= new HashMap<>();
	/**
	 * Only its size is used here. setInitalJobStats turns it into the job total, which is 0 when
	 * the set is null or empty.
	 */
	protected Set<AssociationObjectWrapper>												userSelectedVms	 												= new HashSet<>();
	/**
	 * Holds the datastores per hypervisor. It is filled from the VMs only when the collector
	 * supports datastores. processVirtualDisksFromAnotherPolicy may narrow it, and a CBT run adds
	 * its target volumes, so SOURCE_DATASTORES includes those targets.
	 */
	protected Map<HypervisorInfo, Set<HypervisorVolumeInfo>>		volumesToBackup													= new HashMap<>();
	/**
	 * Filled only when the collector supports RDMs. getDatastoreStorages turns it into storage map
	 * info.
	 */
	protected Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorRDMInfo>> rdmsToBackup											= new HashMap<>();
	/**
	 * Holds the storage map info of the source datastores and RDMs per hypervisor.
	 * getDatastoreStorages and the NFS, VMFS and cloud resolvers add to it. findVolumesToSnapshot
	 * groups it by storage server for one storage type at a time, both for snapshots and for
	 * replication.
	 */
	protected Map<HypervisorInfo, List<HypervisorStorageMapInfo>>		primarySnapshotVolumes 												= new HashMap<>();
	/**
	 * Holds the storage map info of the CBT target volumes per hypervisor. performCBTBackups only
	 * ever appends to it.
	 */
	protected final Map<HypervisorInfo, List<HypervisorStorageMapInfo>>	cbtTargetVolumes 													= new HashMap<>();
	/**
	 * Replaced at the end of a primary snapshot backup by the volumes snapshotted for each
	 * supported storage type. It is read when COMMONSTORAGE_PROTECTED_VOLUMES is built.
	 */
	protected Map<StorageServer, Set<VolumeInfo>> 					primaryVolumesToSnapshot 												= new HashMap<>();
	/**
	 * Filled by setInfoForCommonStorageReplication for each replication storage type and published
	 * as JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT. When a storage server turns up under two
	 * types, its entry keeps the set of the type handled last.
	 */
	protected Map<StorageServer, Set<VolumeInfo>> 					primaryVolumesToReplicateandSnapshot 									= new HashMap<>();
	/**
	 * Holds the CBT target volumes grouped by storage server for the VM copy sub type. It is used
	 * to snapshot those volumes, to decide which VMs count as protected, to build the
	 * protected-volume catalog map and to publish the volumes for VM copy replication.
	 */
	protected Map<StorageServer, Set<VolumeInfo>> 					vadpVolumesToSnapshot 													= new HashMap<>();
	/**
	 * Passed to the volume snapshot handler on every snapshot call and published unchanged as
	 * COMMONSTORAGE_NODES_TO_CATALOG. Because the field is final, the list the handler receives is
	 * the same list that gets published.
	 */
	protected final List<StorageServer>												commonStorageServersToCatalog 										    = new ArrayList<>();
	/**
	 * Loaded in performCBTBackups before the CBT run. cleanupFailedResources removes destroyed
	 * volumes from its destination set before saveVadpBackupInfo writes it back to the catalog.
	 */
	protected HypervisorVADPBackupInfo													vadpBackupInfo;
	protected String																	policyName;
	protected String																	subPolicyLabel;
	protected ProtectionJobHelper														protectionJobHelper;
	protected Map<String, Object>														policySpec;
	protected PolicyUtils.VmSnapshotPolicyOptions										vmSnapshotPolicyOptions;
	protected String																	mirrorLabel;
	/**
	 * Collects the snapshot prefix of each storage snapshot call. Being a set, a prefix used twice
	 * is kept once. setInfoForCataloging copies it into ProtectionInfo as the snap labels.
	 */
	protected Set<String>																snapLabels 									     									= new HashSet<>();
	protected ProtectionCatalogProviderContext											vmwareCatalogProvider;
	protected HypervisorCatalogProviderContext											hypervisorCatalogProvider;
	/**
	 * Read from JOB_CONTEXT_SWF_POLICY_INFO. Nearly every branch in performBackup asks it which
	 * kinds of backup the policy contains and which sub-policy names, ids and types to use.
	 */
	protected SWFPolicyInfo																swfPolicyInfo;
    /**
     * Taken first from the CBT result and then from the offload handler. When both run, the
     * offload handler's value is the one published as fileCatalogHandler.
     */
    protected FileCatalogHandler                            							fileCatalogHandler;

    // list of selected but excluded vms
    private Set<String> excludedVms;

	// Lock object to synchronize between vm backups
	private Object vadpMetadataLock;
	
	@Autowired
	protected EnumMessageSource 														messageSource;
	@Autowired
	protected HypervisorProviderUtils 													utils;
	@Autowired
	protected MessageUtils 																messageUtils;
	@Autowired
	protected SourceObjectsCollector 													sourceObjectCollector;
	@Autowired
	protected HypervisorObjectsCollector 												hypervisorObjectsCollector;
	@Autowired
	protected VmSnapshotHandler															vmSnapshotHandler;
	@Autowired
	protected CbtBackupHandler															cbtBackupHandler;
	@Autowired
	private VadpProxy																	vadpProxy;
	@Autowired
	private PreferenceServiceFactory 													preferenceServiceFactory; 
	@Autowired
	protected VirtualDiskVolumeResolver													vmfsDatastoreResolverCommonStorage;
	@Autowired
	protected NFSDatastoreResolver														nfsDatastoreResolverCommonStorage;
	/**
	 * The field has the same name as its type. Java resolves
	 * CloudDatastoreResolver.resolveDatastoreStorages to this injected field rather than to the
	 * type, because a variable in scope obscures a type of the same name.
	 */
	@Autowired 
	protected CloudDatastoreResolver                                  CloudDatastoreResolver;
	@Autowired
	protected SpOffLoadProtectionHandler												spOffLoadProtectionHandler;
	@Autowired
	protected VolumeSnapshotHandler														commonStorageVolumeSnapshotHandler;
	@Autowired
	protected ProtectionUtils															protectionUtils;
	@Autowired
	protected AuthService																authService;
	@Autowired
	protected SecurityHelper															securityHelper;
	@Autowired
	protected CommonsFactory															commonsFactory;
	@Autowired
	protected JobHypervisorClientLoader													jobClientLoader;
	@Autowired
	private JobObserverHandler														    jobObeserverHandler;
	@Autowired
	protected CommonProtectionUtils                               						commonProtectionUtil;
	/**
	 * Tracks which job sessions use each vsnap storage volume. unmapVolumesFromVSnap removes this
	 * session and keeps client access while any other job remains on the volume.
	 */
	@Autowired
	private ProtectionJobsTracker														protectionJobsTracker;
	/**
	 * Holds volume resources per session. The cleanup in performCBTBackups drops this session's
	 * entries and skips a target volume that is still listed for more than one resource.
	 */
	@Autowired
	private ActiveVolumeResourceManager													activeVolumeResourceManager;
	/**
	 * Hands out one lock per VM key. performBackup keeps each lock it acquires and releases all of
	 * them in its finally block.
	 */
	@Autowired
	private ResourceLocker																resourceLocker;
	
	/**
	 * When true, performCBTBackups fetches the VADP proxy list through the hypervisor catalog
	 * provider and passes it with the backup options. When false, no proxy list is set.
	 */
	@Value("${protection.protectionprovider.vadpproxy.use1016proxyselection}")
    private boolean use1016proxyselection = false;

    private VmAndVolumeUtils                                                          vmAndVolumeUtils;

    /**
     * The steps run in a fixed order because each reads fields that earlier ones fill. The order
     * is: context and policy lookup, VM collection and locking, admin login, storage resolution,
     * then the primary snapshot, CBT, offload and replication branches, then protection reporting.
     * Every cancel check and early exit writes the VM summary statuses first. The finally block
     * runs on every exit path to set the task status, publish the cataloging properties and
     * release the locks and the admin session.
     */
    @Override
	public void performBackup(TaskContext taskContext, EndeavourPolicyDTO policyDTO) {
		// Stored before anything else because every helper reads this.taskContext rather than
		// taking it as a parameter.
		this.taskContext = taskContext;

		// Captured before setNativeAdminContext swaps the run-as context to the native admin. As a
		// result, the storage lookups that take userId still run as the job's own user. Later
		// calls that read getRunAsUserContext, such as the script login and the CBT proxy lookup,
		// run as the admin.
		UserContext userId=taskContext.getJobsessionContext().getRunAsUserContext();
		this.policyDTO = policyDTO;

		// The catalog providers and the shared status updater must exist before VM collection,
		// before the CBT metadata lookup and before any collector reports progress.
		getCatalogProtectionProvider();
		getCatalogHypervisorProvider();

		/* Create a new status updater for updating job status */
		setupStatusUpdater(taskContext);

		// The job helper and the SWF policy info must be loaded before printSnapshotPolicyOptions,
		// because it reads both.
		getProtectionJobHelper();
		getPolicyInformation();

		printSnapshotPolicyOptions();

		List<ResourceLock> vmLocks = new ArrayList<>();
		ResourceLock lock = null;
		SessionIdentifier adminSessionId = null;
		// The key joins the job id and the session id. For example, job "1005" with session 42
		// gives "1005_42". The key is registered only once, so the resource summary observer has
		// an entry to receive the per-VM updates.
		String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId().longValue());
		String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
		if(!jobObeserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)){
			jobObeserverHandler.registerJobOnResourceSummaryObserver(jobKey);
		}
		try {
			// Find the virtual machines that have to be backed up.
			getVmsAndDatastores(jobKey);

			// Each VM is locked by its hypervisor VM key. A null lock means the lock could not be
			// acquired: the VM is flagged but stays in vmsToBackup. Only acquired locks go into
			// vmLocks, so the finally block releases exactly those.
			for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmsEntry : vmsToBackup.entrySet()) {
				Set<HypervisorVmInfo>  sourceVms = vmsEntry.getValue();
				for(HypervisorVmInfo sourceVm : sourceVms) {
					lock = resourceLocker.vm(sourceVm.getHypervisorVM().getKey()).lock();
					if (lock == null) {
						LogUtil.jobLogWarn(logger, LogMessages.CANT_ACQUIRE_LOCK_ON_VM, new Object[]{sourceVm.getName()});
						sourceVm.setIsVMLockAcquired(false);
					} else {
						vmLocks.add(lock);
					}
				}
			}	
			// Runs after collection because the total comes from userSelectedVms and the skipped
			// entries come from excludedVms, and getVmsAndDatastores sets both.
			setInitalJobStats(statusUpdater);
			@SuppressWarnings("unchecked")
			List<JobSessionResourceStatistics> statistics = (List<JobSessionResourceStatistics>) taskContext.getJobsessionContext().getProperty("JOB_STATISTICS");
			logger.info("Stats"+statistics.size());
			statusUpdater.sendStatusUpdate();

			// Each cancel check records the VM summary statuses before returning. The return still
			// passes through the finally block, so the task status, the cataloging properties and
			// the lock release happen on cancel too.
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
				return;
			}

			// From here on, the job session runs as the native admin. The finally block deletes
			// this session only when the login returned one.
			adminSessionId = authService.loginAsNativeAdminUser();
			
			setNativeAdminContext(adminSessionId);
			statusUpdater.setPercentDone(5);

			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
				return;
			}

			// With nothing to protect, the job ends here. The finally block still derives the task
			// status from whatever VMs were collected.
			if (!isAnyResourceToBackup()) {
				setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
				return;
			}

			Long getDatatsoreStoragesStartTime = System.currentTimeMillis();
			// Find the resolve the datastores storage resources
			getDatastoreStorages(userId);
			Long getDatatoreStoragesendTime = System.currentTimeMillis();
			logger.info("Time take by Datastore storage +++++++++++ "+(getDatatoreStoragesendTime - getDatatsoreStoragesStartTime));

			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL
					, null, LogMessages.INFO_RESOLVED_SOURCE_GET_DATASTORE_STORAGE.toString());

			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
				return;
			}
			
			// Progress is reported at 5, 10, 25 and 60 percent. The NFS, VMFS and cloud resolution
			// that follows adds to primarySnapshotVolumes after the datastore and RDM storages
			// found above.
			statusUpdater.setPercentDone(10);

			//Find or resolve NFS datastores
			resolveNFSDatastoreStorages();
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL
					, null, LogMessages.INFO_RESOLVED_SOURCE_NFS_DATASTORES.toString());

			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
				return;
			}

			// Find the VMFS datastores storage resources
			resolveVMFSDatastoreStorages();
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL
					, null, LogMessages.INFO_RESOLVED_SOURCE_VMFS_DATASTORES.toString());

			logger.info("Time takend by resolve VMFS datastores ++++++++++ "+(System.currentTimeMillis() - getDatatoreStoragesendTime));
			
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
				return;
			}
			
			statusUpdater.setPercentDone(25);

			// Find the Cloud Compute VM storage resources
			resolveCloudComputeVmStorages();

			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL
							, null, LogMessages.INFO_RESOLVED_SOURCE_VMS_PROTECTION.toString());
	
			// A primary snapshot backup takes VM snapshots and storage snapshots of the source
			// volumes. A false result, from a cancel or a failed pre-snapshot script, ends the job
			// after the VM summaries are written.
			if (isPrimarySnapshotBackup()) {
				findVmsAndDatastoresForPrimarySnapshot();

				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
					return;
				}

				if (!performPrimarySnapshotBackups(userId)) {
				    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
					return;
				}
			}
			// For a common storage replication policy, the protectability flags are computed here,
			// before the CBT branch, and computed again just before the replication context is
			// published.
			if (isCommonStorageReplicationBackup()) {
				findVmsAndDatastoresForPrimarySnapshot();
			}
			// A false CBT result, from a cancel or a failed pre-snapshot script, ends the job
			// here. The exception is when the job asks to catalog completed objects; then
			// processing continues to the reporting below. Exceptions from the CBT run go straight
			// to the catch block.
			if (isCbtBackup()) {
				String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
				findVmsAndDatastoresForCBTBackup(subPolicyName);

				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
					return;
				}
	
				if (!performCBTBackups() && !JobAndTaskContextUtils.catalogCompletedObjects(taskContext)) {
				    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
					return;
				}
			}
			// Offload runs after CBT, and its file catalog handler replaces any handler the CBT
			// run left.
			if (isSpOffLoadBackup()) {
				performSpOffLoadBackups();
	            fileCatalogHandler=spOffLoadProtectionHandler.getFileCatalogHandler();
			}

			statusUpdater.setPercentDone(60);
			// Replication reloads the snapshot policy options from any sub-policy. It then
			// publishes the VMs, the primary volumes to replicate and the datastores for the
			// replication phase.
			if (isCommonStorageReplicationBackup()) {
				findVmsAndDatastoresForPrimarySnapshot();
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				    setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
					return;
				}

				String anySubPolicyName = swfPolicyInfo.getAnySubPolicyName();
				vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, anySubPolicyName);
				setInfoForCommonStorageReplication();
			}
			// VM copy replication publishes the CBT target volumes (vadpVolumesToSnapshot) instead
			// of the primary volumes.
			if (isCommonStorageVmCopyBackupWithReplication()) {
				setInfoForCommonStorageReplicationForVmCopy();
			}
			// Runs for every policy except replication-only ones. Mirror and replication objects
			// are kept out of the catalog, and the protected datastores and VMs are worked out,
			// with VMs checked against vadpVolumesToSnapshot. Then the post-snapshot script runs
			// with the snapshot list, before the reports and VM summaries are written.
			if (!isReplicationOnlyBackup()) {
				markMirrorObjectsForNotCataloging();

				if (isDatastoreBackup()) {
					protectionUtils.findProtectedDatastores(volumesToBackup);
					messageUtils.printProtectedDatastoresDetails(volumesToBackup);
					messageUtils.printUnprotectedDatastoresDetails(volumesToBackup);
				}

				protectionUtils.findProtectedVms(vmsToBackup, vadpVolumesToSnapshot);
				
				runSnapScript(false);

				messageUtils.printProtectedVmsDetails(vmsToBackup, policyName);
				messageUtils.printSkippedBackupVms(vmsToBackup, policyName);
				messageUtils.printUnprotectedVmsDetails(vmsToBackup, policyName);

				setVmSumarryPropertiesAfterVmResolve(vmsToBackup,jobKey);
			}
			// A common storage replication-only policy runs the script with isPreSnap set to true
			// here instead.
			if (isCommonStorageReplicationOnlyBackup()) {
				runSnapScript(true);
			}
		} catch (Exception e) {
			// An exception whose message is exactly "ALL_SKIPPED" is not logged as a job error.
			// Every exception still ends the run and has its stack trace logged at info level.
			if (!"ALL_SKIPPED".equals(e.getMessage())) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR
							, null, LogMessages.ERROR_PROTECTING_VM, e.getMessage());
			}
			logger.info("Failure stack trace:", e);
		} finally {
			// A replication-only run is marked COMPLETED whenever a summary task exists. Otherwise
			// the task status is derived from each VM's outcome together with the
			// fileCatalogStatus job-session property.
			if (!isReplicationOnlyBackup()) {
				XSBStatus fileCatalogStatus = (XSBStatus) taskContext.getJobsessionContext().getProperty("fileCatalogStatus");
				protectionUtils.setTaskStatus(vmsToBackup, taskContext, fileCatalogStatus);
			} else {
				SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
				if (summaryTaskInfo != null) {
					XSBStatus executionResult = XSBStatus.COMPLETED;
					summaryTaskInfo.setExecutionResult(executionResult);
				}
			}
			// Must come after the status update, because it copies the task status into
			// JOB_CONTEXT_SNAPSHOT_TASK_STATUS.
			setInfoForCataloging();

			//finally release all locks
			for (ResourceLock vmLock : vmLocks) {
				vmLock.release();
			}

			if(adminSessionId!=null){
				authService.deleteSession(adminSessionId);
			}
		}
	}

	/**
	 * Requires an observer registered under jobKey. A VM is COMPLETE when it is protected,
	 * otherwise SKIPPED when its backup was skipped, otherwise FAILED. The transport modes are
	 * recorded only when the VM has any.
	 */
	private void setVmSumarryPropertiesAfterVmResolve(Map<HypervisorInfo,Set<HypervisorVmInfo>> vmsToBackup,String jobKey){

		ResourceSummaryObserver vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo>  sourceVms = sourceInfoEntry.getValue();
			for(HypervisorVmInfo sourceVm : sourceVms) {
				if(sourceVm.isProtected()){
					vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
				}else if(sourceVm.isBackupSkipped()){
					vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,ResourceSummaryInfo.ResourceStatusType.SKIPPED.toString());
				}else{
					vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
				}
				if(!sourceVm.getTransportModes().isEmpty()){
					String modes = sourceVm.getTransportModes().toString();
					if(!modes.equalsIgnoreCase("[]")){
						vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_TRANSPORT_METHOD_USED, sourceVm.getTransportModes().toString());
					}
				}
			}
		}
	}
	/**
	 * Needs excludedVms from getVmsAndDatastores, so it can only run after collection. The total
	 * is the user-selected VM count. For example, 8 selected VMs with 2 excluded pass a total of 8
	 * plus two skipped VM entries named after the excluded VMs. The count of failed VMs that no
	 * longer exist comes from the static VmAndVolumeUtils.
	 */
	public void setInitalJobStats(TaskStatusUpdater statusUpdater) {
		int totalSelectedVm=0;
		if(userSelectedVms!=null && userSelectedVms.size()>0) {
			totalSelectedVm = userSelectedVms.size();
		}
		com.syncsort.dp.xsb.serviceprovider.protection.common.JobStatsParam param = new com.syncsort.dp.xsb.serviceprovider.protection.common.JobStatsParam();
		param.setTotal(totalSelectedVm);
		int failedVMsNotExist = VmAndVolumeUtils.getFailedVmsNotExist();
		commonProtectionUtil.setTotalResourceJobStatForTheProtectionPolicy(statusUpdater,param, failedVMsNotExist);
		for(String excludedVm : excludedVms){
			JobStatsParam stat = new JobStatsParam();
			stat.setResourceType(JobSessionResourceStatistics.ResourceType.vm);
			stat.setSkipped(true);
			stat.setFailed(false);
			stat.setSuccess(false);
			stat.setNames(excludedVm);
			commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater, stat);
		}
	}
	public int getTotalVmsToBackup() {
		return 0;
	}

	/**
	 * Replaces the job session's run-as user with the admin's context, so everything that later
	 * reads getRunAsUserContext acts as the admin.
	 */
	private void setNativeAdminContext(SessionIdentifier adminSessionId) {
		UserContext adminContext = securityHelper.getUserContext(adminSessionId.getID());
		taskContext.getJobsessionContext().setRunAsUserContext(adminContext);
	}

	/**
	 * The snapshot policy options are loaded before the try block, so deleteVmSnapshots in the
	 * finally block always has them. The sequence is: exclude the replication VMs, take VM
	 * snapshots, run the pre-snapshot script, then snapshot the primary volumes of each supported
	 * storage type under the SNAPSHOT sub-policy. The finally block deletes the VM snapshots, even
	 * on cancel or script failure, unless the policy sub type is "awsec2".
	 */
	private boolean performPrimarySnapshotBackups(UserContext userId) {
		String anySubPolicyName = swfPolicyInfo.getAnySubPolicyName();

		vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, anySubPolicyName);

		try {
			removeCommonStorageReplicationVms();

			performVmSnapshots(userId);

			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return false;
			}
	
			if (!runSnapScript(true)) {
				return false;
			}
			// Primary volume snapshots 
			Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<>();
			List<String> requestedTypes = new ArrayList<>();
			requestedTypes.add("SNAPSHOT");
		    List<String> supportedStorageTypes =  getSupportedStorageTypes();
			// The results for all storage types are merged into one map. A storage server found
			// under two types keeps the volumes of the later type. The merged map becomes
			// primaryVolumesToSnapshot even when a cancel follows right after.
			for (String subPolicySubType : supportedStorageTypes) {
				Map<StorageServer, Set<VolumeInfo>> storageVolumesToSnapshot = new HashMap<>();
				storageVolumesToSnapshot = VolumeSnapshotHandler.findVolumesToSnapshot(primarySnapshotVolumes, subPolicySubType);
				if (storageVolumesToSnapshot.size() > 0) {
					String subPolicyName = swfPolicyInfo.getCommonStorageSubpolicyName("SNAPSHOT");
					String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);

					performCommonStorageVolumeSnapshots(storageVolumesToSnapshot, true,
							subPolicyName, "SNAPSHOT", subPolicyId, subPolicySubType);	
				}
				for (Map.Entry<StorageServer, Set<VolumeInfo>> volSnap : storageVolumesToSnapshot.entrySet()) {
					volumesToSnapshot.put(volSnap.getKey(), volSnap.getValue());
				}
			}
			primaryVolumesToSnapshot = volumesToSnapshot;
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return false;
			}
			return true;
	
		} finally {
			if (!policyDTO.getSubType().equals("awsec2")) {
				deleteVmSnapshots(userId);
			}
		}
	}

	private boolean performSpOffLoadBackups() {
		spOffLoadProtectionHandler.performSpOffLoad(vmsToBackup, taskContext);
		return true;
	}
	
	/**
	 * The _SNAPSHOTS_ variable is supplied only for a post-snapshot run that has a post-snapshot
	 * command configured. The script runs in a session logged in as the current run-as user, and
	 * that session is deleted in the finally block even when the script throws. When the script
	 * reports failure, SKIP_JOB_POSTSCRIPT is set and the method returns false.
	 */
	@Override
	public boolean runSnapScript(TaskContext taskContext, Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsBackedUp, boolean isPreSnap) {
		Map<String, String> m = new HashMap<>();
		JobsessionContext jc = taskContext.getJobsessionContext();
		if (!isPreSnap && JobAndTaskContextUtils.isPostSnapCmd(jc)) {
			m.put("_SNAPSHOTS_", getSnapshots(vmsBackedUp));
		}
		SessionIdentifier sId = authService.loginAsUser(jc.getRunAsUserContext());
		try {
			if (JobAndTaskContextUtils.runSnapScript(jc, sId.getID(), isPreSnap, m, commonsFactory)) return true;
			jc.setProperty("SKIP_JOB_POSTSCRIPT", true);
		} finally {
			authService.deleteSession(sId);
		}
		return false;
	}
	
	/**
	 * Runs the script against this job's task context and its selected VMs.
	 */
	private boolean runSnapScript(boolean isPreSnap) {
		return runSnapScript(taskContext, vmsToBackup, isPreSnap);
	}

	/**
	 * Builds a comma-separated list with one entry per VM that is protected or belongs to a
	 * REPLICATION sub-policy. Each entry is the VM name followed by ":volume:snapshot" pairs,
	 * source volumes first and CBT destination volumes after. For example, "web" (volume "v1",
	 * snapshot "s1") and "db" with no snapshot give "web:v1:s1,db".
	 */
	private String getSnapshots(Map<HypervisorInfo,Set<HypervisorVmInfo>> vmsBackedUp) {
		StringBuilder sb = new StringBuilder();
		for (Set<HypervisorVmInfo> vcenter : vmsBackedUp.values()) {
			for (HypervisorVmInfo vm : vcenter) {
				String subPolicyType = (vm.getSubPolicyType() == null) ? "" : vm.getSubPolicyType();
				if ( ! (vm.isProtected() || subPolicyType.equals("REPLICATION"))) continue;
				StringBuilder volsAndSnaps = new StringBuilder();
				addVolsAndSnaps(volsAndSnaps, vm, false);
				addVolsAndSnaps(volsAndSnaps, vm, true);
				String vas = volsAndSnaps.toString();
				if(vas.endsWith(":")) vas = vas.substring(0, vas.length() - 1); 
				sb.append(vm.getName() + vas + ",");
			}
		}
		String s = sb.toString();
		// Drops the comma left after the last VM. An empty result stays empty.
		if(s.endsWith(",")) s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * isCbt selects the destination volumes instead of the source ones. A volume without storage
	 * map info is skipped. A pair is written only when both the storage volume and its snapshot
	 * are known.
	 */
	private void addVolsAndSnaps(StringBuilder volsAndSnaps, HypervisorVmInfo vm, boolean isCbt) {
		List<HypervisorVolumeInfo> dataStores = isCbt ? vm.getDestinationVolumes() : vm.getHypervisorVolumes();
		for (HypervisorVmInfo.HypervisorVolumeInfo ds : dataStores) {
			if(ds.getVolumeStorageMapInfo() == null) continue;
			for (HypervisorStorageMapInfo.StorageControllerAndVolume cv : ds.getVolumeStorageMapInfo().getControllerAndVolumes()) {
				VolumeInfo vi = cv.getVolumeInfo();
				if (vi != null && vi.getStorageVolume() != null && vi.getStorageSnapshot() != null)
					volsAndSnaps.append(":"+vi.getStorageVolume().getName()+":"+vi.getStorageSnapshot().getName());
			}
		}
	}

	/**
	 * Destroys the newly created target volumes whose quota was exceeded
	 */
	private void cleanupFailedResources(CbtBackupHandler.CbtBackupResult backupResult ) {

		// Matching volumes are collected in a first pass and destroyed in a second, so
		// removeFromTargetVolumes is never called while the target map is being iterated.
		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> targetDatastoresToRemove = new HashMap<>();

		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> allTargetDatastores	= backupResult.getTargetVolumes();
		for(Map.Entry<HypervisorInfo,Set<HypervisorVolumeInfo>> datastoresEntry :  allTargetDatastores.entrySet()) {
			Set<HypervisorVolumeInfo> targetDatastores  =  datastoresEntry.getValue();
			HypervisorInfo hypervisorInfo = datastoresEntry.getKey();
			for(HypervisorVolumeInfo targetVolumeInfo : targetDatastores) {
				// Only volumes used for the first time in this run that also exceeded their quota
				// are destroyed. Reused volumes are left alone.
				if(targetVolumeInfo.isFirstUse() && targetVolumeInfo.isQuotaExceeded() ) {
					Set<HypervisorVolumeInfo> hyperervisorVolumes =  targetDatastoresToRemove.get(hypervisorInfo);
					if(hyperervisorVolumes == null) {
						hyperervisorVolumes = new HashSet<>();
						targetDatastoresToRemove.put(hypervisorInfo, hyperervisorVolumes);
					}
					hyperervisorVolumes.add(targetVolumeInfo);
				}
			}
		}

		for(Map.Entry<HypervisorInfo,Set<HypervisorVolumeInfo>> datastoresRemoveEntry :  targetDatastoresToRemove.entrySet()) {
			Set<HypervisorVolumeInfo> targetDatastores  =  datastoresRemoveEntry.getValue();
			for(HypervisorVolumeInfo targetVolumeInfo : targetDatastores) {
				for(HypervisorStorageMapInfo.StorageControllerAndVolume controllerVolume : targetVolumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
					try {
						StorageVolume volume = controllerVolume.getVolumeInfo().getStorageVolume();
						LogUtil.jobLog(logger, LogUtil.LogType.INFO
								, null, LogMessages.REMOVING_NEW_STORAGE_VOLUME_DUE_QUOTA_EXCEEDED.toString(), volume.getName());
						// The volume leaves the backup result only after destroy succeeds, so it is
						// kept for unmount and unmap when destroy fails.
						volume.destroy(true,false);
						backupResult.removeFromTargetVolumes(datastoresRemoveEntry.getKey(), targetVolumeInfo);

						// Destination entries whose storage volume key matches the destroyed
						// volume, compared ignoring case, are removed through the iterator, so the
						// saved VADP metadata no longer points at that volume.
						Set<HypervisorVolumeDestination> finalVolumes = vadpBackupInfo.getVolumeDestinations();
						if(finalVolumes != null) {
							Iterator<HypervisorVolumeDestination> itr = finalVolumes.iterator();
							while(itr.hasNext()) {
								HypervisorVolumeDestination destVol = itr.next();
								if(destVol.getStorageVolumePrimaryKey().equalsIgnoreCase(volume.getKey())) {
									itr.remove();
								}
							}
						}

					} catch (StorageConnectionException | StorageVolumeDestroyException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The VM copy sub-policy drives this method. Its options, destination target and resources,
	 * datastore type and protocol go to the CBT handler together with the previous destinations
	 * and metadata from the catalog. Once the handler has returned a result, the finally block at
	 * the end unmounts, unmaps and rescans every target volume it reported, whether snapshotting
	 * succeeded or not.
	 */
	private boolean performCBTBackups() {
		String vmCopySubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
		String vmCopySubpolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(vmCopySubPolicyName);
		vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, protectionJobHelper, vmCopySubPolicyName);
		
		Map<String, Object>				destinationTarget		= protectionJobHelper.getDestinationTarget(vmCopySubPolicyName);
		Map<String, Object>				destinationOptions	    = protectionJobHelper.getDestinationOptions(vmCopySubPolicyName);
		List<Object> 					destinationResource	    = protectionJobHelper.getDestinationResources(vmCopySubPolicyName);
		String							destDatastorStorageType	= (String) protectionJobHelper.getOption(vmCopySubPolicyName, "targetDatastoreType");
		String						    destDatastoreProtocol	= (String) protectionJobHelper.getOption(vmCopySubPolicyName, "protocol");
		Boolean                         policyHotAddOnly        = (Boolean) protectionJobHelper.getOption(vmCopySubPolicyName, "transporthotaddonly");
		Object                          prefHotAddOnly          = preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.vadpproxy.transport.hotaddonly");
		
		CbtBackupHandler.CbtBackupOptions backupOptions = new CbtBackupHandler.CbtBackupOptions();
		backupOptions.setDestinationTarget(destinationTarget);
		backupOptions.setDestinationOptions(destinationOptions);
		backupOptions.setDestinationResource(destinationResource);
		backupOptions.setVmsToBackup(vmsToBackup);
		backupOptions.setVmSnapshotPolicyOptions(vmSnapshotPolicyOptions);
		backupOptions.setDestinationHypervisorVolumeStorageType(destDatastorStorageType);
		backupOptions.setDestinationHypervisorVolumeProtocol(destDatastoreProtocol);
		vadpBackupInfo = getVadpBackupInfo();
		// A catalog record without destinations gets an empty concurrent set instead.
		if (vadpBackupInfo.getVolumeDestinations() != null)
			backupOptions.setCbtHypervisorVolumeMapping(vadpBackupInfo.getVolumeDestinations());
		else
			backupOptions.setCbtHypervisorVolumeMapping(ConcurrentHashMap.newKeySet());

		// Passes the per-VM metadata from the previous run. A freshly created record has an empty
		// map here.
		backupOptions.setPreviousBackupMetadata(vadpBackupInfo.getVdapMetadata());

		String subPolicySubType = protectionJobHelper.getSubPolicySubType(vmCopySubPolicyName);
		backupOptions.setSubPolicySubType(subPolicySubType);
		UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
		// The preference is applied first, and the policy option, when present, overrides it
		// either way. For example, preference true with policy false gives false. With both
		// absent, the value stays false.
		Boolean transporthotaddonly = false;

		if(prefHotAddOnly != null && (Boolean) prefHotAddOnly) {
			transporthotaddonly = true;
			logger.info("prefVadpproxyTransportHotaddOnly is TRUE");
		}
		// The policy option overrides the preference
		if(policyHotAddOnly != null) {
			transporthotaddonly = policyHotAddOnly;
			logger.info(String.format("policyVadpproxyTransportHotaddOnly is %s", transporthotaddonly));
		}
		backupOptions.setTransporthotaddonly(transporthotaddonly);

		if (use1016proxyselection) {
			List<VadpProxyInfo> vadpProxies = vadpProxy.getVadpProxies(hypervisorCatalogProvider, userId);
			backupOptions.setVadpProxies(vadpProxies);
		}

		// A handler failure is rethrown as XSBException. The inner finally block works only when a
		// result exists: quota-exceeded volumes are destroyed first, so the metadata saved right
		// after no longer names them.
		CbtBackupHandler.CbtBackupResult backupResult = null;
		try {
		    backupResult = cbtBackupHandler.performCbtBackups(backupOptions, taskContext);
            fileCatalogHandler=backupResult.getFileCatalogHandler();
        } catch (Exception e) {
			logger.info(e.getMessage(), e);
			throw new XSBException(e.getMessage(), e);
		} finally {
		    if(backupResult!=null) {
                cleanupFailedResources(backupResult);
                saveVadpBackupInfo();
            }
		}
	
		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> targetDatastoresToRemove = new HashMap<>();
		// Every target volume is added to volumesToBackup, so the targets are published together
		// with the source datastores.
		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> allTargetDatastores	= backupResult.getTargetVolumes();
		try {
			for(Map.Entry<HypervisorInfo,Set<HypervisorVolumeInfo>> datastoresEntry :  allTargetDatastores.entrySet()) {
				Set<HypervisorVolumeInfo> targetDatastores  =  datastoresEntry.getValue();
				Set<HypervisorVolumeInfo> hypervisorVolumes = volumesToBackup.get(datastoresEntry.getKey());
				HypervisorInfo hypervisorInfo = datastoresEntry.getKey();
				if(hypervisorVolumes == null) {
					hypervisorVolumes = new HashSet<>();
					volumesToBackup.put(datastoresEntry.getKey(), hypervisorVolumes);
				}
				hypervisorVolumes.addAll(targetDatastores);
				for(HypervisorVolumeInfo targetVolumeInfo : targetDatastores) {
					if(targetVolumeInfo.isFirstUse() && targetVolumeInfo.isQuotaExceeded()) {
						Set<HypervisorVolumeInfo> hyperervisorVolumes =  targetDatastoresToRemove.get(targetVolumeInfo.getHypervisorInfo());
						if(hyperervisorVolumes == null) {
							hyperervisorVolumes = new HashSet<>();
							targetDatastoresToRemove.put(hypervisorInfo, hyperervisorVolumes);
						}
						hyperervisorVolumes.add(targetVolumeInfo);
					}
				}
			}
	
			// Get the target storage information including the target datastores that are created
			// during the CBT backup.
			Map<HypervisorInfo, List<HypervisorStorageMapInfo>> allTargetDatastoreStorages = backupResult.getTargetVolumeStorages();
	
			// Target storage maps are appended per hypervisor. A hypervisor already present keeps
			// its earlier entries.
			for(Map.Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> datstoreStorageEntry : allTargetDatastoreStorages.entrySet()) {
				List<HypervisorStorageMapInfo> targetVolumes = datstoreStorageEntry.getValue();
				List<HypervisorStorageMapInfo> hypervisorTargetVolumes = cbtTargetVolumes.get(datstoreStorageEntry.getKey());
				if(hypervisorTargetVolumes == null) {
					hypervisorTargetVolumes = new ArrayList<>();
					cbtTargetVolumes.put(datstoreStorageEntry.getKey(), hypervisorTargetVolumes);
				}
				hypervisorTargetVolumes.addAll(targetVolumes);
			}
			
			// A failed pre-snapshot script returns false, yet the finally block below still
			// unmounts and unmaps the targets.
			if (!runSnapScript(true))
				return false;
			// When the policy gives no sub type, the storage type of the first target's first
			// storage server is used. Any failure falls back to "Vsnap"; for example, with no
			// targets, index 0 of an empty key array throws.
			if ((subPolicySubType == null) || (subPolicySubType.isEmpty())) {
				try {
					subPolicySubType = cbtTargetVolumes.get(cbtTargetVolumes.keySet().toArray()[0]).get(0).getControllerAndVolumes().get(0).getStorageServer().getStorageType();
				} catch (Exception e) {
					logger.info("Failed to set subpolicy type, default to vsnap", e);
					subPolicySubType = "Vsnap";
				}
			}

			// The target volumes of that storage type are grouped by storage server and
			// snapshotted as non-primary under the VM copy sub-policy.
			vadpVolumesToSnapshot = VolumeSnapshotHandler.findVolumesToSnapshot(cbtTargetVolumes, subPolicySubType);
			if (vadpVolumesToSnapshot.size() > 0) {
				logger.info("Size of volumes to be snapshotted "+vadpVolumesToSnapshot.size()+" total cbtTargetVolumes "+cbtTargetVolumes.size());
				String subPolicyType = swfPolicyInfo.getVMCopySubPolicyType();
				performCommonStorageVolumeSnapshots(vadpVolumesToSnapshot, false, 
						vmCopySubPolicyName, subPolicyType, vmCopySubpolicyId, subPolicySubType);
				setAutoProvisionedSubPolicyName(vadpVolumesToSnapshot, vmCopySubPolicyName);
			}
			
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			throw new XSBException(e.getMessage(), e);	
		} finally {
			// Per hypervisor, each target volume is sorted into one cleanup path. Dummy volumes
			// only have their vsnap storage detached. NFS volumes are unmounted on each host and
			// lose client access once no host still sees them. The rest are split into cluster
			// (CSVFS) and host volumes; their LUNs are unmapped and their hosts rescanned.
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
											 LogMessages.COLLECTING_DATA_UNMOUNTING_DATASTORES));
			
			for(Map.Entry<HypervisorInfo,Set<HypervisorVolumeInfo>> hypervisorVolumes :  allTargetDatastores.entrySet()) {

				Set<HypervisorVolumeInfo> volumes = hypervisorVolumes.getValue();
				// These collections are rebuilt for each hypervisor, so each hypervisor's cleanup
				// touches only its own volumes and its own client.
				Map<String, Set<String>> nfsVolumesToUnmount 					= new HashMap<>(); 
				Map<String, Set<String>> volumesToUnmount 						= new HashMap<>();
				Map<StorageServer, Set<VolumeInfo>> storageVolumesToUnmap    	= new HashMap<>();
				Map<StorageServer, Set<VolumeInfo>> nfsVolumesToUnmap			= new HashMap<>();
				Map<StorageServer, Set<VolumeInfo>> vSnapVolumesToUnmap			= new HashMap<>();	
				List<HypervisorVolumeInfo> clusterVolumesToUnmount 				= new ArrayList<>(); 
				Set<HypervisorVolumeInfo> hostVolumesToUnmount				 	= new HashSet<>();
				 
				for (HypervisorVolumeInfo hypervisorVolumeInfo : volumes) {

					// For dummy volumes only the storage volumes are gathered; nothing is
					// unmounted from a host.
					if(hypervisorVolumeInfo.isDummyHypervisorVolume()) {
						List<StorageControllerAndVolume> storageControllerAndVolumes = hypervisorVolumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes();
						for(StorageControllerAndVolume storageControllerAndVolume : storageControllerAndVolumes) {
							StorageServer storageServer = storageControllerAndVolume.getStorageServer();
							VolumeInfo volumeInfo = storageControllerAndVolume.getVolumeInfo();
							if(storageServer != null) {
								addToStorageVolumesToUnmap(storageServer, volumeInfo, vSnapVolumesToUnmap);	
							}
						}
						continue;
					}

					// A volume without a storage provider is logged and left mounted and mapped.
					if(hypervisorVolumeInfo.getStorageProvider() == null) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR
								, null, LogMessages.DATASTORE_STORAGE, hypervisorVolumeInfo.getVolumeName());
						continue;
					}
					// For NFS, both the stored mounted hosts and the storage volumes are gathered.
					if(hypervisorVolumeInfo.getStorageProvider() == HypervisorVADPBackupInfo.StorageProviderType.NFS) {
						// Each datastore is mounted on multiple hosts. All of those hosts need to be dismounted.
						addToMountedDatastores(hypervisorVolumeInfo.getVolumeKey(), hypervisorVolumeInfo.getMountedHostMors(), nfsVolumesToUnmount);

						List<StorageControllerAndVolume> storageControllerAndVolumes = hypervisorVolumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes();
						for(StorageControllerAndVolume storageControllerAndVolume : storageControllerAndVolumes) {
							StorageServer storageServer = storageControllerAndVolume.getStorageServer();
							VolumeInfo volumeInfo = storageControllerAndVolume.getVolumeInfo();

							// The volume info carries its hosts and datastore key, so
							// unmapNFSVolumesFromHosts can check every host before it removes
							// client access.
							volumeInfo.setMappedHosts( hypervisorVolumeInfo.getMountedHostMors());
							volumeInfo.setVolumeKey(hypervisorVolumeInfo.getVolumeKey());

							if(storageServer != null) {
								addToStorageVolumesToUnmap(storageServer, volumeInfo, nfsVolumesToUnmap);	
							}
						}
						continue;
					}

					// Separate the cluster (CSVFS) volumes from the host volumes.
					// Volumes still in use by other sessions are skipped.
					List<StorageControllerAndVolume> svMap = hypervisorVolumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes();
					try {

						// The first storage volume's key decides whether another session still
						// uses the volume. More than one resource entry means it does, and the
						// volume is then left out of unmount, unmap and rescan. This session's
						// entries are removed in both cases. If this check throws, the volume goes
						// into neither unmount list, but its hosts and LUNs are still gathered
						// below.
						String svKey = svMap.get(0).getVolumeInfo().getStorageVolume().getKey();
						if(activeVolumeResourceManager.getResourcesForVolumeId(svKey).size() > 1) {
							LogUtil.jobLog(logger,LogType.INFO,null, LogMessages.SKIPPING_UNMAP_VOL_IN_USE,svKey);
							activeVolumeResourceManager.removeActiveVolumeResourceForSession(taskContext.getSessionId());
							logger.info( "Removed volume "+svKey+" from activeVolumeResourceManager");
							continue;
						}
						// remove volume from active volume resource set before unmapping
						activeVolumeResourceManager.removeActiveVolumeResourceForSession(taskContext.getSessionId());
						logger.info( "Removed volume "+svKey+" from activeVolumeResourceManager");
						HypervisorVolume targetVolume = hypervisorVolumeInfo.getHypervisorVolume();
						// A CSVFS volume needs its cluster resources removed. Any other volume is
						// dismounted directly on its host.
						if(targetVolume != null && HypervisorVolume.FileSystem.CSVFS.equals(targetVolume.getFileSystem())) {
							clusterVolumesToUnmount.add(hypervisorVolumeInfo);
						} else {
							hostVolumesToUnmount.add(hypervisorVolumeInfo);
						}
					} catch(Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR
								, null, LogMessages.UNABLE_DETERMINE_CLUSTER_STATUS_VOLUME
								, hypervisorVolumeInfo.getVolumeName());
					}
					// Each datastore is mounted on multiple hosts. All of those hosts need to be dismounted.
					addToMountedDatastores(hypervisorVolumeInfo.getVolumeKey(), hypervisorVolumeInfo.getMountedHostMors(), volumesToUnmount);
					// The hosts that currently report the volume are added to the recorded mounted
					// hosts, so they are rescanned as well.
					addAllMountedHosts(hypervisorVolumes.getKey(), hypervisorVolumeInfo,  volumesToUnmount);

					// Collect the storage volumes of the datastore to unmap them from the hosts.
					List<StorageControllerAndVolume> storageControllerAndVolumes = hypervisorVolumeInfo.getVolumeStorageMapInfo().getControllerAndVolumes();
					for(StorageControllerAndVolume storageControllerAndVolume : storageControllerAndVolumes) {
						StorageServer storageServer = storageControllerAndVolume.getStorageServer();
						VolumeInfo volumeInfo = storageControllerAndVolume.getVolumeInfo();
						if(storageServer != null) {
							addToStorageVolumesToUnmap(storageServer, volumeInfo, storageVolumesToUnmap);	
						}
					}
				}
				// Null when there are no cluster volumes. Otherwise it lists the volumes whose
				// cluster cleanup failed, and unmapSANVolumesFromHosts leaves their LUNs mapped.
				List<HypervisorVolumeInfo> unmountedClusterVolumes = null;
				// The order is: cluster resource removal, NFS unmount, host dismount, NFS client
				// access removal, SAN LUN unmap, vsnap access removal, storage proxy unassignment,
				// and finally the host rescan. Every unmount comes before the unmap of the same
				// storage, and the rescan comes after every unmap.
				if(clusterVolumesToUnmount.size() > 0) {
					unmountedClusterVolumes = unmountClusterResources(clusterVolumesToUnmount);
				}
				if(nfsVolumesToUnmount.size() > 0) {
					unmountCbtVolumes(hypervisorVolumes.getKey(), nfsVolumesToUnmount);
				}
				if(volumesToUnmount.size() > 0) {
					dismountVolumefromHypervisor(hypervisorVolumes.getKey(), hostVolumesToUnmount);
				}
				if(nfsVolumesToUnmap.size() > 0) {
					unmapNFSVolumesFromHosts(hypervisorVolumes.getKey(), nfsVolumesToUnmap);
				}
				if(storageVolumesToUnmap.size() > 0) {
					unmapSANVolumesFromHosts(storageVolumesToUnmap, unmountedClusterVolumes);
				}
				if(vSnapVolumesToUnmap.size() > 0) {
					unmapVolumesFromVSnap(vSnapVolumesToUnmap);
				}
				if(vSnapVolumesToUnmap.size() > 0) {
					unassignStorageProxy(vSnapVolumesToUnmap);
				}
				if(volumesToUnmount.size() > 0) {
					rescanHostHbas(hypervisorVolumes.getKey(), volumesToUnmount);
				}
			}
			// Logs a warning for each target datastore the hypervisor still reports.
			if(allTargetDatastores.size() > 0) {
				checkDataStoresUnmounted(allTargetDatastores);
			}
		}
	}

	/**
	 * Makes call to the cluster of the first hypervisor host of each volume and
	 * attempts to remove the cluster volume of each of its disks.
	 * 
	* @param clusterVolumesToUnmount - list of cluster resources to dismount
	* @return the volumes whose cluster resources could not be cleaned up.  
	*/
	private List<HypervisorVolumeInfo> unmountClusterResources(List<HypervisorVolumeInfo> clusterVolumesToUnmount) {
		// A volume is returned when any step throws, including a null volume or cluster, or a disk
		// whose removal fails. The disks after the failing one are not tried. A volume that
		// reports no hosts is neither cleaned up nor returned.
		List<HypervisorVolumeInfo> unmountedClusterVolumes = new ArrayList<>();
		logger.info("There are {} cluster volumes to be removed", clusterVolumesToUnmount.size());
		for(HypervisorVolumeInfo volumeInfo: clusterVolumesToUnmount) {
			HypervisorVolume volume = null;
			try {
				volume = volumeInfo.getHypervisorVolume();
				// only the first host is used
				for(HypervisorHost host : volume.getHosts()) {
					
					HypervisorCluster cluster = host.getCluster();
					
					for(HypervisorScsiDisk scsiDisk : volume.getDisks()) {
						cluster.removeClusterVolume(scsiDisk, null);
					}
					break;
				}
			} catch (Exception e) {
				// Listing the volume here keeps its LUNs mapped in the SAN unmap step.
				unmountedClusterVolumes.add(volumeInfo);
				LogUtil.jobLog(logger,LogType.WARN,null,LogMessages.UNABLE_CLEANUP_CLUSTER_RESOURCES_VOLUME,
						volumeInfo.getVolumeName(),e.getMessage());
			}
		}
		return unmountedClusterVolumes;
	}
	
	private <T> void setAutoProvisionedSubPolicyName(Map<T, Set<VolumeInfo>>nodeAndVolumes,  String subPolicyName) {

		for(Map.Entry<T,Set<VolumeInfo>> nodeVolumesEntry : nodeAndVolumes.entrySet()) { 
			Set<VolumeInfo> volumes = nodeVolumesEntry.getValue();
			for(VolumeInfo volume : volumes) {
				volume.getStorageVolume();
			}
		}
	}

	/**
	 * Warns about target VM copy datastores that are still mounted
	 */
	private void checkDataStoresUnmounted(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> allTargetVolumes) {
	
		// The client is loaded once per hypervisor. Any error, including a failed client load, is
		// logged at info level and ends the check for that hypervisor only.
		if(allTargetVolumes == null || allTargetVolumes.size() == 0) {
			return;
		}
		for(Map.Entry<HypervisorInfo,Set<HypervisorVolumeInfo>> hypervisorVolumeEntry : allTargetVolumes.entrySet()) {
			Set<HypervisorVolumeInfo> volumesInfo	=  hypervisorVolumeEntry.getValue();
			
			try {
				HypervisorClient client = HypervisorClientLoaderUtils.getHypervisorClient(jobClientLoader, hypervisorVolumeEntry.getKey(), taskContext);
				for(HypervisorVolumeInfo dataStoreInfo : volumesInfo) {
					
					if(dataStoreInfo.isDummyHypervisorVolume()) {
						continue;
					}
					String volumeName = dataStoreInfo.getVolumeName();
					// A volume that is still returned by its key counts as still mounted, and a
					// warning is logged for it.
					HypervisorVolume hypervisorVolume = client.getServer().getVolume(dataStoreInfo.getVolumeKey());
					if(hypervisorVolume != null) {
						LogUtil.getMessage(null, LogMessages.ERROR_DATASTORE_NOT_UNMOUNTED, volumeName);
						LogUtil.jobLog(logger, LogUtil.LogType.WARN
								, null, LogMessages.ERROR_DATASTORE_NOT_UNMOUNTED, volumeName);
					}
				}
			}catch(Exception e) {
				logger.info("Error occured while unmounting datastore "+e.getMessage());
			}
		}
	}

	private Map<String, String> getFlashCopyTargetSGPoolMapping(String subPolicyName) {
		protectionJobHelper.getFlashCopyDestination(subPolicyName);
		 Map<String, String> nodeMDiskMap = new HashMap<>();
		return nodeMDiskMap;
	}

	/**
	 * Performs the snapshots of the given storage volumes
	* @param volumesToSnapshot Primary volumes to snapshot. This is a discrete list of volumes. 
 	* e.g. if storage volume is release 1, snapshots instances could be 'release 1.snap 1', 'release 1.snap 2' 
	* @param primary Is primary storage server
	* @param subPolicyName the sub policy name in SWF policy
	* @param subPolicyType the type of policy 
	* @param subPolicyId Sub policy id of the sub policy. 
	* @param subPolicySubType the storage sub type of the sub policy
	*/ 
	private void performCommonStorageVolumeSnapshots(Map<StorageServer, Set<VolumeInfo>>volumesToSnapshot, boolean primary, 
			String subPolicyName, String subPolicyType, String subPolicyId, String subPolicySubType) {
		
		// The snapshot label and prefix both come from the sub-policy, and the prefix is kept in
		// snapLabels for ProtectionInfo. The storage exceptions caught below are logged as job
		// errors and not rethrown, so a failed storage snapshot does not stop the job. Other
		// exceptions propagate.
		VolumeSnapshotHandler.StorageVolumeSnapshotsInfo volSnapshotInfo = new VolumeSnapshotHandler.StorageVolumeSnapshotsInfo();
		volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
		volSnapshotInfo.setPrimary(primary);
		volSnapshotInfo.setPolicyName(policyName);
		volSnapshotInfo.setSubPolicyName(subPolicyName);
		volSnapshotInfo.setSubPolicyId(subPolicyId);
		volSnapshotInfo.setSubPolicyType(subPolicyType);
		String snapshotLabel = getSnapshotLabel(subPolicyName);
		volSnapshotInfo.setSnapshotLabel(snapshotLabel);
		volSnapshotInfo.setPolicyId(policyDTO.getId());
		String snapshotPrefix = getSnapshotPrefix(subPolicyId, subPolicyName);
		volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);

		snapLabels.add(snapshotPrefix);
		volSnapshotInfo.setStorageServersToCatalog(commonStorageServersToCatalog);
		volSnapshotInfo.setmDiskGrpId(getFlashCopyTargetSGPoolMapping(subPolicyName));

		try {
			logger.info("Initating Performing filtered storage volumes snapshots ");
			commonStorageVolumeSnapshotHandler.performVolumeSnapshots(volSnapshotInfo, taskContext, subPolicyType, subPolicySubType, vmsToBackup);
		} catch (StorageConnectionException | StorageVolumeGetException | StorageConsistencyGroupGetException
				| StorageConsistencyGroupCreateException | StorageConsistencyGroupAddVolumeException
				| StorageConsistencyGroupRemoveVolumeException | StoragePoolGetException
				| StorageSnapshotGetException | StorageSnapshotNotFoundException | StorageSnapshotCreateException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR
					, null, LogMessages.STORAGE_EXCEPTION
					, e.getMessage());
		}
	}


    /**Unmap the luns of the storage volumes from their mapped hosts.
    * @param storageVolumes the map of storage server and volumes
    * @param unmountedClusterVolumes the volumes whose cluster resources were not cleaned up; these are skipped
    */
	
	private void unmapSANVolumesFromHosts(
			Map<StorageServer, Set<VolumeInfo>> storageVolumes, List<HypervisorVolumeInfo> unmountedClusterVolumes) {
		// The storage volume keys of the volumes whose cluster resources could not be removed are
		// collected first. A key that cannot be read is ignored, which leaves that volume eligible
		// for unmapping.
		logger.info("Unampping San volumes from Hosts");
		if (storageVolumes == null || storageVolumes.size() == 0)
			return;

		Set<String> skipVolKeys = new HashSet<String>();
		
		if (unmountedClusterVolumes != null) {
			for (HypervisorVolumeInfo volume : unmountedClusterVolumes) {
				HypervisorStorageMapInfo volumeStorageMapInfo = volume.getVolumeStorageMapInfo();
				if (volumeStorageMapInfo != null ) {
					List<StorageControllerAndVolume> ctrlAndVols = volumeStorageMapInfo.getControllerAndVolumes();
					if(ctrlAndVols != null) {
						for(StorageControllerAndVolume ctrlAndVol : ctrlAndVols) {
							try {
								skipVolKeys.add(ctrlAndVol.getVolumeInfo().getStorageVolume().getKey());
							} catch(Exception e) {
								// ignore exception here
							}
						}
					}
				}
			}
		}
		
		// Each LUN is unmapped from each mapped host name; for example, two hosts and three LUNs
		// give six unmap calls. A volume without LUNs is skipped. A failure ends the work on that
		// volume only, leaving its remaining LUN and host pairs mapped, and the loop moves on to
		// the next volume.
		for (Map.Entry<StorageServer, Set<VolumeInfo>> volumeEntry : storageVolumes.entrySet()) {
			Set<VolumeInfo> volumeInfos = volumeEntry.getValue();
			for (VolumeInfo volumeInfo : volumeInfos) {
				StorageVolume storageVolume = volumeInfo.getStorageVolume();

				if (skipVolKeys.contains(storageVolume.getKey())) {
					logger.info("Skip unmapping vsnap volume {}. Because related cluster resource is not cleaned",
							storageVolume.getName());
					continue;
				}
				try {
					StorageLun[] luns =  storageVolume.getLuns();
					if (luns == null || luns.length == 0)
						continue;
					for (String mappedHost : volumeInfo.getMappedHostName()) {

						for (StorageLun storageLun : luns) {
							logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
										LogMessages.UNMAPPING_LUN_HOST,storageLun.getName(), mappedHost));
							storageLun.unmap(mappedHost);
						}
					}
				} catch(StorageConnectionException | StorageLunGetException e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR
									, null, LogMessages.FAILED_CONNECT_LUNS);
				} catch(StorageLunUnmapException e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR
									, null, LogMessages.FAILED_UNMAP_LUNS);
				}
			}
		}
	}

	/**
	 * For each vsnap volume, this session is removed from the tracker. Client access is removed
	 * only when no other job remains on the volume. Failures are logged per volume and the loop
	 * goes on.
	 */
	private void unmapVolumesFromVSnap(
			Map<StorageServer, Set<VolumeInfo>> storageVolumes) {
		if (storageVolumes == null || storageVolumes.size() == 0)
			return;
		for (Map.Entry<StorageServer, Set<VolumeInfo>> volumeEntry : storageVolumes.entrySet()) {
			Set<VolumeInfo> volumeInfos = volumeEntry.getValue();
			for (VolumeInfo volumeInfo : volumeInfos) {
				StorageVolume storageVolume = volumeInfo.getStorageVolume();
				String volumeKey = volumeInfo.getStorageVolume().getKey();
				String jobSessionId = taskContext.getSessionId().toString();
				// The session id string serves as the job identifier in the tracker.
				List<String> remainJobs = protectionJobsTracker.removeJobFromStorageVolumes(volumeKey,jobSessionId);
				if(!remainJobs.isEmpty())
					continue; //Vsnap volume is used by other jobs; so can not remove client access 
				try {
					storageVolume.removeClientAcess();
					logger.info(String.format("removed client access to vsnap %s, volumeKey %s",volumeInfo.getHostName() ,volumeKey));
				} catch(StorageConnectionException | StorageVolumeUnmountException| StorageLunUnmapException e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR
									, null, LogMessages.FAILED_UNMAP_LUNS);
				}
			}
		}
	}
	
	
	/**
	 * Each volume's storage proxy is removed on its own. A failure is logged and the loop
	 * continues with the next volume.
	 */
	private void unassignStorageProxy(Map<StorageServer, Set<VolumeInfo>> storageVolumes) {
		if (storageVolumes == null || storageVolumes.size() == 0)
			return;
		
		for (Map.Entry<StorageServer, Set<VolumeInfo>> volumeEntry : storageVolumes.entrySet()) {
			Set<VolumeInfo> volumeInfos = volumeEntry.getValue();
			for (VolumeInfo volumeInfo : volumeInfos) {
				StorageVolume storageVolume = volumeInfo.getStorageVolume();
				try {
					storageVolume.removeStorageProxy();
				} catch (Exception e) {
					logger.info("Failed to unassign storage proxy",e);
					continue;
				}
				
			}
		}
	}

	/**
	* Remove the client access of the NFS volumes that are unmounted from all their hosts
	* @param storageVolumes the map of storage server and volumes.
	*/
	private void unmapNFSVolumesFromHosts(HypervisorInfo hypervisorInfo, Map<StorageServer, Set<VolumeInfo>> storageVolumes) {
		if (storageVolumes == null || storageVolumes.size() == 0)
			return;
		
		// Each kind of failure is logged with its own message, and the loop moves on to the next
		// volume.
		for (Map.Entry<StorageServer, Set<VolumeInfo>> volumeEntry : storageVolumes.entrySet()) {
			Set<VolumeInfo> volumeInfos = volumeEntry.getValue();
			for (VolumeInfo volumeInfo : volumeInfos) {
				StorageVolume storageVolume = volumeInfo.getStorageVolume();

				// Remove the client access only when the volume is no longer mounted on any of its hosts
				if(isUnmounted(hypervisorInfo, volumeInfo.getVolumeKey(), volumeInfo.getMappedHosts())) {
					try {
						storageVolume.removeClientAcess();
						logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REMOVED_CLIENT_ACCESS_VOLUME,storageVolume.getName()));
					} catch(StorageConnectionException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR
										, null, LogMessages.FAILED_CONNECT_LUNS);
						continue;
					} catch(StorageVolumeUnmountException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR
											, null, LogMessages.FAILED_UNMAP_LUN_REASON
											, e.getMessage());
						continue;
					} catch(Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR
											, null, LogMessages.FAILED_UNMAP_LUN_HOST);
						continue;
					}
				} else {
					// A volume still seen by any of its hosts keeps its client access and gets a
					// warning.
					LogUtil.jobLog(logger, LogUtil.LogType.WARN
									, null, LogMessages.VOLUME_STILL_MAPPED_HYPERVISOR_SKIPPING_UNMAP , storageVolume.getName());
				}
			}
		}
	}

	/**
	* Rescan the storage of the hosts the datastores were mounted on
	*/
	private void rescanHostHbas(HypervisorInfo hypervisorInfo, Map<String, Set<String>> mountedDatastores) {

		// Does nothing for a null or empty map. Otherwise the hypervisor client is loaded once and
		// reused for every host.
		if (mountedDatastores == null || mountedDatastores.size() == 0)
			return;
		
		messageUtils.unmountDatastoresBeginMessage();
		LogUtil.jobLog(logger, LogType.INFO, 
				null, LogMessages.RESCANNING_HBAS_UNMAPPING.toString());

		HypervisorClient client = HypervisorClientLoaderUtils.getHypervisorClient(jobClientLoader, hypervisorInfo, taskContext);
		try {
			// Hosts are merged across datastores, so a shared host is rescanned once. For example,
			// ds1 on {h1,h2} and ds2 on {h2,h3} give three rescans, not four. A failed rescan of
			// one host is logged and the others still run.
			Set<String> allHostMors = new HashSet<>();
			for (Map.Entry<String, Set<String>> datastoreEntry : mountedDatastores.entrySet()) {
				Set<String> hostMors = datastoreEntry.getValue();
				allHostMors.addAll(hostMors);
			}
			for (String hostMor : allHostMors) {
				try {
					HypervisorHost host = client.getServer().getHost(hostMor);
					LogUtil.jobLog(logger, LogType.INFO, 
							null, LogMessages.RESCANNING_STORAGE.toString(), host.getName());
					host.rescanStorage();
				} catch (Exception e) {
					// An exception without a message is reported with a fixed hint instead of an
					// empty text.
					String message = e.getLocalizedMessage();
					if (message == null || message.isEmpty()) {
						message = "Please refer hypervisor logs for details";
					}
					LogUtil.jobLog(logger, LogType.ERROR, 
							null, LogMessages.FAILED_RESCAN.toString(), message);
				}
			}
		} catch (Exception e) {
			if (client != null) {
				LogUtil.getMessage(null, LogMessages.ERROR_RESCANNING_HOST_HBA, 
						client.getServer().getName(), e.getMessage());
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR
						, null, LogMessages.ERROR_RESCANNING_HOST_HBA, 
						client.getServer().getName(), e.getMessage());
			}
		}

	}
	
	/** 
	* Get the VADP Metadata information from the catalog
	*/
	private HypervisorVADPBackupInfo getVadpBackupInfo() {
		// Synchronizes on the shared metadata lock, which must be set through setVadpMetadataLock
		// first, because synchronizing on null throws NullPointerException. The record's key is
		// derived from the job id and the VM copy sub-policy name.
		synchronized(vadpMetadataLock) {	
			String jobId = taskContext.getJobsessionContext().getJobId();
			String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL
									, null, LogMessages.GET_VADP_BACKUP_INFO);
			String pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyName);
	
			HypervisorVADPBackupInfo vadpBackupInfo = 
					vmwareCatalogProvider.getLatestInstanceUsingPk(new HypervisorVADPBackupInfo(), pk, false);
	
			// Only for the three built-in policy names, a sub-policy whose name starts with "VM
			// Replication0" is looked up again with that text replaced by "VADP Backup"; for
			// example, "VM Replication01" becomes "VADP Backup1". Saving always uses the current
			// name's key, so a record found this way is written back under the new key.
			if (vadpBackupInfo == null) {
				Set<String> builtInPolicyNames = new HashSet<>(Arrays.asList("vmware_Gold","vmware_Silver","vmware_Bronze"));
				if (builtInPolicyNames.contains(policyName) && subPolicyName.startsWith("VM Replication0")) {
					String subPolicyNameOld = subPolicyName.replace("VM Replication0", "VADP Backup");
					pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyNameOld);
					vadpBackupInfo = 
							vmwareCatalogProvider.getLatestInstanceUsingPk(new HypervisorVADPBackupInfo(), pk, false);
				}
			}			
	
			// When no record is found, a new one with an empty concurrent destination set and an
			// empty VM metadata map is returned. It reaches the catalog only through
			// saveVadpBackupInfo.
			if (vadpBackupInfo == null) {
				Set<HypervisorVolumeDestination> datastoreMappings = ConcurrentHashMap.newKeySet();
				Map<String, HypervisorBackupVmResult> vmCbtMetadata = new HashMap<>();
				vadpBackupInfo = new HypervisorVADPBackupInfo(datastoreMappings, vmCbtMetadata);
			}
			return vadpBackupInfo;
		}
	}

	private void saveVadpBackupInfo() {

		synchronized(vadpMetadataLock) {	

			// Nothing to save
			if (vadpBackupInfo == null)
				return;
	
			String jobId = taskContext.getJobsessionContext().getJobId();
			String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			String pk = PolicyUtils.getVadpBackupInfoPrimaryKey(jobId, subPolicyName);

			logger.info("saving vadpBackupInfo to catalog for pk "+pk );
			try {
				String sessionId = vadpBackupInfo.getSessionId().toString();
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL
										, null, LogMessages.UPDATE_VADP_BACKUP_INFO, sessionId);
			} catch (Exception e) {
				// Its ok to ignore this. Its just for log message
			}
	
			// Get the existing vadpmetadata instance from the catalog, and update the values with new values of what is there in vadpmetadata 
			HypervisorVADPBackupInfo oldVadpBackupInfo = 
					vmwareCatalogProvider.getLatestInstanceUsingPk(new HypervisorVADPBackupInfo(), pk, false);
			// The latest catalog record is read again under the lock and merged with this run's
			// copy, so entries saved under the same key after this run loaded its copy are kept.
			if (oldVadpBackupInfo != null) {
				HypervisorVADPBackupInfo updatedVadpBackupInfo = updateVadpBackupInfo(oldVadpBackupInfo, vadpBackupInfo); 
				updatedVadpBackupInfo.setPrimaryKey(pk);
				updatedVadpBackupInfo.setPolicyName(policyName);
				updatedVadpBackupInfo.setSubPolicyName(subPolicyName);
				vmwareCatalogProvider.persistProviderObjects(null, null, updatedVadpBackupInfo);
				logger.info("saved updated vadpBackupInfo to catalog for pk "+pk );
			} else {
				// With no record in the catalog, this run's copy is saved as it is, under the key
				// and names computed above.
				vadpBackupInfo.setPrimaryKey(pk);
				vadpBackupInfo.setPolicyName(policyName);
				vadpBackupInfo.setSubPolicyName(subPolicyName);
				vmwareCatalogProvider.persistProviderObjects(null, null, vadpBackupInfo);
				logger.info("saved vadpBackupInfo to catalog for pk "+pk );
			}
		}
	}
	
	/**
	 * Called from inside saveVadpBackupInfo's synchronized block. Java monitors are reentrant, so
	 * taking the same lock again does not block. The destination volumes become the union of new
	 * and old. The VM metadata keeps the new entry for each VM key and the old entry where the new
	 * map has none; for example, old {A:a1, B:b1} and new {B:b2, C:c2} give {A:a1, B:b2, C:c2}.
	 */
	private HypervisorVADPBackupInfo updateVadpBackupInfo(HypervisorVADPBackupInfo oldVadpBackupInfo, HypervisorVADPBackupInfo newVadpBackupInfo) {
		
		synchronized(vadpMetadataLock) {	
			// Combine the new and the old destination volumes
			Set<HypervisorVolumeDestination> oldDestinationVols = oldVadpBackupInfo.getVolumeDestinations();
			Set<HypervisorVolumeDestination> newDestinationVols = newVadpBackupInfo.getVolumeDestinations();
			Set<HypervisorVolumeDestination> combinedDestinationVols = ConcurrentHashMap.newKeySet();
	
			if (newDestinationVols != null) {
				combinedDestinationVols.addAll(newDestinationVols);
			}
			// New destinations go in first, so when an old destination is equal to a new one the
			// new object is the one kept.
			if (oldDestinationVols != null) {
				for (HypervisorVolumeDestination oldDestVol : oldDestinationVols) {
					if(! combinedDestinationVols.contains(oldDestVol))
					  combinedDestinationVols.add(oldDestVol);
				}
			}
			//Map the Vm contents to the vm primary key. 
			Map<String, HypervisorBackupVmResult> oldVadpMetaDatas = oldVadpBackupInfo.getVdapMetadata();
			Map<String, HypervisorBackupVmResult> newVadpMetaDatas = newVadpBackupInfo.getVdapMetadata();
			Map<String, HypervisorBackupVmResult> combinedVadpMetaDatas = new HashMap<>();
	
			// This loop settles every key present in the old map. The loop below only adds keys
			// that exist in the new map alone.
			if (oldVadpMetaDatas != null) {
				for (Map.Entry<String, HypervisorBackupVmResult> oldVadpMetaData : oldVadpMetaDatas.entrySet()) {
					String vmPk = oldVadpMetaData.getKey();
					if (newVadpMetaDatas != null) {
						HypervisorBackupVmResult newBackupVmResults = newVadpMetaDatas.get(vmPk);
						if (newBackupVmResults != null) {
							combinedVadpMetaDatas.put(vmPk, newBackupVmResults);
						} else {
							// If the pk doesn't exist in newVadpMetadata, add the metadata information from old one
							combinedVadpMetaDatas.put(vmPk, oldVadpMetaData.getValue());
						}
					} else {
						// If there are no new instances of VadpMetadatas, add the old instances of VadpMetadatas.
						combinedVadpMetaDatas.put(vmPk, oldVadpMetaData.getValue());
					}
				}
			}
	
			if (newVadpMetaDatas != null) {
				for (Map.Entry<String, HypervisorBackupVmResult> newVadpMetaData : newVadpMetaDatas.entrySet()) {
					String vmPk = newVadpMetaData.getKey();
					if (oldVadpMetaDatas != null) {
						if (!oldVadpMetaDatas.containsKey(vmPk)) {
							HypervisorBackupVmResult newBackupVmResults = newVadpMetaDatas.get(vmPk);
							combinedVadpMetaDatas.put(vmPk, newBackupVmResults);
						}
					} else {
						// If there are no old instances of VadpMetadatas, add the new instances of VadpMetadatas.
						combinedVadpMetaDatas.put(vmPk, newVadpMetaData.getValue());
					}
				}
			}
			HypervisorVADPBackupInfo vadpBackupInfo = new HypervisorVADPBackupInfo(combinedDestinationVols,combinedVadpMetaDatas);
			return vadpBackupInfo;
		}
	}

	private boolean isDestinationVolumePresentinDestnVolList(Set<HypervisorVolumeDestination> newDestVols, String oldStorageVolumePrimaryKey) {
		
		if (newDestVols == null)
			return false;

		for (HypervisorVolumeDestination newDestVol : newDestVols) {
			if (newDestVol.getStorageVolumePrimaryKey().equalsIgnoreCase(oldStorageVolumePrimaryKey))
				return true;
		}
		return false;
	}

	private HypervisorVolumeDestination getDestinationVolumePresentinNewDestinationVol(Set<HypervisorVolumeDestination> newDestVols, String oldStorageVolumePrimaryKey) {
		
		if (newDestVols == null)
			return null;

		for (HypervisorVolumeDestination newDestVol : newDestVols) {
			if (newDestVol.getStorageVolumePrimaryKey().equalsIgnoreCase(oldStorageVolumePrimaryKey))
				return newDestVol;
		}
		return null;
	}

	/**
	*	Place the datastore key and host mor information in the map.
	*/
	private void addToMountedDatastores(String dsMor, Set<String> hostMors, Map<String, Set<String>> mountedDatastores) {
		// Merges host keys per datastore key. For example, adding {h1} and then {h1,h2} for the
		// same datastore leaves {h1,h2}.
		Set<String> hosts = mountedDatastores.get(dsMor);
		if(hosts == null) {
			hosts = new HashSet<>();
			mountedDatastores.put(dsMor, hosts);
		}
		hosts.addAll(hostMors);
	}

	/**
	 * Add all volume mounted hosts to the MountedDatastores list.
	 */
	private void addAllMountedHosts(HypervisorInfo hypervisorInfo, HypervisorVolumeInfo volumeInfo, Map<String, Set<String>> vmfsDatastoresToUnmount) {

	    // Uses the hosts the volume reports now. Null hosts or any exception are logged as an
	    // error, and nothing is added.
	    try {
			Collection<HypervisorHost> hosts = volumeInfo.getHypervisorVolume().getHosts();
			if (hosts != null) {
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NUMBER_HOSTS_MOUNTED_DATASTORE,
										 volumeInfo.getVolumeName(), hosts.size()));
				Set<String> hostMors = new HashSet<>();
				for (HypervisorHost host : hosts) {
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ADDING_HOST_LIST_MOUNTED_HOTS,
											 host.getName()));
					hostMors.add(host.getKey());
				}
				addToMountedDatastores(volumeInfo.getVolumeKey(), hostMors, vmfsDatastoresToUnmount);
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR
								, null, LogMessages.FAILED_GET_MOUNTED_HOSTS
								, volumeInfo.getVolumeName());
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR
					, null, LogMessages.FAILED_GET_MOUNTED_HOSTS
					, volumeInfo.getVolumeName(), e.getLocalizedMessage());
		}
	}

	/**
	 * Groups volumes by storage server. Being a set, a volume added twice is kept once.
	 */
	private void addToStorageVolumesToUnmap(StorageServer storageServer, VolumeInfo volumeInfo,
			Map<StorageServer, Set<VolumeInfo>> storageVolumesToUnmap) {
		Set<VolumeInfo> volumes = storageVolumesToUnmap.get(storageServer);
		if (volumes == null) {
			volumes = new HashSet<>();
			storageVolumesToUnmap.put(storageServer, volumes);
		}
		volumes.add(volumeInfo);
	}
	/**
	* Dismount the volumes from hypervisor
	* @param mountedDatastores the datastore keys and host mors.
	*/
	// Assuming that there are multiple mounts on different ESX servers.
	private void unmountCbtVolumes(HypervisorInfo hypervisorInfo, Map<String, Set<String>> mountedDatastores) {
	
		messageUtils.unmountDatastoresBeginMessage();
		LogUtil.jobLog(logger, LogUtil.LogType.INFO
				, null, LogMessages.UNMOUNTING_TARGET_DATASTORES.toString());
		HypervisorClient client = null;
		
			client = HypervisorClientLoaderUtils.getHypervisorClient(jobClientLoader, hypervisorInfo, taskContext);
			// For each datastore key and each of its hosts, the host and volume are looked up to
			// log their names, and then the volume is removed from the host. Each failure is
			// logged as a warning and the next host is tried.
			for(Map.Entry<String, Set<String>> volumeEntry : mountedDatastores.entrySet()) {
				String dsMor = volumeEntry.getKey();
				Set<String> hostMors = volumeEntry.getValue();
				for (String hostMor : hostMors) {
					try {
						HypervisorHost host = client.getServer().getHost(hostMor);
						HypervisorVolume volume = host.getVolume(dsMor);
						LogUtil.jobLog(logger, LogUtil.LogType.INFO
								, null, LogMessages.UNMOUNTING_VOLUME_HOST.toString(), volume.getName(), host.getName());
						client.getServer().getHost(hostMor).removeVolume(dsMor);
					} catch (Exception e) {
						  if (client != null) {
							  LogUtil.getMessage(null, LogMessages.ERROR_UNMOUNTING_DATASTORE_ON_VSPHERE, client.getServer().getName(),
																	 e.getMessage());
							  LogUtil.jobLog(logger, LogUtil.LogType.WARN
										  , null, LogMessages.ERROR_UNMOUNTING_DATASTORE_ON_VSPHERE, 
										  client.getServer().getName(), e.getMessage());
						  } else {
							  LogUtil.jobLog(logger, LogUtil.LogType.WARN
									  , null, LogMessages.UNABLE_UNMOUNT_DATASTORE_HOST, dsMor, hostMors);
						  }
					}
				}
			}
		messageUtils.unmountDatastoresEndMessage();
	}

	/**
	 * Returns true only when looking the volume up throws on every host. A lookup that returns,
	 * whatever it returns, counts as still mounted. For example, with hosts {h1,h2}, h1 throwing
	 * and h2 returning gives false. An empty host set gives true.
	 */
	private boolean isUnmounted(HypervisorInfo hypervisorInfo, String volumeKey, Set<String> hosts) {
		HypervisorClient client = null;
		boolean isUnmounted = true;
		client = HypervisorClientLoaderUtils.getHypervisorClient(jobClientLoader, hypervisorInfo, taskContext);
		String dsMor=volumeKey;
		Set<String> hostMors=hosts;
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CHECKING_VOLUME_UNMOUNTED_HOST,
				dsMor, hostMors));
		for (String hostMor : hostMors) {
			try {
				client.getServer().getHost(hostMor).getVolume(dsMor);
				isUnmounted = false;
			} catch (Exception e) {
				  logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UNABLE_GET_VOLUME,
												 e.getMessage()));
			}
		}
			return isUnmounted;
	}
	/**
	* Dismount the volumes from  the host
	*
	*/
	private void dismountVolumefromHypervisor(HypervisorInfo hypervisorInfo, 
			Set<HypervisorVolumeInfo> unMountVolumes) {
	
		// Mount points are removed first, then every disk of the volume is taken offline. Each
		// failure is logged and the next step still runs, so the disks are taken offline even when
		// mount point removal failed.
		for(HypervisorVolumeInfo volumeInfo : unMountVolumes) {
			HypervisorVolume volume = volumeInfo.getHypervisorVolume();
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REMOVING_MOUNTPOINT_VOLUME,
									 volume.getName(), volumeInfo.getHostMor()));
			try {
				volume.removeMountpoints();
			} catch (Exception e) {
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UNABLE_REMOVE_MOUNTPOINT_HYPERVISOR_HOST,
										 e.getMessage()));
			}
			for (HypervisorScsiDisk disk : volume.getDisks()) {
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SETTING_DISK_OFFLINE_VOLUME,
										 volume.getName()));
				try {
					disk.offline();
				} catch (Exception e) {
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UNABLE_OFFLINE_DISK_HYPERVISOR_HOST,
											 e.getMessage()));
				}
			}
		}
	}

	/**
	 * One updater is shared by all collaborators and stored as STATUS_UPDATER, so it must be set
	 * up before any of them reports progress.
	 */
	private void setupStatusUpdater(TaskContext taskContext) {
		statusUpdater = new TaskStatusUpdater(taskContext);
		messageUtils.setStatusUpdater(statusUpdater);
		sourceObjectCollector.setStatusUpdater(statusUpdater);
		hypervisorObjectsCollector.setStatusUpdater(statusUpdater);
		commonStorageVolumeSnapshotHandler.setStatusUpdater(statusUpdater);
		spOffLoadProtectionHandler.setStatusUpdater(statusUpdater);
		vmfsDatastoreResolverCommonStorage.setStatusUpdater(statusUpdater);
		protectionUtils.setStatusUpdater(statusUpdater);

		taskContext.getJobsessionContext().setProperty("STATUS_UPDATER", statusUpdater);
	}

	/**
	 * Helper method to initialize the task context that is used by archive phase. 
	 * This method initializes job context with the following properties
	 * 
	 * 1. JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS
	 * 2. COMMONSTORAGE_PROTECTED_VOLUMES
	 * 3. SOURCE_DATASTORES 
	 * 4. SOURCE_SELECTION_PATHS
	 * 5. POLICY_SPEC
	 * 6. COMMONSTORAGE_NODES_TO_CATALOG
	 * 7. PROTECTION_INFO
	 * 8. JOB_CONTEXT_SNAPSHOT_TASK_STATUS
	 *    
	 */
	private void setInfoForCataloging() {
		// Also publishes fileCatalogHandler. Because this runs from performBackup's finally block,
		// the protection time recorded below marks the end of the job, in milliseconds since the
		// epoch.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS", vmsToBackup);
		Map<StorageServer, Set<VolumeInfo>> commonStorageProtectedVols = getCommonStorageProtectedVolumes();
		taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_PROTECTED_VOLUMES", commonStorageProtectedVols);
		taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", volumesToBackup);
		taskContext.getJobsessionContext().setProperty("SOURCE_SELECTION_PATHS", sourceObjectCollector.getSelectionPaths());
	    taskContext.getJobsessionContext().setProperty("POLICY_SPEC", policySpec);
		taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_NODES_TO_CATALOG", commonStorageServersToCatalog);
		taskContext.getJobsessionContext().setProperty("fileCatalogHandler", fileCatalogHandler);
		ProtectionInfo protectionInfo = new ProtectionInfo();
		protectionInfo.setPolicyName(policyName);
		String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
		protectionInfo.setSubPolicyName(subPolicyName);
		protectionInfo.setSubPolicyLabel(subPolicyLabel);
		protectionInfo.setProtectionTime(new Date().getTime());
		String subPolicyType = swfPolicyInfo.getAnySubPolicyType();
		protectionInfo.setSubPolicyType(subPolicyType);
		// The sub-policy sub type comes from the subpolicySubType job-session property, not from
		// the SWF policy info.
		String subPolicySubType = (String)taskContext.getJobsessionContext().getProperty("subpolicySubType");
		protectionInfo.setSubPolicySubType(subPolicySubType);
		protectionInfo.setMirrorLabel(mirrorLabel);
		if (snapLabels != null) {
			protectionInfo.setSnapLabels(new ArrayList<>(snapLabels));
		}
		taskContext.getJobsessionContext().setProperty("PROTECTION_INFO", protectionInfo);
		XSBStatus status = JobAndTaskContextUtils.getTaskStatus(taskContext);

	    VmAndVolumeUtils.deleteAllObjFromRecoveryErrorPoint(taskContext.getSessionId(), taskContext);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SNAPSHOT_TASK_STATUS", status.name());	
	}

	/**
	 * Helper method to initialize the job context used to replicate the common storage volumes. 
	 * This method initializes job context with the following properties
	 * 
	 * 1. JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE
	 * 2. JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT
	 * 3. SOURCE_DATASTORES
	 *    
	 */
	private void setInfoForCommonStorageReplication() {
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE", vmsToBackup);
		List<String> requestedTypes = new ArrayList<>();
		requestedTypes.add("REPLICATION");
		List<String> commonStorageTypes = getStorageSubPolicySubTypesInPolicy(requestedTypes);

		// For each replication storage type in the policy, primarySnapshotVolumes is grouped by
		// storage server and merged into primaryVolumesToReplicateandSnapshot. Nothing clears that
		// map, so a second call adds to the result of the first.
		for (String storageType : commonStorageTypes) {
			Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<>();
			volumesToSnapshot = VolumeSnapshotHandler.findVolumesToSnapshot(primarySnapshotVolumes, storageType);
			for (Map.Entry<StorageServer, Set<VolumeInfo>> volSnap : volumesToSnapshot.entrySet()) {
				primaryVolumesToReplicateandSnapshot.put(volSnap.getKey(), volSnap.getValue());
			}
		}
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT", primaryVolumesToReplicateandSnapshot);
		taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", volumesToBackup);
	}


    /**
     * Helper method to initialize the job context used to replicate the VM copy volumes.
     * This method initializes job context with the following properties
     *
     * 1. JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE
     * 2. JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT
     * 3. SOURCE_DATASTORES
     *
     */
    private void setInfoForCommonStorageReplicationForVmCopy() {
        // The same key as the primary replication path, so whichever of the two runs later sets
        // the VM map the replication phase sees.
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE", vmsToBackup);
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT", vadpVolumesToSnapshot);
        taskContext.getJobsessionContext().setProperty("SOURCE_DATASTORES", volumesToBackup);
    }
    /**
	 * Returns the set of source common storage volumes that are protected for this policy. 
	 * This is used to catalog (that is archive) the source common storage volumes
	 * 
	 * @return the Map containing the common storage server and its protected volumes 
	 */
	private Map<StorageServer, Set<VolumeInfo>> getCommonStorageProtectedVolumes() {

		// Merges the primary and the VM copy snapshotted volumes into one map. Both inputs start
		// as empty maps, so with no snapshots the result is empty.
		Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<>();
		protectionUtils.getProtectedVolumes(primaryVolumesToSnapshot, snapshottedVolsMap);
		protectionUtils.getProtectedVolumes(vadpVolumesToSnapshot, snapshottedVolsMap);
		return snapshottedVolsMap;
	}

	/**
	 * Delete VM snapshots
	 */
	private void deleteVmSnapshots(UserContext userId) {
		// Uses the ESX snapshot concurrency from the options loaded at the start of
		// performPrimarySnapshotBackups.
		vmSnapshotHandler.deleteVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(), taskContext);
	}

	/*
	 * create the virtual machine snapshots
	 */
	protected void performVmSnapshots(UserContext userId) {
		// The VM snapshot name is built from the sub-policy id and label and from the policy id
		// and name. The description is built from the policy name and id. The handler gets the
		// shared status updater before it runs.
		String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
		String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		String vmSnapshotName = getVmSnapshotName(subPolicyId, subPolicyName);
		String snapshotLabel = PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
		String snapshotDesc = getVmSnapshotDescription();
		HypervisorVirtualMachine.Options.VMSnapshotOptions vmSnapshotNameOptions = new HypervisorVirtualMachine.Options.VMSnapshotOptions(vmSnapshotName, snapshotLabel, snapshotDesc);

		vmSnapshotHandler.setStatusUpdater(statusUpdater);
		vmSnapshotHandler.performVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions, vmSnapshotNameOptions, taskContext);
	}

    /**
     * Clears the VM snapshot of each VM and marks the VMs of the common storage
     * replication sub types as not protectable by VM or storage snapshot
     */
    private void removeCommonStorageReplicationVms() {
        List<String> subPolicySubTypes = new ArrayList<>();
        if (isCommonStorageReplicationBackup()) {
            List<String> requestedTypes = new ArrayList<>();
            requestedTypes.add("REPLICATION");

            List<String> commonStorageTypes = swfPolicyInfo.getCommonStorageSubPolicySubTypes(requestedTypes);
            subPolicySubTypes.addAll(commonStorageTypes);
        }

        // Every VM's snapshot reference is cleared. When the policy has no common storage
        // replication, the sub type list is empty and no VM loses its protectability.
        for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
            Set<HypervisorVmInfo> vms = vCenterVms.getValue();
            for (HypervisorVmInfo vm : vms) {
                vm.setVmSnapshot(null);
                String vmSubPolicySubType = vm.getSubPolicySubType();
                if (vmSubPolicySubType != null) {
                    if (subPolicySubTypes.contains(vmSubPolicySubType)) {
                        vm.setProtectableByVMSnapshot(false);
                        vm.setProtectableByStorageSnapshot(false);
                    }
                }
            }
        }
    }

	/*
	 * get the name of the virtual machine snapshot
	 */
	private String getVmSnapshotName(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, getSnapshotLabel(subPolicyName), 
				policyDTO.getId().longValue(), policyName, ProtectionServiceProviderUtils.StorageTypeForUniquetId.vmware);
	}

	private String getSnapshotPrefix(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, getSnapshotLabel(subPolicyName), policyDTO.getId());
	}

	/*
	 * get the description of the virtual machine snapshot
	 */
	private String getVmSnapshotDescription() {
		String description = LogUtil.getMessage(null, LogMessages.INFO_VM_SNAPSHOT_DESCRIPTION, 
						   policyDTO.getName(), policyDTO.getId());
		return description;
	}

	/**
	 * Checks which datastores (for a datastore backup) and which resolved VMs
	 * can be protected by VM and storage snapshots.
	 */
	protected void findVmsAndDatastoresForPrimarySnapshot() {
		if (isDatastoreBackup()) {
			for(Map.Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresEntry : volumesToBackup.entrySet() ) {
				Set<HypervisorVolumeInfo> datastores = datastoresEntry.getValue();
				for (HypervisorVolumeInfo datastore : datastores) {
					datastore.checkIfVolumeProtectableBySnapshot();
				}
			}
		}
		
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			for(HypervisorVmInfo sourceVmInfo : sourceInfoEntry.getValue()) {

				// VMs that failed to resolve keep their current flags. For the rest, the VM
				// snapshot check uses the hypervisor type of the VM's management server, and the
				// storage snapshot check uses the base storage snapshot sub-policy type.
				if (sourceVmInfo.isResolveFailed()) {
					continue;
				}

				String hypervisorType = sourceVmInfo.getHypervisorVM().getManagementServer().getHypervisorType();
				String subPolicyType = swfPolicyInfo.getBaseStorageSnapshotSubpolicyType();
				sourceVmInfo.checkIfVmProtectableByVMSnapshot(hypervisorType);
				sourceVmInfo.checkIfVmProtectableByStorageSnapshot(subPolicyType);
			}
		}
	}

	/*
	 * get the valid vms and disks for common storage based backup
	 */
	private void findVmsAndDatastoresForCBTBackup(String subPolicyName) {
		
		String subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
		String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		String subPolicyType = swfPolicyInfo.getVMCopySubPolicyType();

		if (isDatastoreBackup()) {
			for(Map.Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresEntry : volumesToBackup.entrySet() ) {
				Set<HypervisorVolumeInfo> datastores = datastoresEntry.getValue();
				for (HypervisorVolumeInfo datastore : datastores) {
					datastore.checkIfVolumeProtectableByCBT(subPolicyName, subPolicySubType, subPolicyId,subPolicyType);
				}
			}
		}
		
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			for(HypervisorVmInfo sourceVmInfo : sourceInfoEntry.getValue()) {
                // A VM with no hypervisor VM is counted as failed in the job statistics.
                if(sourceVmInfo.getHypervisorVM() == null){
					JobStatsParam stat = new JobStatsParam();
					stat.setResourceType(JobSessionResourceStatistics.ResourceType.vm);
					stat.setSkipped(false);
					stat.setFailed(true);
					stat.setSuccess(false);
					stat.setNames(sourceVmInfo.getName());
					commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater, stat);
				}
				// VMs already protectable by VM snapshot are left out of the CBT check.
				if(sourceVmInfo.isProtectableByVMSnapshot()) continue;
				sourceVmInfo.checkIfVmProtectableByCBT(subPolicyName, subPolicySubType, subPolicyId,subPolicyType);
			}
		}
	}


	/**
	 * Find the datastore (VMFS) storage resources for each storage sub policy sub type in the policy.
	 * The storage resources are used to snapshot the corresponding datastores and thereby
	 * implicitly snapshotting the VMs.
	 */
	protected void resolveVMFSDatastoreStorages() {
		List<String> requestedTypes = new ArrayList<>();
		requestedTypes.add("REPLICATION");
		requestedTypes.add("SNAPSHOT");
		List<String> commonStorageTypes = getStorageSubPolicySubTypesInPolicy(requestedTypes);
		
		// The base storage snapshot sub-policy type and its sub-policy name are the same for every
		// storage type; only the storage type passed to the resolver changes. Empty storage types
		// and a missing base sub-policy type are skipped.
		for (String storageType : commonStorageTypes) {
			
			if(storageType.isEmpty()) continue;
	
			String subPolicyType = swfPolicyInfo.getBaseStorageSnapshotSubpolicyType();
			if (subPolicyType == null || subPolicyType.equalsIgnoreCase("")) {
				continue;
			}

			String subPolicyName = swfPolicyInfo.getCommonStorageSubpolicyName(subPolicyType);
			vmfsDatastoreResolverCommonStorage.resolveDatastoreStorages(primarySnapshotVolumes, taskContext, subPolicyType, subPolicyName, storageType);
		}
	}

	protected void resolveNFSDatastoreStorages() {
		List<String> requestedTypes = new ArrayList<>();
		requestedTypes.add("REPLICATION");
		requestedTypes.add("SNAPSHOT");

		// Unlike the VMFS resolution, this loops over every StorageType value rather than the
		// policy's sub types, with the same skipping rules.
		List<String> commonStorageTypes = getSupportedStorageTypes();
		for (String storageType : commonStorageTypes) {

			if (storageType.isEmpty()) continue;

			String subPolicyType = swfPolicyInfo.getBaseStorageSnapshotSubpolicyType();
			if (subPolicyType == null || subPolicyType.equalsIgnoreCase("")) {
				continue;
			}

			String subPolicyName = swfPolicyInfo.getCommonStorageSubpolicyName(subPolicyType);
			nfsDatastoreResolverCommonStorage.resolveDatastoreStorages(primarySnapshotVolumes, taskContext, subPolicyType, subPolicyName, storageType);
		}
	}

	/** Find or resolve the Cloud Compute VM storage e.g. EBS volumes on AWS
	 */
	protected void resolveCloudComputeVmStorages() {

		List<String> requestedTypes = new ArrayList<>();
		requestedTypes.add("REPLICATION");
		requestedTypes.add("SNAPSHOT");
		List<String>  commonStorageTypes = getSupportedStorageTypes();
		for (String storageType : commonStorageTypes) {
			// Only the "awsebs" storage type, compared ignoring case, starts cloud resolution. The
			// resolver gets the VMs as well as primarySnapshotVolumes to add to.
			if (!storageType.isEmpty() && "awsebs".equalsIgnoreCase(storageType)) {
				String subPolicyType = swfPolicyInfo.getBaseStorageSnapshotSubpolicyType();
				if (subPolicyType == null || subPolicyType.equalsIgnoreCase("")) {
					continue;
				}
				String subPolicyName = swfPolicyInfo.getCommonStorageSubpolicyName(subPolicyType);
				String subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
				String subPolicyId 		= swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
				CloudDatastoreResolver.resolveDatastoreStorages(vmsToBackup, primarySnapshotVolumes, taskContext, subPolicyType, subPolicyName,subPolicyId,subPolicySubType, storageType);
			}
		}
	}

    /*
     * get the virtual machines and datastores from resolve info
	 * @param jobKey used for resource summary observer to track VMs per job
     */
	public void getVmsAndDatastores(String jobKey) {
		// Reads the run-as user before performBackup switches the job to the admin context.
		UserContext userId=taskContext.getJobsessionContext().getRunAsUserContext();
        Long startTime = System.currentTimeMillis();
		// The collector is filled first and then read for the user-selected, selected and excluded
		// VMs. excludedVms is assigned before any early return below.
		sourceObjectCollector.collectSourceObjects(taskContext, policyDTO.getSubType(), null, null, null, null, null, null);
        Long collectionSourceObjectTime = System.currentTimeMillis();
        logger.info("Time taken by collectSourceObjects (msec): " + (collectionSourceObjectTime - startTime));
		userSelectedVms = sourceObjectCollector.getUserSelectedVms();
        Long userSelectedVmsTime = System.currentTimeMillis();
        logger.info("the time take by getUser selcted Vms ++++++++++++++ "+(userSelectedVmsTime - collectionSourceObjectTime));
		vmsToBackup = sourceObjectCollector.getSelectedVms();
		excludedVms = sourceObjectCollector.getExcludedVms();
        // With a job key, each VM gets its name, key, location and backup type in the resource
        // summary. awsec2 VMs also get their host and a RUNNING status.
        if(jobKey != null) {
			ResourceSummaryObserver vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);

			for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> cloudHypervisorVMs : vmsToBackup.entrySet()) {
				Set<HypervisorVmInfo> vms = cloudHypervisorVMs.getValue();
				for (HypervisorVmInfo vmInfo : vms) {
					vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_NAME, vmInfo.getName());
					vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VMPK, vmInfo.getUuid());
					vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_LOCATION, vmInfo.getLocation());
					vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_TYPE, JobObserverConstants.SUMMARY_TYPE_HYPERVISORVM);
					if (vmInfo.getHypervisorType() != null && vmInfo.getHypervisorType().equals("awsec2")) {
						vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_HOST, vmInfo.getHostName());
						vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.RUNNING.toString());

						// The first character of the location is dropped unless it is '/'. For
						// example, "Xzone/a" becomes "zone/a", while "/zone/a" and an empty
						// location stay as they are.
						String location = vmInfo.getLocation();
						if (location != null && location.length() != 0 && location.charAt(0) != '/')
							location = location.substring(1);
						vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(), JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_LOCATION, location);
					}
				}
			}
		}
        Long getSelectedVmsTime = System.currentTimeMillis();		

		// The early returns here leave volumesToBackup and rdmsToBackup as they were, which on a
		// fresh instance means empty maps.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}

		if (vmsToBackup == null || vmsToBackup.size() == 0) {
			return;
		}

	    logger.info("the time take by get selected Vms time ++++++++++ "+(getSelectedVmsTime - userSelectedVmsTime));
	    	
		// Datastores, RDM disks and virtual-disk narrowing each run only when the collector
		// reports support for them, and in that order, because the narrowing filters the
		// datastores just collected.
		if (sourceObjectCollector.getSupportsDatastores()) {	
			volumesToBackup = hypervisorObjectsCollector.getVmDatastores(vmsToBackup, userId, taskContext);
		}
		
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}
		Long getVolumeToBackupTime = System.currentTimeMillis();
		logger.info("the time take by get volumes to backup time ++++++++++ "+(getVolumeToBackupTime - getSelectedVmsTime));
		
		if (sourceObjectCollector.getSupportRDMs()) {
			rdmsToBackup = hypervisorObjectsCollector.getRDMDisks(vmsToBackup, userId, taskContext);
		}

		Long getRdmsTime = System.currentTimeMillis();
		logger.info("The time taken by rdms to backup is ++++++++++ "+ (getRdmsTime - getVolumeToBackupTime));

		if (sourceObjectCollector.getSupportsVirtualDisks()) {
			processVirtualDisksFromAnotherPolicy();
		}
		Long processVdiskTime = System.currentTimeMillis();
		logger.info("The time taeken by the process virtual disks ++++++++++ "+ (processVdiskTime - getRdmsTime));
	}

	/**
	 *  Validate whether there are datastores (datastore backup) or VMs to back up.
	 * 
	 * @return True if datastores or VMs are present for backup, false otherwise.
	 */
	private boolean isAnyResourceToBackup() {
		
		// A datastore-view policy needs datastores; any other policy needs VMs. A failed check is
		// logged as an error in the first case and as a warning in the second.
		if (isDatastoreBackup()) {
			if (volumesToBackup == null || volumesToBackup.size() == 0) {
				LogUtil.getMessage(null, LogMessages.ERROR_NO_DATASTORES_TO_BACKUP, new Object[0]);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR
							 , null, LogMessages.ERROR_NO_DATASTORES_TO_BACKUP, new Object[0]);
				return false;
			}
		} else if (vmsToBackup == null || vmsToBackup.size() == 0) {
			LogUtil.getMessage(null, LogMessages.WARN_NO_VMS_TO_BACKUP, new Object[0]);
			LogUtil.jobLog(logger, LogUtil.LogType.WARN
									, null, LogMessages.WARN_NO_VMS_TO_BACKUP);
			return false;
		}
		
		return true;
	}

	/**
	 * Appends to the hypervisor's list, creating the list on first use. Duplicates are not
	 * removed.
	 */
	private void addSnapshotStorages(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> allDsStorages,
			HypervisorInfo hypervisor,List<HypervisorStorageMapInfo> dsStorageInfo) {
		List<HypervisorStorageMapInfo> dsStorages = allDsStorages.get(hypervisor);
		if(dsStorages == null) {
			dsStorages = new ArrayList<>();
			allDsStorages.put(hypervisor, dsStorages);	
		}
		dsStorages.addAll(dsStorageInfo);	
	}

	/** 
	* Get the datastore and RDM storage resource information
	* @param userId User login id
	*/
	protected void getDatastoreStorages(UserContext userId) {
		// Get all the data store storage related information
		Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primaryDatastores 
							= hypervisorObjectsCollector.getDatastoreStorages(volumesToBackup ,userId, taskContext);
		// Datastore storages and RDM storages of the same hypervisor end up in one list,
		// datastores first. The size per hypervisor is then logged.
		for(Map.Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> primaryDatastore : primaryDatastores.entrySet()) {
			addSnapshotStorages(primarySnapshotVolumes, primaryDatastore.getKey(), primaryDatastore.getValue());	
		}

		Map<HypervisorInfo, List<HypervisorStorageMapInfo>> primaryRDMs 
									= hypervisorObjectsCollector.getRDMStorages(rdmsToBackup, userId, taskContext);
		
		for(Map.Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> rdmEntry : primaryRDMs.entrySet()) {
			addSnapshotStorages(primarySnapshotVolumes, rdmEntry.getKey(), rdmEntry.getValue());	
		}

		for(Map.Entry<HypervisorInfo, List<HypervisorStorageMapInfo>> entry : primarySnapshotVolumes.entrySet()) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
									 LogMessages.PRIMARYSNAPSHOTDATASTORESTORAGES_SIZE, entry.getValue().size()));
		}
	}

	/**
	 * Get the protection job information from context
	 * 
	 */
	private void getProtectionJobHelper() {
		// This and the two catalog lookups below read job-session properties the caller must have
		// set: JOB_HELPER, catalogProvider and catalogHypervisorProvider. A missing property
		// leaves the field null.
		protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}

	/*
	 * Get the catalog provider 
	 */
	private void getCatalogProtectionProvider() {
		vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
	}

	/*
	 * Get the catalog provider 
	 */
	private void getCatalogHypervisorProvider() {
		hypervisorCatalogProvider = (HypervisorCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogHypervisorProvider");
	}

	
	/*
	 * Get the policy information
	 */
	@SuppressWarnings("unchecked")
	private void  getPolicyInformation() {
		// The policy spec comes from the job session's policy snapshot. The SWF info and the
		// snapshot policy label come from the task context.
		policyName = policyDTO.getName();
		policySpec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();
		swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		subPolicyLabel = PolicyUtils.getSnapshotPolicyLabel(taskContext);
	}

	/**
	 * Mark the objects that will not be archived or cataloged.  The objects that will not be cataloged are 
	 * the mirror and replication objects.
	 */
	private void markMirrorObjectsForNotCataloging() {
		// VMs and datastores whose sub-policy type is MIRROR or REPLICATION, ignoring case, are
		// flagged not to be cataloged. A null type leaves the flag unchanged.
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> vms = vCenterVms.getValue();
			for (HypervisorVmInfo vm : vms) {
				String subPolicyType = vm.getSubPolicyType();
				if (subPolicyType != null) {
					if (subPolicyType.equalsIgnoreCase("MIRROR") ||
					    subPolicyType.equalsIgnoreCase("REPLICATION")) {
						logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
												 LogMessages.SETTING_VM_CATALOGING, vm.getName()));
						vm.setDoNotCatalog(true);
					}
				}
			}
		}
		
		for (Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> vCenterDatastores : volumesToBackup.entrySet()) {
			Set<HypervisorVolumeInfo> datastores = vCenterDatastores.getValue();
			for (HypervisorVolumeInfo datastore : datastores) {
				String subPolicyType = datastore.getSubPolicyType();
				if (subPolicyType != null) {
					if (subPolicyType.equalsIgnoreCase("MIRROR") ||
					    subPolicyType.equalsIgnoreCase("REPLICATION")) {
						logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
												 LogMessages.SETTING_DATASTORE_CATALOGING, datastore.getVolumeName()));

						datastore.setDoNotCatalog(true);
					}
				}
			}
		}
	}
	
	/**
	 * Nothing is printed for an offload policy. Otherwise the retention of any sub-policy is
	 * reported.
	 */
	private void printSnapshotPolicyOptions()
	{
		// if Import-only then this message is not applicable
		if(swfPolicyInfo.isSpectrumProtectOffLoad()) return;
		String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
		RetentionInfo retentionInfo =PolicyUtils.getRetentionInfo(protectionJobHelper, subPolicyName);
		messageUtils.snapshotPolicyOptionsMessage(retentionInfo);
	}

	/**
	 * These getters return the fields themselves, not copies. vmsToBackup and volumesToBackup are
	 * replaced during the run, so a reference taken earlier stops tracking them.
	 */
	@Override
	public Map<HypervisorInfo, Set<HypervisorVmInfo>> getVmsToBackup() {
		return vmsToBackup;
	}

	@Override
	public Set<AssociationObjectWrapper> getUserSelectedVms() {
		return userSelectedVms;
	}
		
	@Override
	public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getDatastoresToBackup() {
		return volumesToBackup;
	}

	private boolean isDatastoreBackup() {
		return PolicyUtils.isDatastoreView(policySpec);
	}

	/*
	 * Returns true if a primary storage snapshot backup is to be performed
	 */
	private boolean isPrimarySnapshotBackup() {
		return swfPolicyInfo.isPrimarySnapshotBackup();
	}

	private List<String> getStorageSubPolicySubTypesInPolicy(List<String> subPolicyType) {
		return swfPolicyInfo.getStorageSubPolicySubTypes(subPolicyType);
	}

    /**
     * Every storage type that StorageType lists, regardless of the policy.
     */
    private List<String> getSupportedStorageTypes(){
        return StorageType.values();
    }

	/**
	 * Returns true if cbt backup should be performed
	 * 
	 * @return true if there is a vm copy subpolicy 
	 */
	private boolean isCbtBackup() {
		return swfPolicyInfo.isCbtBackup();
	}

	private boolean isSpOffLoadBackup() {
		return swfPolicyInfo.isSpectrumProtectOffLoad();
	}

	/* Returns true if is replication only backup
	*/
	private boolean isReplicationOnlyBackup() {
		return swfPolicyInfo.isReplicationOnlyBackup();
	}

	/* Returns true if is replication common storage only backup
	*/
	private boolean isCommonStorageReplicationOnlyBackup() {
		return swfPolicyInfo.isCommonStorageReplicationOnlyBackup();
	}

    /*
	 * Returns true if policy is with Full Replication
     */
    private boolean isCommonStorageReplicationBackup() {
        return swfPolicyInfo.isCommonStorageReplicationBackup();
    }

	/*
	 * The snapshot label for the sub policy
	 */
	private String getSnapshotLabel(String subPolicyName) {
		return PolicyUtils.getSnapshotLabel(protectionJobHelper, subPolicyName);
	}

	/** Check if the policy is a storage workflow policy and the common storage VM copy subpolicy
	 *  has child sub policies
	 */
	public boolean isCommonStorageVmCopyBackupWithReplication() {
		// True only when every condition holds: PolicyUtils.isStorgeWorkFlowPolicy accepts the
		// job, the policy has a CBT VM copy, the VM copy type is a common storage type, and the VM
		// copy sub-policy has at least one child.
		if(PolicyUtils.isStorgeWorkFlowPolicy(this.taskContext.getJobsessionContext())) {

			if (swfPolicyInfo.isCbtBackup()) {
				String subPolicyType = swfPolicyInfo.getVMCopySubPolicyType();
				if (swfPolicyInfo.isCommonStorageBackup(subPolicyType)) {
					
					// Check if there is a replication subpolicy under VM Copy. 		
					String vmCopySubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
					if(protectionJobHelper.getChildren(vmCopySubPolicyName).size() > 0)
						return true;
				}
			}
		}
		return false;
	}

	private void processVirtualDisksFromAnotherPolicy() {
		// Runs only when the source VMs come from another policy. Without a disk list, the VMs are
		// left whole. A value that is not a Set ends the job with an error.
		if(ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext) == false) {
			return;
		}

		Object vDisksFromAnotherPolicy = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VDISKS_TO_PROTECT_FROM_ANOTHER_POLICY");
		if(vDisksFromAnotherPolicy == null) {
			logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VIRTUAL_DISK_SUBSET_SPECIFED));
			return;
		}
		if(!(vDisksFromAnotherPolicy instanceof Set)) {
			throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_FIND_VMS, new Object[0]));
		}
		@SuppressWarnings("unchecked")
		Set<String> vDisksToProtect = (Set<String>)vDisksFromAnotherPolicy;
	    
	    // Keep only the virtual disks selected by the other policy and the datastores they are on.
	    // A VM with selected virtual disks is marked for partial protection.
		List<String> allVirtualDiskDatastorePks = new ArrayList<>();		
		// Per VM, a virtual disk is kept when its normalized backing key is in the other policy's
		// set. A datastore is kept when its key matches the volume key of a kept disk. Every VM is
		// marked for partial protection, even one left with no disks or datastores; that case is
		// logged as an error.
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> vms = vCenterVms.getValue();

			for (HypervisorVmInfo vm : vms) {
				List<HypervisorVmInfo.HypervisorVirtualDiskInfo> vmDisksToProtect = new ArrayList<>();
				List<String> vmVirtualDiskDatastorePks = new ArrayList<>();
				List<HypervisorVmInfo.HypervisorVirtualDiskInfo> vDisks = vm.getVirtualDisks();
				for(HypervisorVmInfo.HypervisorVirtualDiskInfo vDisk : vDisks) {
					
				    String backingUuid = vDisk.getVirtualDisk().getVolumeKey();
				    if (backingUuid == null) {
				        LogUtil.jobLog(logger, LogUtil.LogType.WARN, 
				                null, LogMessages.VIRTUAL_DISK_BACKING_UUID_NULL.toString(),
				                vDisk.getVirtualDisk().getName() );
				        continue;
				    }
				    
				    // Vmware may return the backing uuid in the format 1234ac00-1170-489f-75c5-e48b9e8aec05
				    // Replace the hyphen characters and convert them to lower case to make the uuids in the
				    // same format 1234ac001170489f75c5e48b9e8aec05
					backingUuid = backingUuid.replaceAll("-", "").toLowerCase();			
					if(!vDisksToProtect.contains(backingUuid)) {
						continue;
					}

					LogUtil.jobLog(logger, LogUtil.LogType.INFO, 
							 null, LogMessages.VIRTUAL_DISK_VM_PROTECTED.toString(),vDisk.getVirtualDisk().getName(), vm.getName());
					vmDisksToProtect.add(vDisk);
					// The raw, unnormalized key is recorded, so the datastore match below compares
					// against the key exactly as the hypervisor returned it.
					vmVirtualDiskDatastorePks.add(vDisk.getVirtualDisk().getVolumeKey());
					allVirtualDiskDatastorePks.add(vDisk.getVirtualDisk().getVolumeKey());
				}
				if (vmDisksToProtect.size() == 0) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, 
							null, LogMessages.VIRTUAL_DISKS_PROTECT_VM, vm.getName());

				}
				vm.addVirtualDisks(vmDisksToProtect);

				List<HypervisorVmInfo.HypervisorVolumeInfo> vmDatastoresToProtect = new ArrayList<>();

				List<HypervisorVmInfo.HypervisorVolumeInfo> vmDatastores = vm.getHypervisorVolumes();
				for(HypervisorVmInfo.HypervisorVolumeInfo ds : vmDatastores) {
					HypervisorVolume vsphereDs = ds.getHypervisorVolume();
					String dsPk = vsphereDs.getKey();
					if(!vmVirtualDiskDatastorePks.contains(dsPk)) {
						continue;
					}

					LogUtil.jobLog(logger, LogUtil.LogType.INFO, 
							null, LogMessages.DATASTORE_VM_PROTECTED.toString(), ds.getVolumeName(), vm.getName());
					vmDatastoresToProtect.add(ds);
				}
				if (vmDatastoresToProtect.size() == 0) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, 
							null, LogMessages.DATASTORES_PROTECT_VM, vm.getName());
					
				}

				vm.setHypervisorVolumes(vmDatastoresToProtect);
				vm.setPartialProtection(true);

			}
		}
		// Every hypervisor keeps an entry, possibly an empty set, and the filtered map replaces
		// volumesToBackup.
		Map<HypervisorInfo, Set<HypervisorVolumeInfo>> vDiskDatastoresToProtect = new HashMap<>();
		for (Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> vCenterDatastores : volumesToBackup.entrySet()) {
			Set<HypervisorVolumeInfo> datastoresToProtect = new HashSet<>();
			Set<HypervisorVolumeInfo>  datastores = vCenterDatastores.getValue();
			for(HypervisorVolumeInfo datastore : datastores) {
				String dsPk = datastore.getHypervisorVolume().getKey();
				if(!allVirtualDiskDatastorePks.contains(dsPk)) {
					continue;
				}
				datastoresToProtect.add(datastore);
			}
			if (datastoresToProtect.size() == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.DATASTORES_PROTECT);
			}
			vDiskDatastoresToProtect.put(vCenterDatastores.getKey(), datastoresToProtect);
		}
		volumesToBackup = vDiskDatastoresToProtect;
	}

	/** 
	 * Returns the previous (or last successful) instance of vm with pk as one provided.
	 * The pk of the vm will be guest vm key
	 */
	 public  VsphereVM getVmFromLastSuccessfulJob(String primaryKey) {
		 // This and the two lookups below ask the catalog for the instance from the last
		 // successful run, scoped to this job's id.
		 String jobId = taskContext.getJobsessionContext().getJobId();
		 VsphereVM vspherVm = 
					vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVM(), primaryKey, jobId);

		 return vspherVm;
	 }

	 /**
	  *   Returns the previous or last cataloged instance of datastore with the pk as specified.
	  */
	 public VsphereDatastore getCatalogedDatastore(String primaryKey) {

		String jobId = taskContext.getJobsessionContext().getJobId();

		VsphereDatastore vsphereDatastore = 
				vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereDatastore(), primaryKey, jobId);

		return vsphereDatastore;
	 }

	 /**
	  *	 Returns the previous or the last cataloged instance of virtual disk with the pk as specified.
	  */
	 public VsphereVDisk getCatalogedVdisk(String primaryKey) {
		 String jobId = taskContext.getJobsessionContext().getJobId();
		 
		 VsphereVDisk vsphereVDisk = 
					vmwareCatalogProvider.getVsphereObjectForLastSuccessfulPolicy(new VsphereVDisk(), primaryKey, jobId);

		 return vsphereVDisk;
	 }
	@Override
	public Set<String> getExcludedVms() {
		return excludedVms;
	}

	/**
	 * getVadpBackupInfo, saveVadpBackupInfo and updateVadpBackupInfo synchronize on this lock, so
	 * it must be set before performBackup reaches the CBT branch. Instances given the same object
	 * share it.
	 */
	public Object getVadpMetadataLock() {
		return vadpMetadataLock;
	}

	public void setVadpMetadataLock(Object vadpMetadataLock) {
		this.vadpMetadataLock = vadpMetadataLock;
	}


}
