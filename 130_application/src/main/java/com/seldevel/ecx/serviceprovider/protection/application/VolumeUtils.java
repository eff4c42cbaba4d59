/*
 * Works out which database volumes an application protection task actually protected and turns
 * that into a task status. Every method takes a map from string keys to sets of Volumes.Volume,
 * and each volume holds its DBDiskInfo disks. findProtectedVolumes marks disks covered by storage
 * snapshots, then disks covered by VMware VM backups listed in the job session, then rolls the
 * disk flags up to their volumes. populateErrorMessages appends a reason to each failing volume.
 * setTaskStatus counts protected volumes and stores TASK_COMPLETION_STATUS on the task context, so
 * the protected flags must be set first.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VolumeUtils {
	private static final Logger logger = LoggerFactory.getLogger(VolumeUtils.class);

	/**
	 * Every map value must be a non-null set, or this throws. For example, sets of sizes 2 and 3
	 * give 5.
	 */
	public static int getTotalVolumesCount(Map<String, Set<Volumes.Volume>> volumeToBackup) {
		int total = 0;
		for (Map.Entry<String, Set<Volumes.Volume>> sourceInfoEntry : volumeToBackup.entrySet()) {
			Set<Volumes.Volume> sourceVols = sourceInfoEntry.getValue();
			total += sourceVols.size();
		}
		return total;
	}

	/**
	 * This count plus getTotalUnProtectedVolumesCount always equals getTotalVolumesCount for the
	 * same map.
	 */
	public static int getTotalProtectedVolumesCount(Map<String, Set<Volumes.Volume>> volumeToBackup) {
		int total = 0;
		for (Map.Entry<String, Set<Volumes.Volume>> sourceInfoEntry : volumeToBackup.entrySet()) {
			Set<Volumes.Volume> sourceVols = sourceInfoEntry.getValue();
			for (Volumes.Volume sourceVol : sourceVols) {
				if (sourceVol.isProtected()) {
					total += 1;
				}
			}
		}
		return total;
	}

	public static int getTotalUnProtectedVolumesCount(Map<String, Set<Volumes.Volume>> volumeToBackup) {
		int total = 0;
		for (Map.Entry<String, Set<Volumes.Volume>> sourceInfoEntry : volumeToBackup.entrySet()) {
			Set<Volumes.Volume> sourceVols = sourceInfoEntry.getValue();
			for (Volumes.Volume sourceVol : sourceVols) {
				if (!sourceVol.isProtected()) {
					total += 1;
				}
			}
		}
		return total;
	}

	/**
	 * Step order matters. Both disk-marking passes must finish before volumes are rolled up,
	 * because the roll-up only reads the disk flags.
	 */
	public static void findProtectedVolumes(Map<String, Set<Volumes.Volume>> volumesToProtect, 
			TaskContext taskContext) {
		Set<DatabaseInfo.DBDiskInfo> disksToProtect = findDisksToProtect(volumesToProtect);

		//Mark databaseDisks that can be snapshotted
		findDisksProtectedByStorageSnapshots(disksToProtect);

		//Mark databaseDisks that are protected by VMWare protection
		findDisksProtectedByVMwareProtection(volumesToProtect, taskContext);

		//Mark the volumes that are protected and not
		for (Map.Entry<String, Set<Volumes.Volume>> serverAndVols : volumesToProtect.entrySet()) {
			Set<Volumes.Volume> vols = serverAndVols.getValue();
			for (Volumes.Volume vol : vols) {
				Set<DatabaseInfo.DBDiskInfo> dbDisks = vol.getDbDisks();
				// Volumes with no disks are skipped, so their protected flag keeps whatever value
				// it already had.
				if (dbDisks == null || dbDisks.size() == 0) {
					continue;
				}
				// A volume counts as protected only if every one of its disks is. Only the first
				// unprotected disk's error is appended before the loop stops.
				vol.setProtected(true);
				for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
					if (!dbDisk.isProtected()) {
						vol.setProtected(false);
						String message = dbDisk.getLastErrorMessage();
						if (message != null){
							vol.appendToLastErrorMessage(message);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Disks that VMware can protect are left to the VMware pass. This method only sets the flag to
	 * true and never clears it.
	 */
	private static void findDisksProtectedByStorageSnapshots(Set<DatabaseInfo.DBDiskInfo> databaseDisksToProtect) {
		for (DatabaseInfo.DBDiskInfo disk : databaseDisksToProtect) {
			if (disk.isProtectableByVMware()) {
				continue;
			}

			DatabaseInfo.StorageControllerAndVolume controllerAndVolume = disk.getStorageControllerAndVolume();
			if (controllerAndVolume == null) {
				continue;
			}

			DatabaseInfo.VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
			if ((volumeInfo != null) && volumeInfo.isSnapshotted()) {
				disk.setProtected(true);
			}
		}
	}

	/**
	 * The job session property is expected to map keys to sets of SourceVmInfo. All VMs are
	 * flattened into one map by UUID, and if a UUID repeats, the last one seen wins.
	 */
	private static void findDisksProtectedByVMwareProtection(Map<String, Set<Volumes.Volume>> volumesToProtect, TaskContext taskContext) {
		Object objSourceVms = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
		if (objSourceVms == null) {
			logger.info("Failed to get the protected virtual machines");
			return; // Nothing to do if we don't have this.
		}

		Map<String, Set<SourceVmInfo>> osVolumeSrcVms = (Map<String, Set<SourceVmInfo>>)objSourceVms;
		Map<String, SourceVmInfo> vmsMap = new HashMap<String, SourceVmInfo>();
		for (Map.Entry<String, Set<SourceVmInfo>> entry : osVolumeSrcVms.entrySet()) {
			Set<SourceVmInfo> vms = entry.getValue();
			for (SourceVmInfo vm : vms) {
				vmsMap.put(vm.getUuid(), vm);
			}
		}

		for (Map.Entry<String, Set<Volumes.Volume>> entry : volumesToProtect.entrySet()) {
			Set<Volumes.Volume> vols = entry.getValue();
			for (Volumes.Volume vol : vols) {
				if (vol.getVmInfo() == null) {
					continue;
				}

				String vmUUid = vol.getVmInfo().getUuid();
				SourceVmInfo srcVmInfo = vmsMap.get(vmUUid);
				// Set even when no VM matches, so any earlier srcVmInfo on the volume is replaced
				// with null.
				vol.setSrcVmInfo(srcVmInfo);
				if (srcVmInfo == null) {
					continue;
				}
				List<VsphereVDisk> vDisks = srcVmInfo.getVirtualDisks();
				if (vDisks == null) {
					continue;
				}

				Map<String, VsphereVDisk> vDisksMap = new HashMap<String, VsphereVDisk>();
				for (VsphereVDisk vDisk : vDisks) {
					String backingUuid = vDisk.getBackingUuid();
					if (backingUuid == null) {
						continue;
					}

					// Virtual disk backing UUIDs are normalised by removing dashes and
					// lowercasing, so "AB-CD" becomes "abcd". DB disk ids must already be in that
					// form for the lookup below to match.
					backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
					vDisksMap.put(backingUuid, vDisk);
				}

				Set<DatabaseInfo.DBDiskInfo> dbDisks = vol.getDbDisks();
				if (dbDisks == null) {
					continue;
				}

				for (DatabaseInfo.DBDiskInfo dbDisk : dbDisks) {
					DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();
					if (discoverDisksInfo == null) {
						continue;
					}

					VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
					if (vsphereVDisk == null) {
						continue;
					}

					// The link to the virtual disk is recorded for every matched disk, even one
					// that ends up not protected.
					discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());
					dbDisk.setVsphereVDisk(vsphereVDisk);

					// As the db disks are discovered from within the VM, 
					// if the vDisk is protected, then the db disk is protected.
					ProtectionInfo vDiskProtectioInfo = vsphereVDisk.getProtectionInfo();
					// A virtual disk counts as protected only when it has a recovery point.
					if ((vDiskProtectioInfo == null) || (vDiskProtectioInfo.getRecoveryPoint() == null)) {
						continue;
					}
					dbDisk.setProtected(true);
				}

				// This message is logged for any volume whose VM was found with virtual disks,
				// even if none of its disks matched.
				logger.info("Volume " + vol.getName() + " is protected on vm " + srcVmInfo.getName());
			}
		}
	}

	/**
	 * Each volume gets at most one reason per check. Undiscovered volumes and volumes without
	 * disks stop at their first message.
	 */
	public static void populateErrorMessages(Map<String, Set<Volumes.Volume>> volumesToProtect) {
		for (Map.Entry<String, Set<Volumes.Volume>> serverAndDatabases : volumesToProtect.entrySet()) {
			Set<Volumes.Volume> vols = serverAndDatabases.getValue();
			volumeLoop:
			for (Volumes.Volume vol : vols) {
				if (!vol.isDiscovered()) {
					vol.appendToLastErrorMessage("failed to discover volume on server");
					continue;
				}

				Set<DatabaseInfo.DBDiskInfo> dbDisks = vol.getDbDisks();
				if (dbDisks == null || dbDisks.size() == 0) {
					vol.appendToLastErrorMessage("No disks found for the volume");
					continue;
				}
				// The labelled continue drops the rest of the volume as soon as one disk lacks a
				// controller or volume info. This guarantees that the second loop dereferences
				// only non-null values.
				for (DatabaseInfo.DBDiskInfo disk : dbDisks) {
					DatabaseInfo.StorageControllerAndVolume controllerAndVolume = disk.getStorageControllerAndVolume();
					if (controllerAndVolume == null) {
						vol.appendToLastErrorMessage("Failed to find a storage controller/volume:" + disk.getVendor() + ":" + disk.getId());
						continue volumeLoop;
					}

					DatabaseInfo.VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
					if (volumeInfo == null) {
						vol.appendToLastErrorMessage("Failed to find a volume for disk:" + disk.getVendor() + ":" + disk.getId());
						continue volumeLoop;
					}
				}
				// Reports only the first disk whose volume was not snapshotted.
				for (DatabaseInfo.DBDiskInfo disk : dbDisks) {
					DatabaseInfo.StorageControllerAndVolume controllerAndVolume = disk.getStorageControllerAndVolume();					
					DatabaseInfo.VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
					if (!volumeInfo.isSnapshotted()) {
						vol.appendToLastErrorMessage("Failed to create flashcopy/global mirror for volume:" + volumeInfo.getName() + ":" + volumeInfo.getLastErrorMessage());
						break;
					}
				}
			}
		}
	}

	/**
	 * Collects the disks of all volumes into one set. A disk object shared by several volumes
	 * appears once, and null or empty sets are skipped.
	 */
	public static Set<DatabaseInfo.DBDiskInfo> findDisksToProtect(Map<String, Set<Volumes.Volume>> volumesToProtect) {
		Set<DatabaseInfo.DBDiskInfo> disksToProtect = new HashSet<DatabaseInfo.DBDiskInfo>();
		for (Map.Entry<String, Set<Volumes.Volume>> serverAndVolumes : volumesToProtect.entrySet()) {
			Set<Volumes.Volume> volumes = serverAndVolumes.getValue();
			if (volumes == null || volumes.size() == 0) {
				continue;
			}

			for (Volumes.Volume vol : volumes) {
				Set<DatabaseInfo.DBDiskInfo> disks = vol.getDbDisks();
				if (disks == null || disks.size() == 0) {
					continue;
				}
				disksToProtect.addAll(disks);
			}
		}

		return disksToProtect;
	}

	// The task will be COMPLETED when all volumes are protected, 
	// FAILED when none are protected, 
	// and PARTIAL when only some are protected or the policy resolution failed.
	public static void setTaskStatus(Map<String, Set<Volumes.Volume>> volumesToProtect, TaskContext taskContext) {		
		// The property must be a Boolean or absent. If it is absent, it is treated as false.
		Boolean resolutionFailure = (Boolean)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_POLICY_RESOLUTION_FAILURE");
		XSBStatus status = null;
		int totalVolumes = VolumeUtils.getTotalVolumesCount(volumesToProtect);
		int totalProtected = VolumeUtils.getTotalProtectedVolumesCount(volumesToProtect);
		int totalFailed = totalVolumes - totalProtected;

		// An empty map counts as FAILED. For example, 4 volumes with 3 protected gives 1 failed
		// and PARTIAL. 4 of 4 protected gives COMPLETED, unless the policy resolution failed,
		// which gives PARTIAL.
		if (totalVolumes == 0 || totalVolumes == totalFailed) {			
			status = XSBStatus.FAILED;
		} else {
			if (totalFailed == 0) {
				boolean resFailed = false;
				if (resolutionFailure != null) {
					resFailed = resolutionFailure;
				}
				if (resFailed) {
					status = XSBStatus.PARTIAL;
				} else {
					status = XSBStatus.COMPLETED;
				}
			} else {
				status = XSBStatus.PARTIAL;
			}
		}

		// Utils.setExecutionStatus later reads this property, and a stop or cancel request can
		// still override it.
		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}
}
