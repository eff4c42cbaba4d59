/*
 * Turns the steps of a hypervisor protection job (VM, datastore and storage discovery, volume
 * snapshots and FlashCopy, mirror and replication waits, cataloging, CBT, offload) into localized
 * job-log entries and task-status updates, and prints per-VM and per-datastore result lists and
 * end-of-job summaries. Most public methods come in begin/end pairs: the begin half sends a step
 * label with an in-progress status and often writes a job-log line, and the end half re-renders
 * the same label with a done status, often with a count. Every status push goes through
 * updateStatus, which sends nothing until setStatusUpdater has supplied an updater. The summary
 * printers take their counts from VmAndVolumeUtils over a map from hypervisor to its VM or
 * datastore set.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo.RetentionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance for each injection or lookup, so each caller
 * holds its own statusUpdater and does not share status state with other jobs.
 */
@Component
@Scope("prototype")
public class MessageUtils {

    /**
     * Passed to every LogUtil.jobLog call as the backing logger, and also used directly for
     * entries that go only to the log file.
     */
    private static final Logger logger = LoggerFactory.getLogger(MessageUtils.class);

    /**
     * Stays null until setStatusUpdater is called; while null, every method still writes its
     * job-log entries but sends no status update.
     */
    private TaskStatusUpdater statusUpdater;

    /**
     * Injected by Spring; only the snapshot-count branch of condenseSnapshotMessage reads it,
     * while all other text is resolved through LogUtil.getMessage with a null first argument.
     */
    @Autowired
    private EnumMessageSource messageSource;

    /**
     * Must be called before the begin/end methods if status updates should reach the task; until
     * then updateStatus drops them.
     */
    public void setStatusUpdater(TaskStatusUpdater statusUpdater){
        this.statusUpdater = statusUpdater;
    }

    /**
     * The task type is matched without regard to case: "SNAPSHOT" picks the protection wording,
     * "SPPOFFLOAD" the offload wording, and any other value, including an empty string, the
     * replication wording. A null task type throws a NullPointerException from the first
     * equalsIgnoreCase call.
     */
    public void findVmsBeginMessages(String taskType) {
        String findingVmsMessage;
        if(taskType.equalsIgnoreCase("SNAPSHOT")) {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_SOURCE_VMS_PROTECTION);
            // The DETAIL job-log entry receives the message key's string form, while the status
            // label uses the resolved localized text.
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_RESOLVING_SOURCE_VMS_PROTECTION.toString());
        } else if (taskType.equalsIgnoreCase("SPPOFFLOAD")) {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_SOURCE_VMS_OFFLOAD);
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_RESOLVING_SOURCE_VMS_OFFLOAD.toString());
        } else {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_SOURCE_VMS_REPLICATION);
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_RESOLVING_SOURCE_VMS_REPLICATION.toString());
        }
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        // Sends the label with the plain in-progress status; findVmsEndMessages later sends the
        // same label with the done-and-count status.
        updateStatus(findingVmsMessage, statusInProgress);
    }

    /**
     * Selects its label with the same three-way test as findVmsBeginMessages, so both halves of
     * the pair show the same text for the same task type. Writes no job-log entry, only the final
     * status.
     */
    public void findVmsEndMessages(int total, String taskType) {
        String findingVmsMessage;
        if(taskType.equalsIgnoreCase("SNAPSHOT")) {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_SOURCE_VMS_PROTECTION);
        } else if (taskType.equalsIgnoreCase("SPPOFFLOAD")) {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_SOURCE_VMS_OFFLOAD);
        } else {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_SOURCE_VMS_REPLICATION);
        }
        // The total is substituted into the done template, so a call with total 12 reports the VM
        // step as done with a count of 12.
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingVmsMessage, statusDone);
    }


    /**
     * Same task-type dispatch as findVmsBeginMessages, but with the datastore-finding messages;
     * any value other than "SNAPSHOT" or "SPPOFFLOAD" falls through to the replication wording.
     */
    public void findDatastoresBeginMessages(String taskType) {
        String findingDatastoresMessage;
        if(taskType.equalsIgnoreCase("SNAPSHOT")) {
            findingDatastoresMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORES_PROTECTION);
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_FINDING_DATA_STORES_PROTECTION.toString());
        } else if (taskType.equalsIgnoreCase("SPPOFFLOAD")) {
            findingDatastoresMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORES_OFFLOAD);
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_FINDING_DATA_STORES_OFFLOAD.toString());
        } else {
            findingDatastoresMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORES_REPLICATION);
            LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_FINDING_DATA_STORES_REPLICATION.toString());
        }
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingDatastoresMessage, statusInProgress);
    }

    /**
     * End half of findDatastoresBeginMessages; it must receive the same task type so that the
     * label matches the one sent at the start.
     */
    public void findDatastoresEndMessages(int total, String taskType) {
        String findingVmsMessage;
        if(taskType.equalsIgnoreCase("SNAPSHOT")) {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORES_PROTECTION);
        } else if (taskType.equalsIgnoreCase("SPPOFFLOAD")) {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORES_OFFLOAD);
        } else {
            findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORES_REPLICATION);
        }
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingVmsMessage, statusDone);
    }

    /**
     * Has no task-type variants: a single label covers finding the storage behind datastores, with
     * a DETAIL job-log entry and an in-progress status.
     */
    public void findDatastoreStoragesBeginMessages() {
        String findingDatastoreStoragesMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORE_STORAGES);
        LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_FINDING_DATA_STORE_STORAGES.toString());
        String statusInProgess = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingDatastoreStoragesMessage, statusInProgess);
    }

    /**
     * Closes the step opened by findDatastoreStoragesBeginMessages with the done status and the
     * number of storages found.
     */
    public void findDatastoresStoragesEndMessages(int total) {
        String findingDatastoreStoragesMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_DATA_STORE_STORAGES);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingDatastoreStoragesMessage, statusDone);
    }

    /**
     * Same shape as the datastore-storage step, but for RDM storage: a DETAIL job-log entry plus
     * an in-progress status.
     */
    public void findRDMStoragesBeginMessages() {
        String findingDatastoreStoragesMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_RDM_STORAGES);
        LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_FINDING_RDM_STORAGES.toString());
        String statusInProgess = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingDatastoreStoragesMessage, statusInProgess);
    }

    /**
     * End half of findRDMStoragesBeginMessages, reporting done with the given total.
     */
    public void findRDMStoragesEndMessages(int total) {
        String findingDatastoreStoragesMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_RDM_STORAGES);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingDatastoreStoragesMessage, statusDone);
    }

    /**
     * The storage type is substituted into both the status label and the INFO job-log entry, so
     * each storage type gets its own line.
     */
    public void resolveNfsDatastoresBeginMessages(String storageType) {
        String resolveNfsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_NFS_DATASTORES, storageType);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_RESOLVING_NFS_DATASTORES, storageType);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(resolveNfsMessage, statusInProgress);
    }

    /**
     * Must receive the same storage type as the begin call, because the label is re-rendered from
     * it rather than stored.
     */
    public void resolveNfsDatastoresEndMessages(String storageType, int total) {
        String resolveNfsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_NFS_DATASTORES, storageType);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(resolveNfsMessage, statusDone);
    }

    /**
     * VMFS counterpart of resolveNfsDatastoresBeginMessages, with the storage type substituted
     * into the label and the INFO job-log entry.
     */
    public void resolveVmfsDatastoresBeginMessages(String storageType) {
        String resolveVmfsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_VMFS_DATASTORES, storageType);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_RESOLVING_VMFS_DATASTORES, storageType);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(resolveVmfsMessage, statusInProgress);
    }

    /**
     * Rebuilds the VMFS label from storageType and sends it with the done-and-count status.
     */
    public void resolveVmfsDatastoresEndMessages(String storageType, int total) {
        String resolveVmfsMessage = LogUtil.getMessage(null, LogMessages.INFO_RESOLVING_VMFS_DATASTORES, storageType);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(resolveVmfsMessage, statusDone);
    }

    /**
     * Status only, with no job-log entry; primary selects the primary-volume label, otherwise the
     * VADP-target label is used.
     */
    public void snapshotVolumesBeginMessages(boolean primary) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT);
        } else {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT);
        }
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * Uses the same primary/target choice as snapshotVolumesBeginMessages, then reports done with
     * the total.
     */
    public void snapshotVolumesEndMessages(int total, boolean primary) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT);
        } else {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT);
        }
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(volumeSnapshotsMessage, statusDone);
    }

    /**
     * Status only: the primary flag chooses between the primary and VADP-target FlashCopy labels,
     * and the step is marked in progress.
     */
    public void flashCopyVolumesBeginMessages(boolean primary, boolean isIncremental) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(volumeSnapshotsMessage, statusInProgress);
    }

    /**
     * The sub-policy subtype is the only template argument; the same rendered label is both sent
     * as status and written as an INFO job-log entry, with the primary/target choice selecting the
     * template.
     */
    public void commonStorageSnapshotVolumesBeginMessages(boolean primary, String subPolicySubType) {
    	String volumeSnapshotsMessage = null;
    	String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
    	if(primary) {
    		volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, new Object[]{subPolicySubType});
    		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, new Object[]{subPolicySubType});
    	}
    	else {
    		volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT, new Object[]{subPolicySubType});
    		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT, new Object[]{subPolicySubType});
    	}
    	updateStatus(volumeSnapshotsMessage, statusInProgress);
    }
    
    /**
     * Writes only a DETAIL job-log entry, filling the template in the order snapshot name, volume,
     * subtype; no status update is sent.
     */
    public void commonStorageSnapshotVolumeDoneMessage(boolean primary, String snapshotName, String Volume, String subPolicySubType) {
    	String volumeSnapshotsMessage = null;
    	if(primary) {
    		volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT_DONE, new Object[]{snapshotName,Volume,subPolicySubType});
    		LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT_DONE.toString(), new Object[]{snapshotName,Volume,subPolicySubType});
    	}
    	else { 
    		volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT_DONE, new Object[] {snapshotName,Volume,subPolicySubType});
    		LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT_DONE.toString(), new Object[]{snapshotName,Volume,subPolicySubType});
    	}
    }
    
    /**
     * End half of flashCopyVolumesBeginMessages, re-rendering the same primary or target label
     * with done and the total.
     */
    public void flashCopyVolumesEndMessages(int total, boolean primary) {
        String volumeSnapshotsMessage = null;
        if (primary) {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(volumeSnapshotsMessage, statusDone);
    }
    
    /**
     * Both branches send the done-and-count status, but only the non-primary branch also writes a
     * completion entry to the job log.
     */
    public void commonStorageSnapshotVolumesEndMessages(int total, boolean primary, String subPolicySubType) {
    	String volumeSnapshotsMessage = null;
    	if(primary) {
    		volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, new Object[]{subPolicySubType});
    	}
    	else { 
    		volumeSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT, new Object[]{subPolicySubType});
    		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT_COMPLETED, new Object[] {subPolicySubType});
    	}
    	String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
    	updateStatus(volumeSnapshotsMessage, statusDone);
    }    
    /**
     * Writes the per-volume detail to the job log and advances the step's status counter. A null
     * vServer selects the non-cluster template filled with volume and controller; otherwise the
     * cluster template gets volume, vServer and controller.
     */
    public void volumeSnapshotMessage(String controller, String vServer, String volume, int total, int volIndex, boolean primary) {
        // log to job log first
        String snapshotMessage = null;
        if (vServer == null) {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VOLUME_SNAPSHOT_NON_CLUSTER, volume, controller);
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_VOLUME_SNAPSHOT_NON_CLUSTER, volume, controller);
        } else {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VOLUME_SNAPSHOT_CLUSTER, volume, vServer, controller);
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_VOLUME_SNAPSHOT_CLUSTER, volume, vServer, controller);
        }
        // The label is overwritten with the general primary or target snapshot label so that the
        // status line keeps the step name used by the begin/end pair, while the volume detail
        // stays in the job log.
        if (primary) {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_PRIMARY_VOLUME_SNAPSHOT);
        } else {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VADP_TARGET_VOLUME_SNAPSHOT);
        }
        // Progress arguments go in the order index then total: volIndex 3 with total 10 renders
        // the in-progress template as item 3 of 10.
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }

    /**
     * Writes only an INFO job-log entry naming the volume and the storage gateway; no status is
     * sent and the count, index and primary arguments are not read.
     */
    public void cloudStorageGatewaySnapshotMessage(String controller, String storageGateway, String volume, int total, int volIndex, boolean primary) {
        // log to job log first
        String snapshotMessage = null;
        snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VOLUME_CLOUDSTORAGEGATEWAY_SNAPSHOT, volume, storageGateway);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_VOLUME_CLOUDSTORAGEGATEWAY_SNAPSHOT, volume, storageGateway);
    }
    
    /**
     * Resolves the template first, in the order source volume then storage name, and hands the
     * finished string to the job log.
     */
    public void beginIncrementalFlashCopyMessage(String storageName, String sourceVolName) {
        // log to job log first
    	String incFcBeginMessage = LogUtil.getMessage(null, LogMessages.INFO_IBM_VOLUME_INC_FLASHCOPY, sourceVolName, storageName);
        LogUtil.jobLog(logger, LogType.INFO, null, incFcBeginMessage);
    }
    
    /**
     * Status only: the primary flag selects the FlashCopy label and the status shows volIndex of
     * total; no job-log entry is written.
     */
    public void volumeFlashCopyMessage(String controller, String volume, int total, int volIndex, boolean primary) {
        String snapshotMessage = null;
        
        if (primary) {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_PRIMARY_VOLUME_FLASHCOPY);
        } else {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VADP_TARGET_VOLUME_FLASHCOPY);
        }
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }
    
    /**
     * Same progress reporting as volumeFlashCopyMessage, but with the common-storage label
     * rendered from the sub-policy subtype.
     */
    public void commonStorageSnapshotMessage(String controller, String volume, int total, int volIndex, boolean primary,String subPolicySubType) {
        String snapshotMessage = null;
        if (primary) {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_PRIMARY_VOLUME_SNAPSHOT, new Object[] {subPolicySubType});
        } else {
            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_CS_VADP_TARGET_VOLUME_SNAPSHOT, new Object[] {subPolicySubType});
        }
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, volIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }

    /**
     * Job log only: a null vServer picks the non-cluster wording with volume and controller;
     * otherwise the cluster wording also names the vServer. The text is resolved before logging.
     */
    public void disableSystemSnapshotMessage(String controller, String vServer, String volume) {
        // log to job log first
        String disableSnapshotMessage = null;
        if (vServer == null) {
            disableSnapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_DISABLE_SYSTEM_SNAPSHOT_NON_CLUSTER, volume, controller);
            LogUtil.jobLog(logger, LogType.INFO, null, disableSnapshotMessage);
        } else {
            disableSnapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_DISABLE_SYSTEM_SNAPSHOT_CLUSTER, volume, vServer, controller);
            LogUtil.jobLog(logger, LogType.INFO, null, disableSnapshotMessage);
        }
    }

    /**
     * The job-log entry records the VM name, the memory and consistency flags and the ESX host,
     * while the status line uses the general VM snapshot label with vmIndex of total.
     */
    public void vmSnapshotMessaage(String vmName, int total, int vmIndex, boolean includeMemory, boolean consistency, String esx) {
        // log to job log first
        String snapshotMessage = null;

        snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VM_SNAPSHOT_VM, vmName, includeMemory, consistency, esx);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_VM_SNAPSHOT_VM, vmName, includeMemory, consistency, esx);

            snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_VM_SNAPSHOT);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, vmIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }
    
    /**
     * Job log only. A NUMBER_OF_SNAPSHOTS retention resolves its text through the injected message
     * source in the configured log locale; any other retention type uses the age-in-days wording.
     * Both read getRetentionCount, and a null retentionInfo throws a NullPointerException.
     */
    public void condenseSnapshotMessage(RetentionInfo retentionInfo) {
        // log to job log first
        String condenseMessage = null;
        if (retentionInfo.getRetentionType() == RetentionType.NUMBER_OF_SNAPSHOTS) {
        	condenseMessage = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOT_CONDENSE_SNAPCOUNT, retentionInfo.getRetentionCount());
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_SNAPSHOT_CONDENSE_SNAPCOUNT, retentionInfo.getRetentionCount());
        } else {
            condenseMessage = LogUtil.getMessage(null, LogMessages.INFO_SNAPSHOT_CONDENSE_AGEDAYS, retentionInfo.getRetentionCount());
            LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_SNAPSHOT_CONDENSE_AGEDAYS, retentionInfo.getRetentionCount());
        }

    }

	/**
	 * Opens the VM snapshot step with the in-progress status; no job-log entry is written here.
	 */
	public void snapshotVmsBeginMessages() {
        String vmsSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_VM_SNAPSHOT);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(vmsSnapshotsMessage, statusInProgress);
    }

	/**
	 * Sends done with the total for the VM snapshot step, then writes an INFO job-log entry naming
	 * the policy as complete.
	 */
	public void snapshotVmsEndMessages(int total, String policyName) {
        String vmsSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_VM_SNAPSHOT);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(vmsSnapshotsMessage, statusDone);
        LogUtil.getMessage(null, LogMessages.INFO_VM_SNAPSHOT_COMPLETE, policyName);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_VM_SNAPSHOT_COMPLETE, policyName);
	}

    /**
     * Opens the virtual-disk discovery step with a DETAIL job-log entry and the in-progress
     * status.
     */
    public void findVDisksBeginMessages() {
        String vDisksMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_VDISKS);
        LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_FINDING_VDISKS.toString());
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(vDisksMessage, statusInProgress);
    }

    /**
     * Closes the virtual-disk step with done and the count found.
     */
    public void findVDiskssEndMessages(int total) {
        String vDisksMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_VDISKS);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(vDisksMessage, statusDone);
    }

    /**
     * Opens the VM snapshot deletion step; status only.
     */
    public void deleteVmSnapshotsBeginMessages() {
        String vmsSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_DELETE_VM_SNAPSHOT);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(vmsSnapshotsMessage, statusInProgress);
    }

    /**
     * Closes the deletion step with done and the number of VMs handled.
     */
    public void deleteVmSnapshotsEndMessages(int total) {
        String vmsSnapshotsMessage = LogUtil.getMessage(null, LogMessages.INFO_DELETE_VM_SNAPSHOT);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(vmsSnapshotsMessage, statusDone);
    }

    /**
     * The job log names the VM being cleaned up, while the status keeps the general deletion label
     * and shows vmIndex of total.
     */
    public void deleteVmSnapshotMessaage(String vmName, int total, int vmIndex) {
        // log to job log first
        String snapshotMessage = null;

        snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_DELETE_VM_SNAPSHOT_VM, vmName);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_DELETE_VM_SNAPSHOT_VM, vmName);

        snapshotMessage = LogUtil.getMessage(null, LogMessages.INFO_DELETE_VM_SNAPSHOT);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS_X_OF_TOTAL, vmIndex, total);
        updateStatus(snapshotMessage, statusInProgress);
    }

	/**
	 * Collection step: DETAIL job-log entry plus in-progress status.
	 */
	public void collectVmsAndDatastoresDetailsBeginMessage() {
        String collectVmDetailsMessage = LogUtil.getMessage(null, LogMessages.INFO_COLLECTING_VMS_AND_DATASTORES_INFO);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_COLLECTING_VMS_AND_DATASTORES_INFO.toString());
        updateStatus(collectVmDetailsMessage, statusInProgress);
    }

	/**
	 * Uses plain done with no count, unlike the discovery steps, because this step reports no
	 * total.
	 */
	public void collectVmsAndDatastoresDetailsEndMessage() {
        String collectVmDetailsMessage = LogUtil.getMessage(null, LogMessages.INFO_COLLECTING_VMS_AND_DATASTORES_INFO);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(collectVmDetailsMessage, statusDone);
	}

	/**
	 * Wait steps share one pattern: an INFO job-log entry and an in-progress status at the start,
	 * then the same label with plain done at the end.
	 */
	public void waitForMirrorCompletionBeginMessage() {
        String waitForMirrorCompletion = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        updateStatus(waitForMirrorCompletion, statusInProgress);
	}
	
	/**
	 * Common-storage replication counterpart of waitForMirrorCompletionBeginMessage.
	 */
	public void waitForCSReplicationCompletionBeginMessage() {
        String waitForMirrorCompletion = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_CS_REPLICATION_COMPLETION);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_WAITING_FOR_CS_REPLICATION_COMPLETION);
        updateStatus(waitForMirrorCompletion, statusInProgress);
	}


	/**
	 * End half of waitForMirrorCompletionBeginMessage; it re-renders the global mirror label.
	 */
	public void waitForMirrorCompletionEndMessage() {
        String waitForMirrorCompletion = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_COMPLETION);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);
	}
	/**
	 * End half of waitForCSReplicationCompletionBeginMessage.
	 */
	public void waitForCSReplicationCompletionEndMessage() {
        String waitForMirrorCompletion = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_CS_REPLICATION_COMPLETION);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);
	}

	/**
	 * Wait for replication completion with its own dedicated template.
	 */
	public void waitForReplicationCompletionBeginMessage() {
        String waitForMirrorCompletion = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_EMCVNX_REPLICATION_COMPLETION);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_WAITING_FOR_EMCVNX_REPLICATION_COMPLETION);
        updateStatus(waitForMirrorCompletion, statusInProgress);
	}


	/**
	 * Closes the step opened by waitForReplicationCompletionBeginMessage with plain done.
	 */
	public void waitForReplicationCompletionEndMessage() {
        String waitForMirrorCompletion = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_EMCVNX_REPLICATION_COMPLETION);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(waitForMirrorCompletion, statusDone);
	}
	/**
	 * Wait for the global mirror to start; same begin pattern as the completion waits.
	 */
	public void waitForMirrorStartBeginMessage() {
        String waitForMirrorStart = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        updateStatus(waitForMirrorStart, statusInProgress);
	}
	
	/**
	 * Wait for common-storage replication to start.
	 */
	public void waitForCSReplicationStartBeginMessage() {
        String waitForMirrorStart = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_CS_REPLICATION_START);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_WAITING_FOR_CS_REPLICATION_START);
        updateStatus(waitForMirrorStart, statusInProgress);
	}

	/**
	 * Closes the global mirror start wait.
	 */
	public void waitForMirrorStartEndMessage() {
        String waitForMirrorStart = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_GLOBAL_MIRROR_START);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);
	}
	
	/**
	 * Closes the common-storage replication start wait.
	 */
	public void waitForCSReplicationStartEndMessage() {
        String waitForMirrorStart = LogUtil.getMessage(null, LogMessages.INFO_WAITING_FOR_CS_REPLICATION_START);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(waitForMirrorStart, statusDone);
	}

	/**
	 * Opens the cataloging step with an INFO job-log entry and the in-progress status.
	 */
	public void catalogObjectsBeginMessage() {
        String catalogObjectsMessage = LogUtil.getMessage(null, LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        updateStatus(catalogObjectsMessage, statusInProgress);	
	}

	/**
	 * Closes the cataloging step with plain done.
	 */
	public void catalogObjectsEndMessage() {
        String collectVmDetailsMessage = LogUtil.getMessage(null, LogMessages.INFO_CATALOGING_PROTECTED_OBJECTS);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(collectVmDetailsMessage, statusDone);
	}

    /**
     * Single path for every status push. The null check lets the class be used before or without
     * an updater; the label and status are set before the update is sent.
     */
    private void updateStatus(String message, String status) {
        if (statusUpdater != null) {
            statusUpdater.setStatus(message, status);
            statusUpdater.sendStatusUpdate();
        }
    }

    /**
     * For each hypervisor entry it logs and reports the protected count, then writes one DETAIL
     * line per protected VM. The count is taken over the whole map inside the loop, so a map with
     * 2 hypervisors writes the same total line and status twice.
     */
    public void printProtectedVmsDetails(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, String policyName) {
        for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
            Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
            int protectedVmsCount = VmAndVolumeUtils.getProtectedVmsCount(vmsToBackup);
            String message = null;
            message = LogUtil.getMessage(null, LogMessages.INFO_PROTECTED_VMS, protectedVmsCount, policyName);
            // log to log file first
            logger.info(message);
            message = LogUtil.getMessage(null, LogMessages.TOTAL_PROTECTED_VMS);
            // The status label is the total-protected template and the status value is the bare
            // count, for example "7".
            updateStatus(message, Integer.toString(protectedVmsCount));
            for (HypervisorVmInfo sourceVm : sourceVms) {
                if (sourceVm.isProtected()) {
                    StringBuilder vmMessage = new StringBuilder();
                    // Builds a line such as "vm1, proxy:p1, host:h1, vsnap:store/vol,
                    // transport:[...] [ volumes ]", where each part after the name appears only
                    // when its value is present.
                    vmMessage.append(sourceVm.getName()); // vm name
                    if (sourceVm.getProxyName() != null) {
                        vmMessage.append(", proxy:");
                        vmMessage.append(sourceVm.getProxyName());
                    }
                    // The host part is left out for awsec2 VMs because their host name is printed
                    // later as the account.
                    if (sourceVm.getHostName() != null && !"awsec2".equals(sourceVm.getHypervisorType())) {
                        vmMessage.append(", host:");
                        vmMessage.append(sourceVm.getHostName());
                    }
                    if (sourceVm.getVmGroupVolumeInfo() != null) {
                        vmMessage.append(", vsnap:");
                        vmMessage.append(sourceVm.getVmGroupVolumeInfo().getStorageVolume().getStorageName());
                        vmMessage.append("/" + sourceVm.getVmGroupVolumeInfo().getStorageVolume().getName());
                    }
                    // The transport part is added only when the collection is non-empty and its
                    // string form is not "[]".
                    if (!sourceVm.getTransportModes().isEmpty()){
                        String modes = sourceVm.getTransportModes().toString();
                        if(!modes.equalsIgnoreCase("[]")) {
                            vmMessage.append(", transport:");
                            vmMessage.append(sourceVm.getTransportModes().toString());
                        }
                    }
                    // Resolved volume information is appended only when it is neither null nor
                    // empty.
                    if(null!=sourceVm.getResolvedVolumesInformation() && !sourceVm.getResolvedVolumesInformation().equals("")) {
                        vmMessage.append(" [");
                        vmMessage.append(sourceVm.getResolvedVolumesInformation());
                        vmMessage.append(" ]");
                    }
                    // For awsec2 VMs the data center name is shown as the availability zone and
                    // the host name as the account, each only when non-null.
                    if ("awsec2".equals(sourceVm.getHypervisorType())) {
                        if(sourceVm.getDataCenterName() != null) {
                            vmMessage.append(", AZ: ");
                            vmMessage.append(sourceVm.getDataCenterName());
                        }
                        if(sourceVm.getHostName() != null) {
                            vmMessage.append(", account: ");
                            vmMessage.append(sourceVm.getHostName());
                        }
                    }	
                    LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INFO_PROTECTED_VM, vmMessage.toString());
                }
            }
        }
    }
    
    /**
     * Logs one SUMMARY entry for a protection job. The unprotected count also includes failed VMs
     * that no longer exist; the wording depends on whether the job is an offload, an awsec2
     * snapshot job, or a regular backup.
     */
    public void printProtectionSummary(String slaPartnerType, long startTime,Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
    	
    	int protectedVmsCount = VmAndVolumeUtils.getProtectedVmsCount(vmsToBackup);
    	int unProtectedVmsCount = VmAndVolumeUtils.getUnProtectedVmsCount(vmsToBackup);
    	//add any failed vms which don't exist
    	unProtectedVmsCount += VmAndVolumeUtils.getFailedVmsNotExist();
    	long protectedData = VmAndVolumeUtils.getProtectedChangedDataSize(vmsToBackup);
    	boolean isOffload = false;
    	boolean isSnapshotJob = false;
    	// The job kind is decided from a single VM: the first VM of the first non-empty set found.
    	// A non-null SPPO backup id marks an offload and an awsec2 hypervisor type marks a
    	// snapshot job; both flags can be set, and offload wins at output.
    	if(!vmsToBackup.isEmpty() && !vmsToBackup.values().isEmpty() && !vmsToBackup.values().iterator().next().isEmpty()){
    		Iterator<Set<HypervisorVmInfo>> iterator = vmsToBackup.values().iterator();
    		Set<HypervisorVmInfo> vms = iterator.next();
    		while((vms == null || vms.size() == 0) && iterator.hasNext()){
    			vms = iterator.next();
    		}
    		if(vms!=null && vms.size() >0){
    			HypervisorVmInfo vm = vms.iterator().next();
    			if(vm.getSppoBackupId() != null){
    				isOffload = true;
    			}
    			if(vm.getHypervisorType() != null && vm.getHypervisorType().equals("awsec2")){
    				isSnapshotJob = true;
    			}
    		}
    	}

    	// Transfer size is the changed data size of the protected VMs, formatted through
    	// ByteConversionUtil.
    	String transferSize = ByteConversionUtil.byteToSize(protectedData, 2);
    	long speedBytesPerSec = 0;
    	long elapsed = 0;
    	// Snapshot jobs measure wall-clock time since startTime; other jobs ask VmAndVolumeUtils
    	// for the backup elapsed time.
    	if(isSnapshotJob){
    		elapsed = System.currentTimeMillis() - startTime;
    	}
    	else{
    		elapsed = VmAndVolumeUtils.getElapsedBackupTime(vmsToBackup, startTime);
    	}
    	// Bytes divided by elapsed seconds as a double, then truncated: 1,073,741,824 bytes over
    	// 120,000 ms gives 120.0 s and 8,947,848 bytes/s. With elapsed 0 the division yields
    	// Infinity, which the cast turns into Long.MAX_VALUE, or NaN and then 0 when no data was
    	// moved.
    	speedBytesPerSec = (long) ((protectedData / (elapsed / 1000.0)));
    	String duration = ByteConversionUtil.formatDuration(elapsed);
    	String speed = ByteConversionUtil.byteToSize(speedBytesPerSec, 2);
    	
    	// The offload wording adds the SLA partner type; the snapshot wording leaves out size and
    	// speed; the default wording carries counts, transfer size, speed and duration.
    	if (isOffload) {
    		LogUtil.jobLog(logger,LogType.SUMMARY,null,LogMessages.PROTECTION_SUMMARY_OFFLOAD_VMS, slaPartnerType, protectedVmsCount,unProtectedVmsCount, duration);
    	} else if(isSnapshotJob) {
    		LogUtil.jobLog(logger,LogType.SUMMARY,null,LogMessages.PROTECTION_SUMMARY_SNAPSHOT_VMS, protectedVmsCount,unProtectedVmsCount, duration);
    	} else{
    		LogUtil.jobLog(logger,LogType.SUMMARY,null,LogMessages.PROTECTION_SUMMARY_VMS, protectedVmsCount,unProtectedVmsCount,transferSize,speed,duration);
    	}
    }

    /**
     * Logs one SUMMARY entry for a replication or offload copy, with replicated and failed VM
     * counts and the wall-clock duration since startTime.
     */
    public void printReplicationSummary(long startTime,
            Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup,
            String copyType, String partnerType) {
    	 
    	logger.info("printing replicaiton Summary ");
    	int totalReplicated = VmAndVolumeUtils.getReplicatedVmsCount(vmsToBackup);
    	int totalFailed = VmAndVolumeUtils.getFailedReplicatedVmsCount(vmsToBackup);
    	boolean isOffload = false;
    	if(!vmsToBackup.isEmpty() && !vmsToBackup.values().isEmpty() && !vmsToBackup.values().iterator().next().isEmpty()){
    		Iterator<Set<HypervisorVmInfo>> iterator = vmsToBackup.values().iterator();
    		Set<HypervisorVmInfo> vms = iterator.next();
    		while((vms == null || vms.size() == 0) && iterator.hasNext()){
    			vms = iterator.next();
    		}
    		if(vms!=null && vms.size() >0){
    			HypervisorVmInfo vm = vms.iterator().next();
    			if(vm.getSppoBackupId() != null){
    				isOffload = true;
    			}
    		}
    	}

    	long elapsed = System.currentTimeMillis() - startTime;
    	String duration = ByteConversionUtil.formatDuration(elapsed);
    	String message = null;
    	// The wording is chosen by copyType matching "OFFLOAD" exactly and with case respected; a
    	// null or any other value gets the replication wording.
    	if(copyType != null && copyType.equals("OFFLOAD")){
    		message = LogUtil.getMessage(null, LogMessages.PROTECTION_SUMMARY_OFFLOAD_VMS, totalReplicated, totalFailed, duration);
            LogUtil.jobLog(logger,LogType.SUMMARY,null,LogMessages.PROTECTION_SUMMARY_OFFLOAD_VMS,partnerType,totalReplicated, totalFailed, duration);
        }else {
            message = LogUtil.getMessage(null, LogMessages.REPLICATION_SUMMARY_VMS, totalReplicated, totalFailed, duration);
            LogUtil.jobLog(logger,LogType.SUMMARY,null,LogMessages.REPLICATION_SUMMARY_VMS,totalReplicated,totalFailed,duration);
        }
    	logger.info("printing replicaiton Summary done");
    }

    /**
     * Writes a warning only when at least one VM was skipped, naming the count and the policy.
     */
    public void printSkippedBackupVms(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, String policyName) {
        long skippedCount = VmAndVolumeUtils.getBackupSkippedVmsCount(vmsToBackup);
        if (skippedCount > 0) {
            LogUtil.jobLogWarn(logger, LogMessages.WARNING_SKIPPED_BACKUP_VMS, skippedCount, policyName);
        }
    }

    /**
     * The error header is written only when the count is above 0, but the status update is always
     * sent, so a clean run reports "0".
     */
    public void printUnprotectedVmsDetails(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, String policyName) {
        int unProtectedVmsCount = VmAndVolumeUtils.getUnprotectedAndNotSkippedVmsCount(vmsToBackup);
        String message = null;
        if (unProtectedVmsCount > 0) {
            message = LogUtil.getMessage(null, LogMessages.ERROR_UNPROTECTED_VMS, unProtectedVmsCount, policyName);
            LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.ERROR_UNPROTECTED_VMS, unProtectedVmsCount, policyName);
        }
        message = LogUtil.getMessage(null, LogMessages.TOTAL_UNPROTECTED_VMS);
        updateStatus(message, Integer.toString(unProtectedVmsCount));
        for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
            Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
            for (HypervisorVmInfo sourceVm : sourceVms) {
                // Excluded from the list are VMs marked not to be cataloged, VMs that were
                // protected, and skipped VMs, which printSkippedBackupVms reports instead.
                if (sourceVm.isDoNotCatalog() || sourceVm.isProtected() || sourceVm.isBackupSkipped()) {
                    continue;
                }
                String lastErrorMessage = sourceVm.getLastErrorMessage();
                StringBuilder vmMessage = new StringBuilder("");
                // VMs that cannot be protected by CBT get the full detail line with their
                // unresolved volumes; the others get " name. Last error: text", with a leading
                // space and the text as stored, which may be "null".
                if (!sourceVm.isProtectableByCBT()) {
                    vmMessage.append(sourceVm.getName());
                    if (sourceVm.getProxyName() != null) {
                        vmMessage.append(", proxy:");
                        vmMessage.append(sourceVm.getProxyName());
                    }
                    if (sourceVm.getHostName() != null) {
                        vmMessage.append(", host:");
                        vmMessage.append(sourceVm.getHostName());
                    }
                    if (!sourceVm.getTransportModes().isEmpty()){
                        String modes = sourceVm.getTransportModes().toString(); 
                        if(!modes.equalsIgnoreCase("[]")) {
                            vmMessage.append(", transport:");
                            vmMessage.append(sourceVm.getTransportModes().toString());
                        }
                    }
                    vmMessage.append(" [");
                    vmMessage.append(sourceVm.getUnResolvedVolumesInformation());
                    vmMessage.append("]");
                }else {
                    vmMessage.append(" ");
                    vmMessage.append(sourceVm.getName());
                    vmMessage.append(". Last error: ");
                    vmMessage.append(lastErrorMessage);
                }
                // Passed as a separate template argument; it stays an empty string when the VM has
                // no group volume.
                StringBuilder vsnapInfo = new StringBuilder();
                if(sourceVm.getVmGroupVolumeInfo() != null) {
                	vsnapInfo.append("vsnap:");
                	vsnapInfo.append(sourceVm.getVmGroupVolumeInfo().getStorageVolume().getStorageName());
                	vsnapInfo.append("/" + sourceVm.getVmGroupVolumeInfo().getStorageVolume().getName());
                }
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.ERROR_UNPROTECTED_VM, vmMessage.toString(), vsnapInfo.toString());
            }
        }
    }

    /**
     * For each hypervisor entry, logs the protected-datastore count over the whole map when it is
     * above 0, then one INFO line per protected datastore with its name and resolved volume
     * information.
     */
    public void printProtectedDatastoresDetails(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresToBackup) {
        for (Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
            Set<HypervisorVolumeInfo> sourceDatastores = datastoreInfoEntry.getValue();
            int protectedDatastoresCount = VmAndVolumeUtils.getProtectedDatastoresCount(datastoresToBackup);
            if (protectedDatastoresCount > 0)
            {
            	LogUtil.getMessage(null, LogMessages.INFO_PROTECTED_DATASTORES, protectedDatastoresCount);
                LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_PROTECTED_DATASTORES, protectedDatastoresCount);
            }
            String protectedDatastoreMessage = LogUtil.getMessage(null, LogMessages.INFO_PROTECTED_DATASTORE);

            for (HypervisorVolumeInfo datastore : sourceDatastores) {
                // Datastores marked not to be cataloged are never listed.
                if (datastore.isDoNotCatalog()) {
                    continue;
                }

                // A datastore is listed only when it has storage-map information and that
                // information is marked protected.
                if (datastore.getVolumeStorageMapInfo() != null && datastore.getVolumeStorageMapInfo().isProtected()) {
                    StringBuilder message = new StringBuilder(protectedDatastoreMessage);

                    message.append(datastore.getVolumeName());
                    message.append(" [");
                    message.append(datastore.getResolvedVolumesInformation());
                    message.append(" ]");
                    LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_PROTECTED_DATASTORE, datastore.getVolumeName(), datastore.getResolvedVolumesInformation());
                }

            }

        }

    }
    
    /**
     * For each hypervisor entry, logs the unprotected count over the whole map when it is above 0,
     * then one ERROR line per datastore in the form "name [unresolved info]".
     */
    public void printUnprotectedDatastoresDetails(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresToBackup) {
        for (Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
            Set<HypervisorVolumeInfo> datastores = datastoreInfoEntry.getValue();
            int unProtectedDatastoresCount = VmAndVolumeUtils.getUnProtectedDatastoresCount(datastoresToBackup);
            if(unProtectedDatastoresCount > 0) {
	            LogUtil.getMessage(null, LogMessages.ERROR_UNPROTECTED_DATASTORES, unProtectedDatastoresCount);
	            LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.ERROR_UNPROTECTED_DATASTORES, unProtectedDatastoresCount);
            }            
            LogUtil.getMessage(null, LogMessages.ERROR_UNPROTECTED_DATASTORE);

            for (HypervisorVolumeInfo datastore : datastores) {
                HypervisorStorageMapInfo dsStorageInfo = datastore.getVolumeStorageMapInfo();
                // && binds tighter than ||, so a datastore is skipped when its storage map says it
                // is protectable by CBT, or when the datastore itself is protected; one with null
                // storage-map information that is not protected is listed.
                if (dsStorageInfo != null && dsStorageInfo.isProtectableByCBT() || datastore.isProtected()) {
                    continue;
                }
                StringBuilder message = new StringBuilder("");
                message.append(datastore.getVolumeName());
                message.append(" [");
                message.append(datastore.getUnResolvedVolumeInformation());
                message.append("]");
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.ERROR_UNPROTECTED_DATASTORE, message.toString());
            }
        }
    }

	/**
	 * Opens the step for collecting objects outside the policy: INFO job-log entry plus
	 * in-progress status.
	 */
	public void collectResourcesNotSelectedBeginMessage() {
	    String catalogObjectsMessage = LogUtil.getMessage(null, LogMessages.INFO_COLLECTING_NONPOLICY_OBJECTS);
	    String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
	    LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_COLLECTING_NONPOLICY_OBJECTS);
	    updateStatus(catalogObjectsMessage, statusInProgress);   
	}

	/**
	 * Closes that collection step with plain done.
	 */
	public void collectResourcesNotSelectedEndMessage() {
	    String collectVmDetailsMessage = LogUtil.getMessage(null, LogMessages.INFO_COLLECTING_NONPOLICY_OBJECTS);
	    String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
	    updateStatus(collectVmDetailsMessage, statusDone);
	}

    /**
     * Job log only, at WARN level, naming the read-only datastore that is skipped.
     */
    public void skipReadOnlyDatastoreMessage(String dsName) {
        LogUtil.getMessage(null, LogMessages.SKIP_READONLY_DATASTORE, dsName);
        LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.SKIP_READONLY_DATASTORE, dsName);       
    }

    /**
     * Opens the catalog condensing step with an INFO job-log entry and the in-progress status.
     */
    public void condenseCatalogBeginMessage() {
        String condenseMessage = LogUtil.getMessage(null, LogMessages.INFO_CONDENSING_CATALOG);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CONDENSING_CATALOG);
        updateStatus(condenseMessage, statusInProgress);   
    }

    /**
     * Closes the catalog condensing step with plain done.
     */
    public void condenseCatalogEndMessage() {
        String condenseMessage = LogUtil.getMessage(null, LogMessages.INFO_CONDENSING_CATALOG);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        updateStatus(condenseMessage, statusDone);  
    }
    
	/**
	 * Opens the storage cost calculation step; same begin pattern as the other INFO steps.
	 */
	public void calulateStorageCostBeginMessage() {
		String condenseMessage = LogUtil.getMessage(null, LogMessages.INFO_CALCULATE_STORAGE_COST);
		String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CALCULATE_STORAGE_COST);
		updateStatus(condenseMessage, statusInProgress);
	}

	/**
	 * Closes the storage cost step with plain done.
	 */
	public void calulateStorageCostEndMessage() {
		String condenseMessage = LogUtil.getMessage(null, LogMessages.INFO_CALCULATE_STORAGE_COST);
		String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
		updateStatus(condenseMessage, statusDone);
	}

    /**
     * Writes a DETAIL job-log entry with the retention type's string form and count; a null
     * retention type throws a NullPointerException.
     */
    public void snapshotPolicyOptionsMessage(RetentionInfo retentionInfo) {
        LogUtil.getMessage(null, LogMessages.SNAPSHOT_POLICY_OPTIONS, retentionInfo.getRetentionType().toString(), retentionInfo.getRetentionCount());
        LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.SNAPSHOT_POLICY_OPTIONS.toString(), retentionInfo.getRetentionType().toString(), retentionInfo.getRetentionCount());

    }

    /**
     * Opens the step that finds VMs on datastores, with an INFO job-log entry and in-progress
     * status.
     */
    public void findVmsFromDatastoresBeginMessages() {
        String findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_VMS_FROM_DATASTORES);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_FINDING_VMS_FROM_DATASTORES);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        updateStatus(findingVmsMessage, statusInProgress);
    }

    /**
     * Closes that step with done and the number of VMs found.
     */
    public void findVmsFromDatastoresEndMessages(int total) {
        String findingVmsMessage = LogUtil.getMessage(null, LogMessages.INFO_FINDING_VMS_FROM_DATASTORES);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE_WITH_TOTAL_COUNT, total);
        updateStatus(findingVmsMessage, statusDone);
    }

    /**
     * A non-null message is appended in parentheses with no separating space, giving "<in-progress
     * text>(3 of 8)" for the message "3 of 8"; a null message leaves the plain in-progress text.
     */
    public void cbtInProgressMessage(String message) {
        String cbtInProgress = LogUtil.getMessage(null, LogMessages.INFO_PERFORM_CBT_BACKUP);
        String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
        if(message != null){
        	statusInProgress = statusInProgress + "(" + message + ")";
        }
        updateStatus(cbtInProgress, statusInProgress);        
    }

    /**
     * Same appending rule as cbtInProgressMessage, applied to the done text, under the same CBT
     * label.
     */
    public void performCbtEndMessage(String message) {
        String cbtInProgress = LogUtil.getMessage(null, LogMessages.INFO_PERFORM_CBT_BACKUP);
        String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
        if(message != null){
        	statusDone = statusDone + "(" + message + ")";
        }
        updateStatus(cbtInProgress, statusDone);     
    }

    /**
     * Job log only: an INFO entry naming the VM whose CBT backup is being run.
     */
    public void performCbtForVmMessage(String vmName) {
        LogUtil.getMessage(null, LogMessages.INFO_PERFORM_CBT_BACKUP_VM, vmName);
        LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_PERFORM_CBT_BACKUP_VM,vmName);    
    }

  /**
   * Opens the datastore unmount step; status only, with no job-log entry.
   */
  public void unmountDatastoresBeginMessage() {
      String cbtInProgress = LogUtil.getMessage(null, LogMessages.INFO_PERFORM_UNMOUNT_DATASTORE);
      String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
      updateStatus(cbtInProgress, statusInProgress);
  }

  /**
   * Closes the unmount step with plain done.
   */
  public void unmountDatastoresEndMessage() {
      String cbtInProgress = LogUtil.getMessage(null, LogMessages.INFO_PERFORM_UNMOUNT_DATASTORE);
      String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
      updateStatus(cbtInProgress, statusDone);
  }

  /**
   * Opens the application log truncation step with an INFO job-log entry and in-progress status.
   */
  public void truncateLogsBeginMessage() {
      String catalogObjectsMessage = LogUtil.getMessage(null, LogMessages.INFO_TRUNCATING_APPLICATION_LOGS);
      String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
      LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_TRUNCATING_APPLICATION_LOGS);
      updateStatus(catalogObjectsMessage, statusInProgress);   
  }

  /**
   * Closes the truncation step with plain done.
   */
  public void truncateLogsEndMessage() {
      String collectVmDetailsMessage = LogUtil.getMessage(null, LogMessages.INFO_TRUNCATING_APPLICATION_LOGS);
      String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
      updateStatus(collectVmDetailsMessage, statusDone);
  }
    
    /**
     * INFO job-log entry with the incremental FlashCopy volume's name followed by the storage
     * name.
     */
    public void createIncFlashcopyMessage(StorageVolume incFcVol, String storageName) {
    	LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CREATE_INC_FC, incFcVol.getName(), storageName);	
    	
    }
    /**
     * Template arguments go in the order source volume, then incremental snapshot name.
     */
    public void createAndUpdateIncFCMappingMessage(String incSnapshotName, String sourceVolName) {
    	LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_CREATE_AND_UPDATE_INC_FC_MAPPING, sourceVolName, incSnapshotName);
    }
    
    /**
     * Template arguments go in the order source volume, then the volume that already had the
     * mapping.
     */
    public void UpdatedExistingIncFCMappingMessage(String alreadyExistingVol, String sourceVolName) {
    	LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_UPDATE_EXISTING_INC_FC_MAPPING, sourceVolName, alreadyExistingVol);
    }
    
	/**
	 * Dots in the server name are replaced with underscores (the pattern is an escaped regex dot),
	 * so "host.domain" becomes "host_domain" in both the status label and the job log; a null name
	 * throws a NullPointerException.
	 */
	public void getSpServerConfigInfoBeginMessages(String spServer) {
		String spServerConfigMessage = LogUtil.getMessage(null, LogMessages.INFO_READ_SP_SERVER_CONFIG,
				spServer.replaceAll("\\.", "_"));
		String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.INFO_READ_SP_SERVER_CONFIG,
				spServer.replaceAll("\\.", "_"));
		updateStatus(spServerConfigMessage, statusInProgress);
	}

	/**
	 * Must receive the same server name as the begin call so that the re-rendered label matches.
	 */
	public void getSpServerConfigInfoEndMessages(String spServer) {
		String spServerConfigMessage = LogUtil.getMessage(null, LogMessages.INFO_READ_SP_SERVER_CONFIG,
				spServer.replaceAll("\\.", "_"));
		String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
		updateStatus(spServerConfigMessage, statusDone);
	}

	/**
	 * Both names have dots replaced with underscores before rendering. The status is sent first,
	 * and the job-log entry then pairs the same rendered label with the list of VM names from
	 * getVmNames.
	 */
	public void performSpOffLoadBeginMessages(String dataCenter, String dataMover, Set<HypervisorVmInfo> vms) {
		String spOffLoadMessage = LogUtil.getMessage(null, LogMessages.INFO_SP_OFFLOAD,
				dataCenter.replaceAll("\\.", "_"), dataMover.replaceAll("\\.", "_"));
		String statusInProgress = LogUtil.getMessage(null, LogMessages.INFO_IN_PROGRESS);
		updateStatus(spOffLoadMessage, statusInProgress);
		String vmsStr = getVmNames(vms);
		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.DISPLAY_VOLUME_AND_VMS.toString(), spOffLoadMessage,
				vmsStr);
	}

	/**
	 * Rebuilds the offload label from the same two names and marks it done.
	 */
	public void performSpOffLoadEndMessages(String dataCenter, String dataMover) {
		String spOffLoadMessage = LogUtil.getMessage(null, LogMessages.INFO_SP_OFFLOAD,
				dataCenter.replaceAll("\\.", "_"), dataMover.replaceAll("\\.", "_"));
		String statusDone = LogUtil.getMessage(null, LogMessages.INFO_DONE);
		updateStatus(spOffLoadMessage, statusDone);
	}
	
	/**
	 * Collects the names in set iteration order into a list, keeping duplicate names, and returns
	 * its toString, for example "[vm1, vm2]"; an empty set gives "[]".
	 */
	public static String getVmNames(Set<HypervisorVmInfo> vms) {
	    List <String> vmNames = new ArrayList <String> ();
	    for (HypervisorVmInfo vmInfo : vms) {
	        vmNames.add(vmInfo.getName());
	    }
	    return vmNames.toString(); 
	}
}
