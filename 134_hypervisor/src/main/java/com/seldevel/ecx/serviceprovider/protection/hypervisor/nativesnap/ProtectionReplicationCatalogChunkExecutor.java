/*
 * Runs the catalog step of a common-storage replication job for hypervisor VMs, as a chunk
 * executor that handles a single placeholder item. beforeExecution pulls the VM and datastore
 * maps, the progress collector, the job helper and the protection info from the job session, so it
 * must run before process. process resets and recomputes the protected and do-not-catalog flags on
 * the shared VM and datastore objects, polls the collector until replication has started and then
 * completed, reports results and catalogs the data. The VM and datastore objects belong to the job
 * session and are changed in place, so later readers of the session see these flags.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.vmsnapshot.VmSnapshotHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the processed flag and the context fields
 * start over for every task.
 */
@Component("hypervisorProtectionCSReplCatalogChunkExecutorNative")
@Scope(value = BeanDefinition.SCOPE_PROTOTYPE)
public class ProtectionReplicationCatalogChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionReplicationCatalogChunkExecutor.class.getSimpleName());

	/**
	 * Makes next() hand out exactly one item per instance; every later call returns null.
	 */
	private boolean processed = false;

	private TaskContext                taskContext;

	/**
	 * Source VMs grouped by hypervisor, taken from the session; process and its helpers set flags
	 * on these objects directly.
	 */
	private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup;

	/**
	 * Source datastores keyed by a string; they are reset, filtered and retyped alongside the VMs.
	 */
	private Map<String, Set<HypervisorVolumeInfo>> datastoresToBackup;
	/**
	 * Polled by process for replication start and completion, and asked for the target systems
	 * that are then published to the session.
	 */
	private StorageReplicationProgressCollector replicationProgressCollector;
	private ProtectionJobHelper                 jobHelper;
	private String recoveryPointPk;
	
	private ProtectionInfo policyProtectionInfo;
	
	/**
	 * Set only through setVadpMetadataLock and passed to the snapshot provider factory when the
	 * snap script runs, so it stays null if the setter was never called.
	 */
	private Object vadpMetadataLock;

	@Autowired
	private CatalogBuilder cataloger;

	@Autowired
	private VmSnapshotHandler vmSnapshotHandler;

	@Autowired
	private ProtectionUtils protectionUtils;
	
	@Autowired
	private SnapshotProviderFactory snapshotProviderFactory;
	
	@Autowired
	private MessageUtils messageUtils;

	@Override
	@SuppressWarnings("unchecked")
	public void beforeExecution(TaskContext taskContext) {
		logger.info(LogUtil.getMessage(null, LogMessages.BEFOREEXECUTION_PROTECTIONCSREPLCATALOGCHUNKEXECUTOR));

		this.taskContext = taskContext;
		// A single status updater is handed to messageUtils and protectionUtils and stored under
		// STATUS_UPDATER, so their progress messages all go through this task context.
		TaskStatusUpdater statusUpdater = new TaskStatusUpdater(this.taskContext);
		jobHelper       = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		messageUtils.setStatusUpdater(statusUpdater);
		protectionUtils.setStatusUpdater(statusUpdater);
		
		this.taskContext.getJobsessionContext().setProperty("STATUS_UPDATER", statusUpdater);
		vmsToBackup     = (Map<HypervisorInfo, Set<HypervisorVmInfo>>) this.taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS2REPLICATE");
		
		datastoresToBackup     = (Map<String, Set<HypervisorVolumeInfo>>) this.taskContext.getJobsessionContext().getProperty("SOURCE_DATASTORES");
		replicationProgressCollector = (StorageReplicationProgressCollector)this.taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER");
		// Read from the task parameters and copied into the session just before cataloging.
		recoveryPointPk = (String)this.taskContext.getParameters().getParameter("recoveryPointPk");
		policyProtectionInfo = (ProtectionInfo) this.taskContext.getJobsessionContext().getProperty("PROTECTION_INFO");
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			return new Object();
		}
		return null;
	}

	/**
	 * Recomputes catalog flags after replication has finished. A VM protectable by storage
	 * snapshot is marked protected and kept out of the catalog unless one of its volumes carries
	 * the REPLICATION sub policy type as a common storage backup. A VM protectable neither by
	 * storage snapshot nor by CBT is never cataloged. Any other VM keeps the flags left by
	 * removeObjectsNotInMirror.
	 */
	private void markSnapshotObjectsForNotCataloging() {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry: vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for(HypervisorVmInfo sourceVm: sourceVms) {
				if(sourceVm.isProtectableByStorageSnapshot()) {
					if(sourceVm.isVmSnapshotFailed()) {
						//Skip VMs whose VM snapshot failed.
						continue;
					}

					// The flag is set to true first and is flipped back only by the volume check
					// below, so a VM with no matching volume stays uncataloged.
					sourceVm.setProtected(true);
					sourceVm.setDoNotCatalog(true);

					for(HypervisorVolumeInfo dsInfo: sourceVm.getHypervisorVolumes()) {
						for(StorageControllerAndVolume ctrlAndVolume: dsInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
							// The comparison ignores case, so a volume typed "replication" also
							// re-enables cataloging.
							if(swfPolicyInfo.isCommonStorageBackup(ctrlAndVolume.getVolumeInfo().getSubPolicyType())) {
								if(ctrlAndVolume.getVolumeInfo().getSubPolicyType().equalsIgnoreCase("REPLICATION")) {
									sourceVm.setDoNotCatalog(false);
								}
							}
						}
					}
				} else if(!sourceVm.isProtectableByCBT()) {
					sourceVm.setDoNotCatalog(true);
				}
			}
		}
	}

	/**
	 * Runs the whole job for the single item and returns it unchanged. The order is reset flags,
	 * filter, retype, optional start wait with VM snapshot deletion, completion wait, optional
	 * snap script, flag recomputation, reporting, publishing of results to the session, and
	 * cataloging.
	 */
	@Override
	public Object process(Object item) {
		// Clears the flags left by any earlier pass so that filtering starts from unprotected,
		// cataloged objects.
		resetStatusOfObjects();
		/**
		 * For CS replica, explicitly set REPLICATION as the sub policy type
		 * of VMs and VOLUMES.
		 */
		removeObjectsNotInMirror();
		// Runs after removeObjectsNotInMirror, so filtering still sees each object's original sub
		// policy type, such as Storage Snapshot or VMCOPY; after this line every object reports
		// REPLICATION.
		setSubPolicyTypes();
		int vmSnapshots = protectionUtils.getSnapshottedVmsCount(vmsToBackup);
		// With zero snapshotted VMs there is nothing to delete, so the start wait and the deletion
		// are skipped and only the completion wait runs.
		if(vmSnapshots > 0) {
			messageUtils.waitForCSReplicationStartBeginMessage();
	
			// Only the collector reporting all started, a cancel request, or an interrupt ends this
			// loop; polling goes on every 15 seconds.
			while(!replicationProgressCollector.isAllReplicationStarted()) {
				try {
					if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
						break;
					}
					Thread.sleep(15000L);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
	
	
			
			UserContext userId = taskContext.getJobsessionContext().getRunAsUserContext();
			// Runs once the start wait ends, whether it ended because all replication started, a
			// cancel was requested or the thread was interrupted.
			deleteVmSnapshots(userId);
			messageUtils.waitForCSReplicationStartEndMessage();
		}

		messageUtils.waitForCSReplicationCompletionBeginMessage();
		
		// Same polling rule as above: only completion, a cancel request or an interrupt ends the wait.
		while(!replicationProgressCollector.isAllReplicationCompleted()) {
			try {
				if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					break;
				}
				Thread.sleep(15000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		// The snap script runs only when the storage workflow policy is a replication-only backup.
		if(isCommonStorageReplicationOnlyBackup()) {
			snapshotProviderFactory.getSnapshotProvider(taskContext, vadpMetadataLock).runSnapScript(taskContext, vmsToBackup, false);
		}


		String policyName 	 = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		messageUtils.waitForCSReplicationCompletionEndMessage();


		// Runs after both waits, so for storage-snapshot VMs it overrides what
		// removeObjectsNotInMirror set.
		markSnapshotObjectsForNotCataloging();

		protectionUtils.findProtectedVms(vmsToBackup);
		messageUtils.printProtectedVmsDetails(vmsToBackup, policyName);
		messageUtils.printSkippedBackupVms(vmsToBackup, policyName);
		messageUtils.printUnprotectedVmsDetails(vmsToBackup, policyName);
		protectionUtils.setTaskStatus(vmsToBackup, taskContext, null);

		// Holds the volumes protectionUtils reports as protected, built from the primary volumes
		// chosen for protection.
		Map<StorageServer, Set<VolumeInfo>> protectedVols = getProtectedVolumes();
		taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_PROTECTED_VOLUMES", protectedVols);

        List<StorageServer> replicationTargetSystems = replicationProgressCollector.getReplicationTargetSystems();
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_CS_REPL_TARGET_SYSTEMS", replicationTargetSystems);
        taskContext.getJobsessionContext().setProperty("COMMONSTORAGE_PROTECTED_VOLUMES", protectedVols);
		// All of these session properties are set before catalogData is called, and a new session
		// id is requested.
		taskContext.getJobsessionContext().setProperty("SKIPSNAPSHOT_CATALOGING", "true");
		taskContext.getJobsessionContext().setProperty("recoveryPointPk", recoveryPointPk);
		boolean useNewSessionId = true;
		if(policyProtectionInfo != null) {
			// Stamps the protection time with the current epoch milliseconds; skipped when the
			// session held no protection info.
			policyProtectionInfo.setProtectionTime((new Date().getTime()));
			taskContext.getJobsessionContext().setProperty("PROTECTION_INFO", policyProtectionInfo);
		}
	    cataloger.catalogData(taskContext, useNewSessionId);
		return item;
	}


	/**
	 * A storage workflow policy supplies any of its sub policy names; otherwise the name comes
	 * from the session property subpolicyName, which may be absent.
	 */
	private String getAnySubPolicyName() {
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			return swfPolicyInfo.getAnySubPolicyName();
		} else {
			String subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
			return subPolicyName;
		}
	}

	private VmSnapshotPolicyOptions getVmSnapshotPolicyOptions() {
		String subPolicyName = getAnySubPolicyName();	
		VmSnapshotPolicyOptions vmSnapshotPolicyOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, jobHelper, subPolicyName);
		return vmSnapshotPolicyOptions;
	}

	/**
	 * Deletes the VM snapshots, using the policy's concurrent ESX snapshot count as the
	 * concurrency limit.
	 */
	private void deleteVmSnapshots(UserContext userId) {
		VmSnapshotPolicyOptions vmSnapshotPolicyOptions = getVmSnapshotPolicyOptions();
		vmSnapshotHandler.deleteVmSnapshots(vmsToBackup, vmSnapshotPolicyOptions.getConcurrentSnapshotsEsx(), taskContext);
	}

	/**
	 * Starts from an empty map and lets protectionUtils fill it with the protected subset of
	 * JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT.
	 */
	private Map<StorageServer, Set<VolumeInfo>> getProtectedVolumes() {
		Map<StorageServer, Set<VolumeInfo>> snapshottedVolsMap = new HashMap<StorageServer,Set<VolumeInfo>>();
		/** Primary volumes selected for protection */
		@SuppressWarnings("unchecked")
		Map<StorageServer, Set<VolumeInfo>> primaryVolumesToSnapshot = (Map<StorageServer, Set<VolumeInfo>>) taskContext.getJobsessionContext().getProperty(
				"JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT");
		protectionUtils.getProtectedVolumes(primaryVolumesToSnapshot,snapshottedVolsMap);
		return snapshottedVolsMap;
	}

	/**
	 * Passes the application catalog task parameters on only when the source VMs came from another
	 * policy; otherwise returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<JobTaskParameters> consume(Object item) {
		/** If there are sources from the app protection policy, then
		 *  pass them to the next task.  */
		if(ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			return getApplicatioinCatalogTaskParameters();
		}
		return Collections.emptyList();

	}

	@Override
	public void afterExecution(XSBStatus status) {
	}
	/**
	 * Returns an empty list when the session property is missing or is not a List; the element
	 * type is not checked.
	 */
	private List<JobTaskParameters> getApplicatioinCatalogTaskParameters() {
		Object objParams = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_APP_PROTECTION_REPLICATION_CATALOG_TASK_PARAMETERS");
		if(objParams == null) {
			return Collections.emptyList();
		}  
		if(!(objParams instanceof List<?>)) {
			return Collections.emptyList();
		}
		List<JobTaskParameters> taskParams = (List<JobTaskParameters>)objParams; 
		return taskParams;
	}

	/**
	 * Reads the storage workflow policy info without first checking the policy kind, unlike the
	 * two helpers below.
	 */
	private boolean isCommonStorageReplicationOnlyBackup() {
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		return swfPolicyInfo.isCommonStorageReplicationOnlyBackup();
	}
	/**
	 * Non-storage-workflow policies count every sub policy type as a common storage backup. For
	 * them the Storage Snapshot step in removeObjectsNotInMirror never runs.
	 */
	private boolean isCommonStorageBackup(String subPolicyType) {
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			return swfPolicyInfo.isCommonStorageBackup(subPolicyType);
		} else {
			return true;
		}
	}
	/**
	 * True only for a storage workflow policy that backs up VMCOPY to common storage and whose
	 * VMCOPY sub policy has at least one child in the job helper.
	 */
	public boolean isCommonStorageVmCopyBackupWithReplication() {
		if(PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			if(swfPolicyInfo.isCommonStorageBackup("VMCOPY")) {
				String vmCopySubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
				if(jobHelper.getChildren(vmCopySubPolicyName).size() > 0) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/** Marks the VMs and Volumes that should not be cataloged, based on the
	 * combination of protection type and sub policy type.
	 */
	private void removeObjectsNotInMirror() {
		/* Iterates both maps without changing them. */
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms: vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> vms = vCenterVms.getValue();
		}
		for(Map.Entry<String, Set<HypervisorVolumeInfo>> vCentererDatastores: datastoresToBackup.entrySet()) {
			Set<HypervisorVolumeInfo> datastores = vCentererDatastores.getValue();
		}

		/** Here:  first, do not catalog all snapshot objects. */
		if(!isCommonStorageBackup("REPLICATION")) {
			for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms: vmsToBackup.entrySet()) {
				Set<HypervisorVmInfo> vms = vCenterVms.getValue();
				for(HypervisorVmInfo vm: vms) {
					String subPolicyType = vm.getSubPolicyType();
					if(subPolicyType != null && subPolicyType.equalsIgnoreCase("Storage Snapshot")) {
						vm.setDoNotCatalog(true);
					}
				}
			}
			for(Map.Entry<String, Set<HypervisorVolumeInfo>> vCenterDatastores: datastoresToBackup.entrySet()) {
				Set<HypervisorVolumeInfo> datastores = vCenterDatastores.getValue();
				for(HypervisorVolumeInfo datastore: datastores) {
					String subPolicyType = datastore.getSubPolicyType();
					if(subPolicyType != null && subPolicyType.equalsIgnoreCase("Storage Snapshot")) {
						datastore.setDoNotCatalog(true);
					}
				}
			}
		}
		
		/** Here:  second, do not catalog all vmcopy objects. */
		if(!this.isCommonStorageVmCopyBackupWithReplication()) {
			for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms: vmsToBackup.entrySet()) {
				Set<HypervisorVmInfo> vms = vCenterVms.getValue();
				for(HypervisorVmInfo vm: vms) {
					String subPolicyType = vm.getSubPolicyType();
					if(subPolicyType != null && subPolicyType.equalsIgnoreCase("VMCOPY")) {
						vm.setDoNotCatalog(true);
					}
				}
			}

		}
		/** Here:  third, do not catalog all vmcopy datastores. */
		for(Map.Entry<String, Set<HypervisorVolumeInfo>> vCenterDatastores: datastoresToBackup.entrySet()) {
			Set<HypervisorVolumeInfo> datastores = vCenterDatastores.getValue();
			for(HypervisorVolumeInfo datastore: datastores) {
				String subPolicyType = datastore.getSubPolicyType();
				if(subPolicyType != null && subPolicyType.equalsIgnoreCase("VMCOPY")) {
					datastore.setDoNotCatalog(true);
				}
			}
		}
	}

	/**
	 * Clears the protected and doNotCatalog flags on every VM, the doNotCatalog flag on every
	 * datastore, and the snapshotted flag on each mapped volume.
	 */
	private void resetStatusOfObjects() {
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms: vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> vms = vCenterVms.getValue();
			for(HypervisorVmInfo vm: vms) {
				vm.setProtected(false);
				vm.setDoNotCatalog(false);
			}
		}
		for(Map.Entry<String, Set<HypervisorVolumeInfo>> vCenterDatastores: datastoresToBackup.entrySet()) {
			Set<HypervisorVolumeInfo> datastores = vCenterDatastores.getValue();
			for(HypervisorVolumeInfo dsInfo:datastores) {
				dsInfo.setDoNotCatalog(false);
				// A datastore with no storage map, or a map with no controller list, is only
				// logged. Its storage map keeps its protected flag, because that flag is cleared
				// only inside the controller loop.
				HypervisorStorageMapInfo dataStorageInfo = dsInfo.getVolumeStorageMapInfo();
				if(dataStorageInfo != null) {
					List<StorageControllerAndVolume> controllerAndVolumes = dataStorageInfo.getControllerAndVolumes();
					if(controllerAndVolumes!= null) {
						for(StorageControllerAndVolume ctrlAndVolume:controllerAndVolumes) {
							ctrlAndVolume.getVolumeInfo().setSnapshotted(false);
							dsInfo.getVolumeStorageMapInfo().setProtected(false);
						}
					} else {
						logger.info(LogUtil.getMessage(null, LogMessages.CONTROLLERANDVOLUMES_EXIST, dataStorageInfo.getName()));
					}
				} else {
					logger.info(LogUtil.getMessage(null, LogMessages.DATASTORESTORAGEINFO_EXIST, dsInfo.getVolumeName()));
				}
			}
		}

	}
	/**
	 * Overwrites whatever sub policy type each object had, which is why it must follow
	 * removeObjectsNotInMirror.
	 */
	private void setSubPolicyTypes() {
		/** Sets the sub policy type of all VMs and datastores to "REPLICATION". */

		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vCenterVms: vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> vms = vCenterVms.getValue();
			for(HypervisorVmInfo vm: vms) {
				vm.setSubPolicyType("REPLICATION");
			}
		}

		for(Map.Entry<String, Set<HypervisorVolumeInfo>> vCenterDatastores: datastoresToBackup.entrySet()) {
			Set<HypervisorVolumeInfo> datastores = vCenterDatastores.getValue();
			for(HypervisorVolumeInfo dsInfo:datastores) {
				dsInfo.setSubPolicyType("REPLICATION");
			}
		}
	}

	public Object getVadpMetadataLock() {
		return vadpMetadataLock;
	}

	/**
	 * Must be called before process for the snap script to receive a lock object.
	 */
	public void setVadpMetadataLock(Object vadpMetadataLock) {
		this.vadpMetadataLock = vadpMetadataLock;
	}

}
