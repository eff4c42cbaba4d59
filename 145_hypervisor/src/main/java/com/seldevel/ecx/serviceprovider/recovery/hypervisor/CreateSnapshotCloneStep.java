/*
 * Clones storage snapshots so that the job's volumes have a mounted copy, then optionally records
 * the clones in the catalog. run() first stores the job, storage and hypervisor contexts in fields
 * that every other method reads. It then collects snapshots that are not yet mounted, starts one
 * asynchronous clone per snapshot through createClone, and polls those tasks in waitForClones
 * until none is running or the job is cancelling. Each finished clone is added to the storage
 * context, marked as the snapshot's mounted volume and queued in catalogVolumes. Failures travel
 * inside VolumeCloneAsyncInfo and are reported per snapshot through hjc.setDependencyFailed, and
 * catalog() runs in a finally block.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import static com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.*;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Timer;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.VolumeBacked;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot.Target;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.RecoveryInfo;

import java.util.ArrayList;
import java.util.Collection;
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
 * Prototype scope makes the container hand out a new instance on each lookup, so the name set and
 * catalogVolumes gathered in fields start empty for each step instance.
 */
@Component("RECOVERY_HYPERVISOR_createSnapshotCloneStep")
@Scope("prototype")
public class CreateSnapshotCloneStep extends HypervisorJobStep {
	
	private static final Logger logger = LoggerFactory.getLogger(CreateSnapshotCloneStep.class);
	/**
	 * Pause passed to Util.sleep between polling rounds, used only while at least one clone is
	 * still running.
	 */
	private static final int WAIT_FOR_CLONES_SLEEP = 5000;
	/**
	 * Sets both the archive update interval and the progress message interval; the progress
	 * interval is doubled when every polled clone targets archive.
	 */
	private static final int WAIT_FOR_CLONES_SLEEP_ARCHIVE = 300000;

    /**
     * Set at the start of run(); the private methods assume run() has already assigned this and
     * the other context fields.
     */
    private HypervisorJobContext hjc;
	private StorageContext sc;
	private HypervisorContext hc;
	private JobsessionContext jc;
	private StepLogger stepLogger;
	/**
	 * Remembers every per-volume name handed out by this instance, so two clones in one run never
	 * get the same name.
	 */
	private CloneName cloneName = new CloneName();
	private CloneGroupName cloneGroupName = new CloneGroupName();
	@Autowired private CatalogFactory catalogFactory;
	/**
	 * Filled by waitForClones with one entry per completed clone and consumed by catalog() from
	 * run's finally block.
	 */
	private List<StorageCatalogVolume> catalogVolumes = new ArrayList<>();
	
	@Override
	public LogMessages getStepID() {
		return INFO_STEP_CREATESNAPSHOTCLONE;
	}

	/**
	 * Returns null when the snapshot already has a mounted clone, an info holding the started task
	 * otherwise, or an info holding only the exception when the storage call fails; run() skips
	 * nulls and waitForClones skips infos without a task.
	 */
	private VolumeCloneAsyncInfo createClone(Snapshot snapshot) {
        Target target = snapshot.getTarget();
		StorageVolume volume = target.getStorageVolume(sc);
		StorageSnapshot storageSnapshot = target.getStorageSnapshot(sc);
		StorageServer server = target.getStorageServer(sc);
        StorageServer targetServer = target.getTargetStorageServer(sc);
		// Prefers the live volume's name and type, and falls back to the values recorded on the
		// target when the volume cannot be resolved in the storage context.
		String volumeName = volume != null ? volume.getName() : target.getVolumeName();
		String volumeType = volume != null ? volume.getStorageVolumeType() : target.getStorageVolumeType();
		boolean isInstantSplit = false;
		try {
			StorageVolume.SplitSupport splitSupport = volume != null ? volume.getSplitSupported() : storageSnapshot.getSplitSupported();
			// Instant split needs both the job's make-permanent option and a volume or snapshot
			// that reports split support FROM_SNAPSHOT.
			isInstantSplit = hjc.isMakePermanentEnabled() && (splitSupport == StorageVolume.SplitSupport.FROM_SNAPSHOT);
            // The name limit comes from the server that will hold the clone: the target server
            // when there is one, else the source server.
            int maxVolumeNameLength = targetServer != null ? targetServer.getMaxVolumeNameLength() : server.getMaxVolumeNameLength();
			String newName;
            // Group clones share one name per consistency group snapshot id; instant split always
            // uses a per-volume name.
            if (isInstantSplit || !storageSnapshot.isGroupCloneRequired())
			    newName = this.cloneName.getName(maxVolumeNameLength, target);
            else
                newName = this.cloneGroupName.getName(maxVolumeNameLength, storageSnapshot.getConsistencyGroupSnapshotId());
			// The name was already generated and reserved in the CloneName set before this check,
			// so an already mounted snapshot still uses up one index.
			if (snapshot.getMounted() != null) {
				stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(INFO_STORAGE_CLONE_ALREADY_EXISTS, storageSnapshot, isInstantSplit),
						snapshot.getMounted().getVolumeClone(),
						target.getName())
				.toLog();
				return null;
			}

			StepMessage message;
			// The first matching copy type picks the message key, in the order mirror, vault,
			// cloud, archive, and primary otherwise.
			if (target.isMirror()) {
				message = stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(INFO_STORAGE_CREATING_CLONE_MIRROR, storageSnapshot, isInstantSplit), newName, volumeName, storageSnapshot.getName());
			} else if (target.isVault()) {
				message = stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(INFO_STORAGE_CREATING_CLONE_VAULT, storageSnapshot, isInstantSplit), newName, volumeName, storageSnapshot.getName());
			} else if (target.isCloud()) {
				message = stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(INFO_STORAGE_CREATING_CLONE_CLOUD, storageSnapshot, isInstantSplit), newName, volumeName, storageSnapshot.getName());
			} else if (target.isArchive()) {
				message = stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(INFO_STORAGE_CREATING_CLONE_ARCHIVE, storageSnapshot, isInstantSplit), newName, volumeName, storageSnapshot.getName());
			} else {
				message = stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(INFO_STORAGE_CREATING_CLONE_PRIMARY, storageSnapshot, isInstantSplit), newName, volumeName, storageSnapshot.getName());
			}
			message.toLog().toStatus();
			String[] serverGroupKeys = getServerGroupKeys(snapshot);
			String[] paths = getPaths(snapshot);
			// Every clone started here requests the STANDARD retrieval tier.
			StorageVolume.RetrievalTier retrievalTier = StorageVolume.RetrievalTier.STANDARD;

            StorageVolumeCloneTask task;

            // Without a target storage server, clone through the source volume.
            if (targetServer == null)
                task = volume.cloneAsync(storageSnapshot, newName, serverGroupKeys, isInstantSplit, paths, retrievalTier);
            else
                task = targetServer.createVolumeFromSnapshot(storageSnapshot, volumeName, volumeType, newName, serverGroupKeys, isInstantSplit, paths, retrievalTier);

			// The storage may return no session id; the session message is logged only when one
			// exists.
			String sessionId = task.getSessionId();
			if (sessionId != null)
				stepLogger.getMessage(StorageMessage.get(INFO_STORAGE_CREATING_CLONE_SESSION, storageSnapshot), newName, storageSnapshot.getId(), sessionId).toLog().toStatus();
			
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, task, newName);
		} catch (StorageConnectionException e) {
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CREATESNAPSHOTCLONE, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_CREATESESSSION, e.getStorageName()).error().exception(e).toLog();
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
		} catch (StorageVolumeCloneException e) {
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CREATESNAPSHOTCLONE, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_CLONEVOLUME, volumeName).error().exception(e).toLog();
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
		} catch (StorageVolumeExistsException e) {
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CREATESNAPSHOTCLONE, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_CLONEVOLUME_ALREADYEXISTS, volumeName).error().exception(e).toLog();
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
		} catch (StorageVolumeGetException e) {
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CREATESNAPSHOTCLONE, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_GETVOLUME, volumeName).error().exception(e).toLog();
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
		} catch (StorageVolumeNotFoundException e) {
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CREATESNAPSHOTCLONE, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(ERROR_NETAPP_GETVOLUME, volumeName).error().exception(e).toLog();
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
		} catch (StorageSnapshotGetException e) {
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CREATESNAPSHOTCLONE, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(StorageMessage.getWithIsInstantSplit(ERROR_STORAGE_CLONEVOLUME_GETSNAPSHOT, storageSnapshot, isInstantSplit), volumeName, storageSnapshot.getName(), target.getCopyTypeStr()).error().exception(e).toLog();
			return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
        } catch (StorageSnapshotNotFoundException e) {
            return new VolumeCloneAsyncInfo(snapshot, isInstantSplit, e);
        }
	}

	/**
	 * Returns null when no host is found for the snapshot, and an empty array when the host uses
	 * neither FC nor iSCSI for this storage server or no interfaces are returned; FC is checked
	 * first and the set drops duplicate keys.
	 */
	private String[] getServerGroupKeys(Snapshot snapshot) {
		Host host = hjc.getHostForSnapshot(snapshot, false);
		if (host == null)
			return null;
		Target target = snapshot.getTarget();
		Collection<StorageNetInterface> nifs = null;
		if (host.isFc(target.getStorageServerKey())) {
			nifs = target.getStorageFcNetInterface(sc);
		} else if (host.isIscsi(target.getStorageServerKey())) {
			nifs = target.getStorageIscsiNetInterface(sc);
		}
		Set<String> set = new HashSet<>();
		if (nifs != null) {
			for (StorageNetInterface nif : nifs) {
				set.add(nif.getServerGroupKey());
			}
		}
		return set.toArray(new String[set.size()]);
	}

	/**
	 * Returns null rather than an empty array when the snapshot has no file paths in the
	 * dependency graph.
	 */
	private String[] getPaths(Snapshot snapshot) {
		Collection<String> filePaths = snapshot.getFilePaths(hjc.getDependencyGraph());
		if (filePaths == null || filePaths.isEmpty())
			return null;
		return filePaths.toArray(new String[filePaths.size()]);
	}

	/**
	 * Polls in rounds: each round updates the tasks that are due, keeps the still-running ones for
	 * the next round and returns how many clones completed without error. Entries without a task,
	 * failed updates and task errors drop out of the list with their exception recorded.
	 */
	private int waitForClones(List<VolumeCloneAsyncInfo> clones) {
		int cloneCount = 0;
		boolean isAllArchive = isAllArchive(clones);
		// The progress timer gets 600000 when every task targets archive and 300000 otherwise.
		Timer timer = new Timer(isAllArchive ? WAIT_FOR_CLONES_SLEEP_ARCHIVE * 2 : WAIT_FOR_CLONES_SLEEP_ARCHIVE);
		// Archive tasks are updated only when this timer expires; reset() returns the timer that
		// replaces it.
		Timer updateArchiveTimer = new Timer(WAIT_FOR_CLONES_SLEEP_ARCHIVE);
		while (!clones.isEmpty() && !hjc.isCancelling()) {
			Integer progress = null;
			List<VolumeCloneAsyncInfo> stillRunning = new ArrayList<>();
			boolean isUpdateArchive = false;
			// Decided once per round, so all archive tasks are updated together in the same round.
			if (updateArchiveTimer.isExpired()) {
				isUpdateArchive = true;
				updateArchiveTimer = updateArchiveTimer.reset();
			}
			for (VolumeCloneAsyncInfo clone : clones) {
				StorageVolumeCloneTask task = clone.getTask();
				// Infos that failed at creation have no task; skipping them without adding them to
				// stillRunning removes them after the first round.
				if (task == null)
					continue;
				// Between archive update windows an archive task is carried forward unchanged,
				// without calling update.
				if (clone.getSnapshot().getTarget().isArchive() && !isUpdateArchive) {
					stillRunning.add(clone);
					continue;
				}
				// An update failure records the exception and drops the clone from later rounds
				// without cancelling its task.
				try {
					task.update();
				} catch (StorageConnectionException | StorageTaskUpdateException e) {
					clone.setException(e);
					stepLogger.getMessage(StorageMessage.get(ERROR_STORAGE_CLONEVOLUME_UPDATE, task.getSnapshot()), task.getSourceVolumeName(), task.getSnapshot().getName()).error().exception(e).toLog();
					continue;
				}
				if (task.isRunning()) {
					Integer taskProgress = task.getPercentageComplete();
					if (taskProgress != null) {
						// The reported progress is the smallest percentage among running tasks;
						// tasks at 40 and 75 report 40.
						if (progress == null || taskProgress < progress) {
							progress = taskProgress;
						}
					}
					stillRunning.add(clone);
				} else if (task.isError()) {
					String errorMessage = task.getErrorMessage();
					// Fallback text for when the storage gives no error message.
					Exception e = new Exception(errorMessage != null ? errorMessage : "Failed to create async clone");
					clone.setException(e);
					stepLogger.getMessage(StorageMessage.get(ERROR_STORAGE_CLONEVOLUME_ASYNC, task.getSourceVolume()), task.getSourceVolume().getName(), task.getSnapshot().getName(), e.getMessage()).error().toLog();
				} else {
                    // Completed: the clone volume is registered in the storage context, its
                    // catalog object is converted, it is marked permanent for an instant split,
                    // and it is marked instant-access in test or IA mode.
                    cloneCount++;
					StorageVolume cloneVolume = task.getCloneVolume();
					sc.addStorageVolume(cloneVolume);
                    StorageCatalogVolume catalogClone = ObjectMappingUtil.convert(cloneVolume.getCatalogObject(), StorageCatalogVolume.class);
                    if ( clone.isInstantSplit() ) {
                        RecoveryInfo recoveryInfo = new RecoveryInfo();
                        recoveryInfo.setPermanent(true);
                        catalogClone.setRecoveryInfo(recoveryInfo);
                    }
                    if ( hjc.isTestMode() || hjc.isIA() )
                        catalogClone.setInstantAccessVol(true);
                    catalogVolumes.add(catalogClone);

					// Setting the mounted volume makes getSnapshotsToMountForVolumes and
					// createClone treat this snapshot as already cloned.
					clone.getSnapshot().setMounted(new Snapshot.Mounted(cloneVolume));
				}
			}
			// Sleeping only while something is still running lets the loop end right after the
			// last task finishes.
			if (!stillRunning.isEmpty()) {
				if (timer.isExpired()) {
					timer = timer.reset();
					if (isAllArchive) {
						for (VolumeCloneAsyncInfo clone : stillRunning) {
							// When every task is archive, each clone gets its own line with the
							// amount transferred and its status; otherwise one message carries the
							// lowest percentage or a plain in-progress note.
							stepLogger.getMessage(INFO_STORAGE_CLONEVOLUME_ARCHIVE_PROGRESS, clone.getCloneName(), clone.getTask().getTransferred(), clone.getTask().getStatusMessage()).info().toLog().toStatus();
						}
					} else {
						StepMessage progressMessage;
						if (progress != null) {
							progressMessage = stepLogger.getMessage(INFO_STORAGE_CLONEVOLUME_PROGRESS, progress);
						} else {
							progressMessage = stepLogger.getMessage(INFO_STORAGE_CLONEVOLUME_IN_PROGRESS);
						}
						progressMessage.info().toLog().toStatus();
					}
				}
				Util.sleep(WAIT_FOR_CLONES_SLEEP);
			}
			// The next round sees only the clones that were still running.
			clones = stillRunning;
		}
		// After a cancel, clones holds the entries still running in the last round; each running
		// task is asked to cancel, and cancel errors are only logged.
		if (hjc.isCancelling()) {
			// Try to cancel any async clones in progress:
			for (VolumeCloneAsyncInfo clone : clones) {
				StorageVolumeCloneTask task = clone.getTask();
				if (task == null || !task.isRunning())
					continue;
				try {
					task.cancel();
				} catch (Exception e) {
					logger.info("Failed to cancel async clone for volume: " + task.getSourceVolume().getName(), e);
				}
			}
		}
		return cloneCount;
	}

	/**
	 * Entries without a task are ignored, so an empty list or a list of failed entries counts as
	 * all archive.
	 */
	public static boolean isAllArchive(List<VolumeCloneAsyncInfo> clones) {
		for (VolumeCloneAsyncInfo clone : clones) {
			if (clone.getTask() != null && !clone.getSnapshot().getTarget().isArchive())
				return false;
		}
		return true;
	}

	/**
	 * Runs from run's finally block, so clones that completed before an exception are still
	 * cataloged; it does nothing when cataloging is off or no clone completed.
	 */
	private void catalog() {
		if (!hjc.isCatalog())
			return;
		if (catalogVolumes.isEmpty())
			return;
		try {
			RecoveryCatalog rc = new RecoveryCatalog(this.catalogFactory, jc);
			rc.catalog(catalogVolumes);
		} catch (Exception e) {
			// cataloging failures are logged and do not fail the step
			logger.error("Failed to catalog clone volumes", e);
		}
	}

	/**
	 * Tries indexes 0, 1, 2 and so on until the generated name has not yet been handed out by this
	 * instance.
	 */
	private class CloneName {

		Set<String> names = new HashSet<>();

		public String getName(int maxNameLength, Target target) {
			return getName(maxNameLength, target, 0);
		}

		/**
		 * Recursion depth equals the number of collisions for this target.
		 */
		private String getName(int maxNameLength, Target target, int i) {
			String name = generateName(maxNameLength, target, i);
			if (!names.contains(name)) {
				names.add(name);
				return name;
			}
			return getName(maxNameLength, target, i + 1);
			
		}

		// clone name is: <prefix><policyId>_<sessionId>_<two-digit index>_<volume name>,
		// truncated to the storage server's maximum volume name length
		private String generateName(int maxNameLength, Target target, int i) {
			// Example: head "P12_345" (7 characters), index "_00_" (4) and a limit of 10 give 11 >
			// 10, so the head becomes "P12_34"; "P12_34_00_vol" is then cut to "P12_34_00_".
			String head = hjc.getClonePrefix() + hjc.getPolicyId() + "_" + hjc.getSessionId();
			// Indexes from 100 up format with three digits, which lengthens the index part.
			String index = "_" + String.format("%02d", i) + "_";
			// The policy and session part is shortened when the limit would cut the index, so
			// the names stay distinct.
			if (head.length() + index.length() > maxNameLength) {
				head = head.substring(0, Math.max(0, maxNameLength - index.length()));
			}
			String name = head + index + target.getVolumeName();
			if (name.length() > maxNameLength) {
				name = name.substring(0, maxNameLength);
			}
			// Trimming removes spaces left at either end, for instance when the cut falls inside a
			// volume name that contains a space; the trimmed form is what the name set stores.
			name = name.trim();					
			return name;
		}
	}
	
	private class CloneGroupName {

		Map<String, String> names = new HashMap<>();

		/**
		 * The name depends only on the job context and the group id, so every snapshot in the same
		 * consistency group gets the same clone name.
		 */
		public String getName(int maxNameLength, String group) {
			String name = names.get(group);
			if (name == null) {
				name = generateName(maxNameLength, group);
			}
			return name;
		}

		// group clone name is: <prefix><policyId>_<sessionId>_<consistency group snapshot id>,
		// truncated to the storage server's maximum volume name length
		private String generateName(int maxNameLength, String group) {
			String name = hjc.getClonePrefix() + hjc.getPolicyId() + "_" +  hjc.getSessionId() + "_" + group;
			if (name.length() > maxNameLength) {
				name = name.substring(0, maxNameLength);
			}
			return name;
		}
	}

	/**
	 * Snapshots are keyed by their map key, so a snapshot reached through several hosts is cloned
	 * once. In IV jobs, hypervisors whose management server can create VMs without existing
	 * storage are skipped.
	 */
	private Collection<Snapshot> getSnapshotsToMount() {
		Map<String, Snapshot> toMount = new HashMap<>();
		Map<String, List<VolumeBacked>> hostVolumeMap = hjc.getVolumeListsByHost(null, null, VolumeBacked.class, null, true);
		for (Map.Entry<String, List<VolumeBacked>> hostVolumeEntry : hostVolumeMap.entrySet()) {
			Host host = hjc.getHost(hostVolumeEntry.getKey());
	        if (hjc.isIV() && host instanceof Hypervisor) {
	        	Hypervisor hypervisor = (Hypervisor)host;
	        	ManagementServer managementServer = hjc.getManagementServer(hypervisor.getManagementServerUri());
	        	HypervisorManagementServer hypervisorManagementServer = managementServer.getHypervisorManagementServer(hc);
	        	if (!hypervisorManagementServer.vmCreateRequiresExistingStorage()) {
		            continue;
	        	}
	        }
	        toMount.putAll(getSnapshotsToMountForVolumes(hostVolumeEntry.getValue()));
		}
		return toMount.values();
	}
	
	/**
	 * Already mounted snapshots are skipped; a later entry with the same key replaces an earlier
	 * one.
	 */
	private Map<String, Snapshot> getSnapshotsToMountForVolumes(List<VolumeBacked> volumeBackedList) {
		Map<String, Snapshot> snapshots = new HashMap<>();
		for (VolumeBacked volumeBacked : volumeBackedList) {
			for (Map.Entry<String, Snapshot> snapshotEntry : volumeBacked.getSnapshots(hjc).entrySet()) {
				if (snapshotEntry.getValue().getMounted() != null)
					continue;
				snapshots.put(snapshotEntry.getKey(), snapshotEntry.getValue());
			}
		}
		return snapshots;
	}

	/**
	 * Uses only the first snapshot's storage snapshot to pick the message variant; run() calls
	 * this only when the collection is not empty.
	 */
	private void startMessage(Collection<Snapshot> snapshots) {
		StorageSnapshot snapshot = snapshots.iterator().next().getTarget().getStorageSnapshot(sc);
		stepLogger.getMessage(StorageMessage.get(INFO_STORAGE_CLONEVOLUME_START, snapshot)).info().toLog();
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		sc = StorageContext.get(jc);
		hc = HypervisorContext.get(jc);
		this.jc = jc;
		stepLogger = slf.createStepLogger(logger, getStepID());
		int count = 0;
		try {
			Collection<Snapshot> snapshots = getSnapshotsToMount();
			if (!snapshots.isEmpty()) {
				stepLogger.begin();
				startMessage(snapshots);
				List<VolumeCloneAsyncInfo> clones = new ArrayList<>();
				for (Snapshot snapshot : snapshots) {
					VolumeCloneAsyncInfo clone = createClone(snapshot);
					if (clone == null)
						continue;
					// A failure before any clone is queued is reported right away; a later failure
					// is queued and reported after waiting, together with update and task errors
					// found by waitForClones.
					if (clone.isFailed() && clones.isEmpty()) {
						hjc.setDependencyFailed(stepLogger, clone.getSnapshot(), new HypervisorJobException(clone.getException()));
						continue;
					}
					clones.add(clone);
				}
				if (!clones.isEmpty()) {
					count = waitForClones(clones);
					for (VolumeCloneAsyncInfo clone : clones) {
                        if (clone.isFailed()) {
                            hjc.setDependencyFailed(stepLogger, clone.getSnapshot(), new HypervisorJobException(clone.getException()));
                        }
                    }
				}
                // begin and end are logged only when there was something to clone, while exit is
                // always logged with the count of completed clones.
                stepLogger.end(count);
			}
		} finally {
			catalog();
            stepLogger.exit(count);
		}
	}

	/**
	 * Holds either a started task with its clone name, or only the exception from a failed start;
	 * waitForClones may attach an exception later to an entry that has a task.
	 */
	public static class VolumeCloneAsyncInfo {
		
		private final Snapshot snapshot;
		private final boolean isInstantSplit;
		private final StorageVolumeCloneTask task;
		private final String cloneName;
		private Exception e;
		
		public VolumeCloneAsyncInfo(Snapshot snapshot, boolean isInstantSplit, StorageVolumeCloneTask task, String cloneName) {
			this.snapshot = snapshot;
			this.isInstantSplit = isInstantSplit;
			this.task = task;
			this.cloneName = cloneName;
		}
		
		public VolumeCloneAsyncInfo(Snapshot snapshot, boolean isInstantSplit, Exception e) {
			this.snapshot = snapshot;
			this.isInstantSplit = isInstantSplit;
			this.task = null;
			this.cloneName = null;
			this.e = e;
		}
		
		public Snapshot getSnapshot() {
			return snapshot;
		}
		
		public boolean isInstantSplit() {
			return isInstantSplit;
		}
		
		public StorageVolumeCloneTask getTask() {
			return task;
		}

		public String getCloneName() {
			return cloneName;
		}

		/**
		 * True when an exception was recorded, either when the clone was started or while its task
		 * was polled.
		 */
		public boolean isFailed() {
			return e != null;
		}
		
		public Exception getException() {
			return e;
		}
		
		public void setException(Exception e) {
			this.e = e;
		}
	}
}
