/*
 * Runs one snapshot-backup pass for a hypervisor protection job and catalogs the result unless the
 * policy is replication-only. It then turns the outcome into follow-up tasks, either application
 * catalog tasks or common-storage replication tasks, and at the end writes VM and datastore
 * statistics. The job framework drives it through beforeExecution, next, process, consume and
 * afterExecution. beforeExecution must come first because it binds the task context, resolves the
 * sub-policy and creates the snapshot provider that every later step reads. Data moves between
 * steps through fields and through named properties on the job session context.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceReasonCode;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ReplicationSourceInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("hypervisorProtectionSnapshotChunkExecutorNative")
@Scope("prototype")
public class ProtectionSnapshotChunkExecutorNative implements ChunkExecutor {
	
	private static final Logger logger = 
			LoggerFactory.getLogger(ProtectionSnapshotChunkExecutorNative.class.getSimpleName());
	
	/**
	 * Assigned only in beforeExecution; every other method dereferences it, so none may run before
	 * beforeExecution.
	 */
	private TaskContext taskContext;
	
	/**
	 * Flips to true on the first call to next, so the executor yields exactly one item per run.
	 */
	private boolean processed = false;	
	
	private EndeavourPolicyDTO policyDTO; 
	
	private ProtectionJobHelper jobHelper;

	/**
	 * Resolved in getSubPolicyNameAndType; it feeds the task-info primary key, so startTask and
	 * stopTask see the same key only if this value is not changed in between.
	 */
	private String subPolicyName;
	
	/**
	 * Running suffix for replication task resource ids, post-incremented per storage server;
	 * getCommonStorageReplicationJobTaskParameters resets it to 0, so each batch numbers its
	 * servers 0, 1, 2 and so on.
	 */
	private Integer resourceIdIndex = 0;
	
	private LifeCyclePolicyHelper policyHelper; 
	
	private SnapshotProvider snapshotProvider;
	
	private CopyProvider replicationProvider;	
	
	/**
	 * Assigned only when the session's policy is a storage workflow policy; for other policies it
	 * stays null.
	 */
	private SWFPolicyInfo swfPolicyInfo;

	/**
	 * The three collections below are re-read from the snapshot provider in
	 * getReplicationTaskParameters and afterExecution rather than cached from process.
	 */
	private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup;

	private Set<AssociationObjectWrapper> userSelectedVms;

	private Map<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoresToBackup;
	
	/**
	 * Set by process only after both catalog calls succeed; consume uses it to decide between
	 * application catalog tasks and replication tasks.
	 */
	private boolean cataloged = false;
	
	private Set<String> excludedVms;
		
	/**
	 * Handed to the snapshot provider factory in beforeExecution, so setVadpMetadataLock has to be
	 * called before beforeExecution for the provider to receive it.
	 */
	private Object vadpMetadataLock;
	
	@Autowired
	private EnumMessageSource messageSource;
		
	@Autowired
	private CatalogBuilder cataloger;
		
	@Autowired
	private LifeCyclePolicyHelperFactory policyHelperFactory;
	
	@Autowired
	private SnapshotProviderFactory snapshotProviderFactory;
	
	@Autowired
	private VmSnapshotHandler vmSnapshotHandler;
		
	@Autowired
	private JobHypervisorClientLoader jobClientLoader;
	
	@Autowired
	private JobObserverHandler jobObeserverHandler;
	
	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	private ProtectionCatalogProviderContext vmwareCatalogProvider;
	
	/**
	 * Builds jobId_subPolicyName_jobId; for example job id "42" and sub-policy "gold" give
	 * "42_gold_42". Both startTask and stopTask use this key, so they must see the same sub-policy
	 * name.
	 */
	private String getProtectionTaskInfoPrimaryKey() {
		return taskContext.getJobsessionContext().getJobId() + "_"
				+ subPolicyName + "_"
				+ taskContext.getJobsessionContext().getJobId();
	}
	
	private void getCatalogProtectionProvider() {
	    vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext
		    .getJobsessionContext().getProperty(
			    "catalogProvider");
	}
	
	/**
	 * The sub-policy is resolved before the task record is started because
	 * getProtectionTaskInfoPrimaryKey reads subPolicyName; the snapshot provider is created last
	 * and receives whatever lock was set beforehand.
	 */
	public void beforeExecution(TaskContext context) {
		this.taskContext = context;		
		getSubPolicyNameAndType();		
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty(
				"JOB_HELPER");		
		policyDTO = context.getJobsessionContext().getPolicySnapshot();		
		// The helper returned here opens the task record under the primary key, and afterExecution
		// closes that record with the same key.
		policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);		
		policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
		
		snapshotProvider = snapshotProviderFactory.getSnapshotProvider(context, vadpMetadataLock);
	}

	/**
	 * Returns one placeholder object and then null, which limits the framework to a single
	 * process/consume cycle.
	 */
	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		} else
			return null;
	}

	/**
	 * Performs the backup for the whole job in one call and then catalogs data and task info
	 * unless the policy is replication-only. On any exception it closes the session's hypervisor
	 * clients and rethrows the same exception, so cataloged stays false.
	 */
	@Override
	public Object process(Object item) {

		try {			
			snapshotProvider.performBackup(taskContext, policyDTO);	
			if (!isReplicationOnlyBackup()) {				
				cataloger.catalogData(taskContext, false);				
				cataloger.catalogTaskInfo();				
				cataloged = true;
			}					
		} catch (Exception e) {
			logger.info("Job failed due to exception "+e);
			// Uses the task's own session id here, while afterExecution closes clients using the
			// job session context's session id.
			jobClientLoader.closeHypervisorClientsForJobSession(taskContext.getJobsessionContext().getJobId(), Long.toString(taskContext.getSessionId()));
			throw e;
		} 
		return item;
	}

	/**
	 * Chooses which follow-up tasks to create. It returns an empty list when cancellation is
	 * requested, when nothing was selected for backup, or when the chosen path yields no
	 * parameters.
	 */
	@Override
	public List<JobTaskParameters> consume(Object item) {
		/*
		 * The job cancellation feature ideally catches any task cancellation underlying
		 * engines, framework and service provider, so we don't have to do it here.
		 * However, there are cases when some of the replication and cataloging tasks
		 * aren't created by the job consumer. When job cancellation has been requested,
		 * no more tasks are created here.
		 */		
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return Collections.emptyList();
		}
	
		List<JobTaskParameters> jobParameters = Collections.emptyList();
		// Application catalog tasks are chosen only when process cataloged successfully and the
		// source VMs come from another policy; in every other case replication tasks are built.
		if ((cataloged && ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext))) {
			jobParameters = getApplicatioinCatalogTaskParameters();
		} else
			jobParameters = getReplicationTaskParameters();		
		
		return jobParameters;
	}

	/**
	 * Returns the catalog task list already stored in the session. If that property is missing or
	 * is not a List, it returns an empty list without building replication tasks. Otherwise it
	 * builds the replication tasks, parks them in the session under
	 * JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS, and returns only the catalog tasks. The cast
	 * does not check element types.
	 */
	private List<JobTaskParameters> getApplicatioinCatalogTaskParameters() {
		Object objParams = taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_APP_PROTECTION_CATALOG_TASK_PARAMETERS");		
		if (objParams == null)
			return Collections.emptyList();
		if (!(objParams instanceof List<?>))
			return Collections.emptyList();
		
		List<JobTaskParameters> replicationTaskParams = getReplicationTaskParameters();
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS", replicationTaskParams);		
		
		List<JobTaskParameters> taskParams = (List<JobTaskParameters>) objParams;
		return taskParams;
	}

	
	
	/**
	 * Refreshes the VM, user-selection and datastore collections from the provider, then builds
	 * common-storage replication tasks when the policy calls for them.
	 */
	private List<JobTaskParameters> getReplicationTaskParameters() {	
		vmsToBackup = snapshotProvider.getVmsToBackup();
		userSelectedVms = snapshotProvider.getUserSelectedVms();
		datastoresToBackup = snapshotProvider.getDatastoresToBackup();
				
		int totalVms = VmAndVolumeUtils.getTotalVmsCount(vmsToBackup);
		int totalDatastores = VmAndVolumeUtils.getTotalDatastoresCount(datastoresToBackup);
		// if there are no vms or datastores to be replicated, we create no tasks.
		if (totalVms == 0 && totalDatastores == 0)
			return Collections.emptyList();
		
		List<JobTaskParameters> replicationJobParams = new ArrayList<JobTaskParameters>();
		// Replication tasks are built for either a common-storage replication backup or a VM-copy
		// backup whose sub-policy has a replication child.
		if (isCommonStorageReplicationBackup() || isCommonStorageVmCopyBackupWithReplication()) {
			List<JobTaskParameters> commonStorageJobParams = getCommonStorageReplicationJobTaskParameters();
			if (commonStorageJobParams.size() > 0) {
				replicationJobParams.addAll(commonStorageJobParams);
			}
		}
		// VM snapshots run only for common-storage replication backups, and only after the task
		// parameters above have stamped sub-policy fields onto the volumes.
		if (isCommonStorageReplicationBackup()) {
			performVmSnapshots();
		}
		
		return replicationJobParams;
	}

	// Replaces the last three digits of the session id with 950
	private long getNewSessionId() {
	    long sessionId = taskContext.getJobsessionContext().getSessionId();
	    // Integer division drops the last three digits before 950 is added; for example 1234567
	    // becomes 1234000 + 950 = 1234950, and any id below 1000 becomes 950.
	    long newSessionId = (sessionId / 1000) * 1000 + 950;
	    return newSessionId;
	}

	/**
	 * Emits one STORAGE_REPLICATION_TASK per storage server whose type matches storageType; an
	 * empty storageType matches every server. It tags each kept volume with the sub-policy,
	 * registers it with the shared progress collector, and stores a per-server node-to-volumes map
	 * in the session. A server whose volumes are all skipped still gets a task, with an empty
	 * volume list.
	 */
	private List<JobTaskParameters> createCommonStorageReplicationJobTasks(
		String storageType,
		String subPolicyName,
		StorageReplicationProgressCollector commonStorageReplicationProgressCollector,
		String recoveryPointPk,
		Map<StorageServer, Set<VolumeInfo>> commmonVolumesToProtect) {
	    List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
	    JobTaskParameters jp = new JobTaskParameters();
	    String subPolicySubType = storageType;
	    for (Map.Entry<StorageServer, Set<VolumeInfo>> serverAndVolumes : commmonVolumesToProtect
		    .entrySet()) {
		StorageServer storageServer = serverAndVolumes.getKey();
		// Type matching ignores case, so "XYZ" and "xyz" both select the same servers.
		if (!storageType.isEmpty()
			&& !storageServer.getStorageType().equalsIgnoreCase(
				storageType))
		    continue;
		Set<VolumeInfo> volumes = serverAndVolumes.getValue();
		List<String> vols = new ArrayList<String>();
		Map<String, ReplicationSourceInfo> nodeVolMap = new HashMap<String, ReplicationSourceInfo>();
		// Each server gets fresh parameters, so task settings never carry over between servers.
		jp = new JobTaskParameters();
		for (VolumeInfo volumeInfo : volumes) {
		    // VADP target volumes that were not snapshotted are left out of replication and of the
		    // progress collector.
		    if (volumeInfo.IsVadpTargetVolume()
			    && !volumeInfo.isSnapshotted()) {
			logger.info(LogUtil.getMessage(null,
				LogMessages.SKIPPING_VOLUME_REPLICATION_PROTECTED,
				new Object[] { volumeInfo.getName() }));
			continue;
		    }
		    logger.info(LogUtil.getMessage(null,
			    LogMessages.NEED_REPLICATE_USING_TYPE, new Object[] {
				    volumeInfo.getName(),
				    storageServer.getName(), subPolicyName,
				    subPolicySubType }));
		    volumeInfo.setSubPolicyName(subPolicyName);
		    volumeInfo
			    .setSubPolicyType("REPLICATION");
		    volumeInfo.setSubPolicySubType(subPolicySubType);
		    StorageVolume storageVolume = volumeInfo.getStorageVolume();
		    PluginStorageCatalogVolume storageCatalogVolume = storageVolume
			    .getCatalogObject();
		    vols.add(storageCatalogVolume.getPrimaryKey());

		    logger.info(LogUtil.getMessage(
			    null,
			    LogMessages.ID_NAME,
			    new Object[] { storageServer.getId(),
				    storageServer.getName(),
				    storageCatalogVolume.getPrimaryKey() }));
		    StorageReplicationProgressCollector.SourceInfo sourceInfo = new StorageReplicationProgressCollector.SourceInfo();
		    sourceInfo.setSourceNodeId(storageServer.getId());
		    sourceInfo.setSourceNodeName(storageServer.getName());
		    sourceInfo.setVolumeName(storageCatalogVolume.getName());
		    sourceInfo.setVolumePk(storageCatalogVolume
			    .getPrimaryKey());
		    commonStorageReplicationProgressCollector
			    .addReplicationVolume(sourceInfo, volumeInfo);
		}
		// One ReplicationSourceInfo per server carries the catalog primary keys of all kept
		// volumes; the map holds only this single server.
		ReplicationSourceInfo replicationInfo = new ReplicationSourceInfo(
			storageServer.getId(), vols);
		nodeVolMap.put(storageServer.getId(), replicationInfo);

		jp.setJobsessionId(taskContext.getSessionId());

		// An empty storage type marks the VM-copy (VADP) path, which is reflected in both the task
		// type label and the VADP_REPLICATION flag.
		if (storageType.isEmpty()) {
		    jp.setTaskType("Replicate VADP" + "("
			    + storageServer.getName() + ")");
		    jp.setParameter("VADP_REPLICATION", true);
		} else {
		    jp.setTaskType("Replicate" + "("
			    + storageServer.getName() + ")");
		    jp.setParameter("VADP_REPLICATION", false);
		}
		jp.setTaskName("basicOneStepJob");
		// Example: session 77, server catalog key "abc", counter 0 gives "77_abc_0", and the
		// counter moves on to 1 for the next server.
		String resource_Id = taskContext.getSessionId() + "_"
			+ storageServer.getCatalogObject().getPrimaryKey() + "_"
			+ (resourceIdIndex++);
		jp.setResourceId(resource_Id);
		jp.setWeight(1);
		// Reads swfPolicyInfo with no null check, so this path depends on the storage workflow
		// policy info having been loaded.
		String subPolicyId = swfPolicyInfo
			.getSubPolicyIdFromSubPolicyName(subPolicyName);
		jp.setParameter("subpolicyId", subPolicyId);
		jp.setTaskExecutorType("STORAGE_REPLICATION_TASK");
		jp.setParameter("STORAGE_ID", storageServer.getId());
		jp.setParameter("STORAGE_TYPE",
			storageServer.getStorageType());
		jp.setParameter("SOURCE_NODEID", storageServer.getId());
		jp.setParameter("SOURCE_NODENAME", storageServer.getName());
		jp.setParameter("REPLICATION_TASKID", storageServer.getId());
		jp.setParameter("subpolicyType",
			"REPLICATION");
		jp.setParameter("subpolicyName", subPolicyName);
		// This subpolicysubtype shall indicate if the job is common storage
		// replication backup or vm copy replication backup
		jp.setParameter("subpolicySubType", subPolicySubType);
		// CG_ENABLED is false only when the server supports volume replication and consistency
		// groups are not required; any other combination sets it to true.
		if (storageServer.supportsVolumeReplication()
			&& !ProtectionUtils
				.isConsistenyGroupRequired(taskContext)) {
		    jp.setParameter("CG_ENABLED", false);
		} else {
		    jp.setParameter("CG_ENABLED", true);
		}
		// The property name joins the prefix, sub-policy id and server id with no separator,
		// giving each sub-policy/server pair its own entry.
		taskContext.getJobsessionContext()
			.setProperty(
				"JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES"
					+ subPolicyId + storageServer.getId(),
				nodeVolMap);
		jp.setParameter("recoveryPointPk", recoveryPointPk);
		jp.setParameter("PARAMETER_USE_NEWSESSIONID", true);
		jobParams.add(jp);
	    }
	    return jobParams;
	}
	
    /**
     * Builds the full replication batch. A single Replication Catalog task comes first, then tasks
     * for each common-storage replication subtype, then VM-copy (VADP) tasks if applicable. All of
     * them share one progress collector and one recovery point key.
     */
    private List<JobTaskParameters> getCommonStorageReplicationJobTaskParameters() {
	Map<StorageServer, Set<VolumeInfo>> commmonVolumesToProtect = (Map<StorageServer, Set<VolumeInfo>>) taskContext
		.getJobsessionContext().getProperty(
			"JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT");
	Map<StorageServer, Set<VolumeInfo>> vadpVolumesToProtect = (Map<StorageServer, Set<VolumeInfo>>) taskContext
		.getJobsessionContext().getProperty(
			"JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT");
	List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
	StorageReplicationProgressCollector commonStorageReplicationProgressCollector = new StorageReplicationProgressCollector();
	// The collector is published to the session before any task is built, because
	// createCommonStorageReplicationJobTasks registers volumes on this same instance.
	taskContext.getJobsessionContext().setProperty(
		"PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER",
		commonStorageReplicationProgressCollector);

	// Common storage catalog task
	EndeavourPolicyDTO policy = taskContext.getJobsessionContext()
		.getPolicySnapshot();
	long sessionId = taskContext.getJobsessionContext().getSessionId();
	sessionId = getNewSessionId();
	// The recovery point key is derived from the policy name and id plus the policy type and the
	// adjusted session id, and every task in this batch carries the same key.
	String recoveryPointPk = GuidGenerator.generateGUID(
		policy.getName() + policy.getId(), policy.getType()
			+ sessionId);

	JobTaskParameters jp = new JobTaskParameters();
	jp.setJobsessionId(taskContext.getSessionId());
	jp.setTaskType("Replication Catalog");
	jp.setTaskName("basicOneStepJob");
	// Example: session 77 gives resource id "77_1102" for the catalog task.
	String resourceId = taskContext.getSessionId() + "_"
		+ 1102;
	jp.setResourceId(resourceId);
	jp.setWeight(1);
	jp.setTaskExecutorType("HYPERVISOR_PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK");
	jp.setParameter("recoveryPointPk", recoveryPointPk);
	jobParams.add(jp);

	// Restarts the per-server counter so resource ids in this batch begin at 0.
	resourceIdIndex = 0;

	List<String> requestedTypes = new ArrayList<String>();
	requestedTypes
		.add("REPLICATION");
	List<String> commonStorageTypes = swfPolicyInfo
		.getCommonStorageSubPolicySubTypes(requestedTypes);

	// Each replication subtype is paired with its own snapshot sub-policy name; servers of other
	// types are filtered out inside the builder.
	for (String storageType : commonStorageTypes) {
	    String subPolicyName = swfPolicyInfo
		    .getCommonStorageSnapshotSubPolicyName(storageType);
	    List<JobTaskParameters> jobTasks = createCommonStorageReplicationJobTasks(
		    storageType, subPolicyName,
		    commonStorageReplicationProgressCollector,
		    recoveryPointPk, commmonVolumesToProtect);
	    jobParams.addAll(jobTasks);
	}
	// VM-copy volumes use an empty storage type, so every server in the VADP volume map gets a
	// task.
	if (isCommonStorageVmCopyBackupWithReplication()) {
		String subPolicyName = getVmCopyCommonStorageReplicationSubPolicyName();
	    List<JobTaskParameters> jobTasks = createCommonStorageReplicationJobTasks(
		    "", subPolicyName,
		    commonStorageReplicationProgressCollector,
		    recoveryPointPk, vadpVolumesToProtect);
	    jobParams.addAll(jobTasks);
	}
	return jobParams;
    }
    
	/**
	 * Finishes the run. It closes hypervisor clients and storage loaders, works out the final
	 * status, classifies each VM, appends VM and datastore statistics to the session, and stops
	 * the task record with the same key used at start.
	 */
	public void afterExecution(XSBStatus status) {
		
		jobClientLoader.closeHypervisorClientsForJobSession(taskContext.getJobsessionContext().getJobId(),
						Long.toString(taskContext.getJobsessionContext().getSessionId()));
		
		// This local helper shadows the field created in beforeExecution.
		LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(
				null, null);

		Object objStatus = taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SNAPSHOT_TASK_STATUS");
		String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
		String jobKey = taskContext.getJobsessionContext().getJobId()+"_"+jobSessionId;
		
		jobStorageServerLoader.close(taskContext);
		ResourceSummaryObserver vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);
		
		// A status string stored in the session replaces the framework status; XSBStatus.valueOf
		// throws IllegalArgumentException if the string names no constant.
		if (objStatus != null) {
			if (objStatus instanceof String) {
				status = XSBStatus.valueOf((String) objStatus);
			}
		}
		String eMsg = null;
		// The mere presence of SKIP_JOB_POSTSCRIPT forces FAILED with the message "Script failed",
		// overriding any status set above.
		if (taskContext.getJobsessionContext().getProperty(
				"SKIP_JOB_POSTSCRIPT") != null) {
			eMsg = "Script failed";
			status = XSBStatus.FAILED;
		}

		vmsToBackup = snapshotProvider.getVmsToBackup();
		userSelectedVms = snapshotProvider.getUserSelectedVms();		
		excludedVms = snapshotProvider.getExcludedVms();		
		// The session must already hold a JOB_STATISTICS list, because the VM and datastore
		// entries are appended to it below.
		@SuppressWarnings("unchecked")
		List<JobSessionResourceStatistics> statistics = (List<JobSessionResourceStatistics>) taskContext
				.getJobsessionContext().getProperty("JOB_STATISTICS");
		/* Delete completed SR of VM from the catalog which came from recovery points */
		List<String> protectedVmPks = VmAndVolumeUtils.getListOfProtectedVMs(vmsToBackup);
		VmAndVolumeUtils.deleteCompletedVMFromRecoveryErrorPoint(protectedVmPks,taskContext.getSessionId(),taskContext);
		
		// Flattens the VMs of all hypervisors into one list so each VM is classified once.
		List<HypervisorVmInfo> vmInfos = vmsToBackup.entrySet().stream().filter(h -> h != null)
				.flatMap(h -> h.getValue().stream().map(v -> v)).collect(Collectors.toList());
			
		VmAndVolumeUtils.rollBackfailedVmsVolume(vmInfos,taskContext);
		int failedVmsSize = 0, completedVMsSize = 0;
		int skippedVmsNotExistCount, skippedBackupCount = 0;
		
		// Skipped VMs start from observer entries marked SKIPPED because the VM was not on the
		// hypervisor; these VMs are not in vmsToBackup.
		skippedVmsNotExistCount = (int) vmSummaryObserver.getResourcesSummaryObserver().values().stream()
				.filter(resourceInfo -> resourceInfo.getSummaryStatus() == ResourceSummaryInfo.ResourceStatusType.SKIPPED
				&& resourceInfo.getStatusReasonCode() == ResourceReasonCode.VM_NOT_ON_HYPERVISOR)
				.count();
		
		skippedBackupCount = skippedVmsNotExistCount;
		// Each VM lands in exactly one bucket: protected counts as COMPLETE, backup-skipped as
		// SKIPPED, and anything else as FAILED. For a failed VM, its last error message is copied
		// in only when the observer has no message yet.
		for (HypervisorVmInfo vmInfo : vmInfos) { 
			if(vmInfo.isProtected()) {
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
						JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
				completedVMsSize ++;
			}else if (vmInfo.isBackupSkipped()) { 
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
						JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.SKIPPED.toString());
				skippedBackupCount ++;
			} else {
				vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
						JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
				String errorMsg=vmSummaryObserver.getResourceSummaryInfo(vmInfo.getUuid()).message;
				if(errorMsg==null || errorMsg.trim().isEmpty()) {					
					vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
							JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, vmInfo.getLastErrorMessage());
				}
				failedVmsSize ++;
			}
		}
		// Example: 3 failed, 5 completed and 2 skipped give a total of 10.
		int totalVmsSize= failedVmsSize + completedVMsSize+ skippedBackupCount;
		logger.info("Failed Vms are "+failedVmsSize+" compleated Vms are " +completedVMsSize +" Total Vms are "+totalVmsSize);
		// A partial success, meaning at least one failure and at least one completion, makes the
		// session rerunnable.
		if(failedVmsSize>0 && completedVMsSize>0) {
			logger.info("Setting re run flag for job session to true");
			taskContext.getJobsessionContext().setRerunnable(true);
		}
			
		// On a rerun with no failures and at least one completion, the status is forced to
		// COMPLETED.
		if(com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(taskContext) && failedVmsSize==0 && completedVMsSize>0)
			status = XSBStatus.COMPLETED;			
		
		logger.info("Failed Vms are "+failedVmsSize+" compleated Vms are " +completedVMsSize +" Total Vms are "+totalVmsSize);
		int failedVmsNotExistCount = VmAndVolumeUtils.getFailedVmsNotExist();
		JobSessionResourceStatistics vmStatistics = new JobSessionResourceStatistics();
		vmStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.vm);
		
		// Reruns recount from the catalog across the session. Skipped counts backup-skipped VMs
		// plus excluded VMs, and failed is the catalog's failed count minus skipped; for example 6
		// catalog failures with 1 skipped and 1 excluded give 6 - 2 = 4 failed.
		if(com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(taskContext)) {
			skippedBackupCount = VmAndVolumeUtils.getBackupSkippedVmsCount(vmsToBackup)+excludedVms.size();
			failedVmsSize = VmAndVolumeUtils.getFailedVmsForJobSessionsFromCatalog(taskContext.getJobsessionContext().getSessionId(),taskContext.getJobsessionContext()).size()-skippedBackupCount;
			completedVMsSize = VmAndVolumeUtils.getCompletedVmsForJobSessionFromCatalog(taskContext.getJobsessionContext().getSessionId(),taskContext.getJobsessionContext()).size();
			totalVmsSize = failedVmsSize + completedVMsSize + skippedBackupCount;
			vmStatistics.setSkipped(skippedBackupCount);
			vmStatistics.setTotal(totalVmsSize);
			vmStatistics.setSuccess(completedVMsSize);
			vmStatistics.setFailed(failedVmsSize);
		}else {
			vmStatistics.setSkipped(skippedBackupCount );
			vmStatistics.setTotal(totalVmsSize + failedVmsNotExistCount);
			vmStatistics.setSuccess(completedVMsSize);
			vmStatistics.setFailed(failedVmsSize + failedVmsNotExistCount);
		}
		
		logger.info("Summary VM count =" + totalVmsSize+" Success ="+completedVMsSize
				+ " Failed  ="+failedVmsSize);
		// When nothing was counted at all, every user-selected VM is reported as failed; for
		// example 4 selected gives total 4 and failed 4, while the skipped figure already set is
		// left unchanged.
		if(totalVmsSize==0 && failedVmsSize ==0 && completedVMsSize==0) {
			totalVmsSize = userSelectedVms.size();
			failedVmsSize = userSelectedVms.size();
			vmStatistics.setTotal(totalVmsSize);
			vmStatistics.setSuccess(completedVMsSize);
			vmStatistics.setFailed(failedVmsSize);					
			logger.info("Summary VM count :::" + totalVmsSize + " Success count ::: "
					+ completedVMsSize + " Failed count :: " + failedVmsSize);
		}	
		statistics.add(vmStatistics);
		// Datastore totals, successes and failures are all computed from the provider's current
		// datastore map.
		datastoresToBackup = snapshotProvider.getDatastoresToBackup();
		JobSessionResourceStatistics volStatistics = new JobSessionResourceStatistics();
		volStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.datastore);
		volStatistics.setTotal(VmAndVolumeUtils.getTotalDatastoresCount(datastoresToBackup));
		volStatistics.setSuccess(VmAndVolumeUtils.getProtectedDatastoresCount(datastoresToBackup));
		volStatistics.setFailed(VmAndVolumeUtils.getUnProtectedDatastoresCount(datastoresToBackup));
		statistics.add(volStatistics);
		logger.info("Summary DS count " + VmAndVolumeUtils.getTotalDatastoresCount(datastoresToBackup)
				+ " Success " +VmAndVolumeUtils.getProtectedDatastoresCount(datastoresToBackup)
				+ " Failed " +VmAndVolumeUtils.getUnProtectedDatastoresCount(datastoresToBackup));
		taskContext.getJobsessionContext().setProperty(
				"JOB_STATISTICS", statistics);
		// The failed-not-exist count lives in VmAndVolumeUtils rather than in this instance, so it
		// is cleared here after use to keep it from carrying into a later session.
		VmAndVolumeUtils.clearFailedVmsNotExist();
		policyHelper.stopTask(taskContext, status, eMsg,
				getProtectionTaskInfoPrimaryKey());
	}
	
	/**
	 * For storage workflow policies, it loads the policy info from the session, picks one
	 * sub-policy, and copies its name, type and subtype into the task parameters. Otherwise it
	 * reads only the name from the session.
	 */
	private void getSubPolicyNameAndType() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
		    swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			
			this.subPolicyName = swfPolicyInfo.getAnySubPolicyName();	
			taskContext.getParameters().setParameter("subpolicyName", this.subPolicyName);
			taskContext.getParameters().setParameter("subpolicyType", swfPolicyInfo.getAnySubPolicyType());
			taskContext.getParameters().setParameter("subpolicySubType", swfPolicyInfo.getSubPolicySubType(this.subPolicyName));
		}
		else
			this.subPolicyName = (String) taskContext.getJobsessionContext()
				.getProperty("subpolicyName");

	}
	
	/**
	 * Returns the key of the first child entry of the VM-copy sub-policy in the map's iteration
	 * order, and throws XSBException when there are no children. Outside storage workflow
	 * policies, it falls back to the session's sub-policy name.
	 */
	private String getVmCopyCommonStorageReplicationSubPolicyName() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			String vmCopySubPolicyName = getVmCopySubPolicyName();
			Map<String, String> childPolicies = this.jobHelper.getChildren(vmCopySubPolicyName);
			if(childPolicies.size()>0) {
				for(Map.Entry<String, String> childPolicyEntry : childPolicies.entrySet()) {
					return childPolicyEntry.getKey();
				}
			}
			throw new XSBException(LogUtil.getMessage(null, LogMessages.VM_COPY_REPLICATION_SUBPOLICY_FOUND, new Object[0]));
		}
		else
			return (String) taskContext.getJobsessionContext()
				.getProperty("subpolicyName");
	}
	
	private String getVmCopySubPolicyName() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext()))
			return swfPolicyInfo.getVMCopySubPolicyName();
		else
			return (String) taskContext.getJobsessionContext()
					.getProperty("subpolicyName");
	}
	
	/**
	 * Storage workflow policies answer from the loaded policy info; other policies ask PolicyUtils
	 * using the job helper and current sub-policy name.
	 */
	private boolean isCommonStorageReplicationBackup() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			return this.swfPolicyInfo.isCommonStorageReplicationBackup();
		}
		return PolicyUtils.isCommonStorageReplicationBackup(this.jobHelper, subPolicyName);
	}
	
	/**
	 * Only storage workflow policies can be replication-only; all other policies are always
	 * cataloged after backup.
	 */
	private boolean isReplicationOnlyBackup() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			return this.swfPolicyInfo.isReplicationOnlyBackup();
		}
		return false;
	}
	
	/**
	 * True only for a storage workflow policy whose VMCOPY sub-policy has at least one child,
	 * meaning a replication subscription.
	 */
	public boolean isCommonStorageVmCopyBackupWithReplication() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			// checks if the vm copy sub policy has a replication subscription
			if(swfPolicyInfo.isCommonStorageBackup("VMCOPY")) {
				String vmCopySubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
				if(this.jobHelper.getChildren(vmCopySubPolicyName).size()>0)
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Snapshot options come from the current sub-policy, but the snapshot name and label come from
	 * the common-storage replication sub-policy. Non-replication VMs are stripped before the
	 * handler runs over vmsToBackup.
	 */
	private void performVmSnapshots() {
		PolicyUtils.VmSnapshotPolicyOptions vmSnapshotPolicyOptions = PolicyUtils
			    .getVmSnapshotPolicyOptions(taskContext,
				    this.jobHelper, this.subPolicyName);
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
			.getProperty("STATUS_UPDATER");
		
		String subPolicyName = null;
		if(isCommonStorageReplicationBackup())
			subPolicyName = this.swfPolicyInfo.getCommonStorageReplicationSubPolicyName();
			
		String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
		String vmSnapshotName = getVmSnapshotName(subPolicyId, subPolicyName);
		String snapshotLabel = getSnapshotLabel(subPolicyName);
		String snapshotDesc = getVmSnapshotDescription();
		HypervisorVirtualMachine.Options.VMSnapshotOptions vmSnapshotNameOptions = new HypervisorVirtualMachine.Options.VMSnapshotOptions(
			vmSnapshotName, snapshotLabel, snapshotDesc);
		
		vmSnapshotHandler.setStatusUpdater(statusUpdater);
		removeNonReplicationVms();
		vmSnapshotHandler.performVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions,
			vmSnapshotNameOptions, taskContext);
	}

	/**
	 * Clears any earlier VM snapshot on every VM. Any VM whose sub-policy subtype is not a
	 * common-storage replication subtype loses both protectable flags. If the policy is not a
	 * common-storage replication backup, the list is empty and every VM is marked unprotectable.
	 */
	private void removeNonReplicationVms() {
		
		List<String> subPolicySubTypes = new ArrayList<>();
		if (isCommonStorageReplicationBackup()) {
			List<String> requestedTypes = new ArrayList<String>();
			requestedTypes.add("REPLICATION");
			List<String> commonStorageSubTypes = swfPolicyInfo
				.getCommonStorageSubPolicySubTypes(requestedTypes);
			subPolicySubTypes.addAll(commonStorageSubTypes);
		}
		
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> vms = vCenterVms.getValue();
			for (HypervisorVmInfo vm : vms) {
				vm.setVmSnapshot(null);
				String vmSubPolicySubType = vm.getSubPolicySubType();
				if(vmSubPolicySubType!=null && subPolicySubTypes.contains(vmSubPolicySubType))
					continue;
				vm.setProtectableByVMSnapshot(false);
				vm.setProtectableByStorageSnapshot(false);
			}
		}
	}
	
	/**
	 * The name combines the sub-policy id, its snapshot label, and the policy id and name, using
	 * the vmware storage type for the unique id.
	 */
	private String getVmSnapshotName(String subPolicyId, String subPolicyName) {
		return ProtectionServiceProviderUtils.getSnapshotName(subPolicyId,
			this.getSnapshotLabel(subPolicyName), policyDTO.getId(),
			policyDTO.getName(), ProtectionServiceProviderUtils.StorageTypeForUniquetId.vmware);
	}

	private String getSnapshotLabel(String subPolicyName) {
		return PolicyUtils.getSnapshotLabel(this.jobHelper, subPolicyName);
	}
	
	/**
	 * Fills the VM snapshot description template with the policy name and id.
	 */
	private String getVmSnapshotDescription() {
		String description = LogUtil.getMessage(null,
			LogMessages.INFO_VM_SNAPSHOT_DESCRIPTION, new Object[] {
				policyDTO.getName(), policyDTO.getId() });
		return description;
	}
	
	public Object getVadpMetadataLock() {
		return vadpMetadataLock;
	}

	/**
	 * Must be called before beforeExecution, which is when the lock is passed to the snapshot
	 * provider.
	 */
	public void setVadpMetadataLock(Object vadpMetadataLock) {
		this.vadpMetadataLock = vadpMetadataLock;
	}
}
