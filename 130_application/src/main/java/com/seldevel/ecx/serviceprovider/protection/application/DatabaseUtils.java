/*
 * Static helpers that take a map from application server to its databases and work out which
 * databases a backup job left protected. findProtectedDatabases marks disks protected when their
 * storage volume was snapshotted or their VMware virtual disk has a recovery point. It then marks
 * a database protected when its backup steps and log conditions passed and every one of its disks
 * is protected. populateDatabaseErrorMessages appends at most one failure reason per database per
 * call, and setTaskStatus turns the protected count into a status stored on the task context. The
 * protected counts only reflect a job after findProtectedDatabases has set the flags.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUtils {
	private static final Logger logger = 
		LoggerFactory.getLogger(DatabaseUtils.class);

	/**
	 * Sums the set sizes over all servers, so a database object listed under two servers is
	 * counted twice; a null set for a server throws a NullPointerException.
	 */
	public static int getTotalDatabasesCount(
		Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToBackup) {
		int totalVmsCount = 0;
		for (Entry<ApplicationServerInfo, 
					Set<DatabaseInfo>> sourceInfoentry : databasesToBackup.entrySet()) {
			Set<DatabaseInfo> sourceDbs = sourceInfoentry.getValue();
			totalVmsCount += sourceDbs.size();
		}
		return totalVmsCount;
	}
	
	/**
	 * Counts databases whose protected flag is set; for the same map this plus
	 * getUnProtectedDatabasesCount always equals getTotalDatabasesCount.
	 */
	public static int getProtectedDatabasesCount(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		int protectedVmsCount = 0;
		for (Entry<ApplicationServerInfo, 
					Set<DatabaseInfo>> sourceInfoentry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> sourceDbs = sourceInfoentry.getValue();
			for (DatabaseInfo sourceDb : sourceDbs) {
				if (sourceDb.isProtected()) {
					protectedVmsCount++;
				}
			}
		}
		return protectedVmsCount;	
	}
	
	public static int getUnProtectedDatabasesCount(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		int unProtectedVmsCount = 0;
		for (Entry<ApplicationServerInfo, 
					Set<DatabaseInfo>> sourceInfoentry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> sourceDbs = sourceInfoentry.getValue();
			for (DatabaseInfo sourceDb : sourceDbs) {
				if (!sourceDb.isProtected()) {
					unProtectedVmsCount++;
				}
			}
		}
		return unProtectedVmsCount;	
	}
	
	/**
	 * Returns true at the first database whose RMAN catalog step did not succeed; an empty map, or
	 * one whose sets are all empty, gives false.
	 */
	public static boolean isRmanCatalogFailed(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		for (Entry<ApplicationServerInfo, 
					Set<DatabaseInfo>> sourceInfoentry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> sourceDbs = sourceInfoentry.getValue();
			for (DatabaseInfo sourceDb : sourceDbs) {
				if (!sourceDb.isRmanCatalogSuccess()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Disk flags must be set before the per-database pass reads them, which is why both disk
	 * passes run first; neither pass ever clears a flag, only sets it.
	 */
	public static void findProtectedDatabases(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, 
			TaskContext taskContext) {
		/*
		 * First build a list of all database disks to be protected.
		 */
		Set<DBDiskInfo> databaseDisksToProtect = 
			findDatabaseDisksToProtect(databasesToProtect);
		
		/*
		 * Now identify all disks that have devices protected by storage 
		 * snapshot protection.
		 */
		findDisksProtectedByStorageSnapshots(databaseDisksToProtect);
		
		/*
		 * Now identify all disks that have devices protected by vmware
		 * protection.
		 */
		findDisksProtectedByVMwareProtection(databasesToProtect, taskContext);
		
		/*
		 * If for any database all disks are protected then consider
		 * the database as "protected"
		 */
		
		for (Entry<ApplicationServerInfo, 
				Set<DatabaseInfo>> serverAndDatabases : 
				databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = 
				serverAndDatabases.getValue();
	
			for (DatabaseInfo database : databases) {
				// A database that is not log-backup eligible passes the log test outright; an
				// eligible one passes only if its logs are on supported storage. A database
				// failing this test keeps whatever protected flag it already had.
				if ((database.isLogBackupEligible() == false ||
					 database.isLogConfiguredOnSupportedStorage()) &&
					 database.isPreBackupSuccess() && 
					 database.isPostBackupSuccess()) {
					Set<DBDiskInfo> dbDisks = database.getDisks();
					
					// A database without disks is skipped here, so it is never marked protected by
					// this method.
					if (dbDisks == null || dbDisks.size() == 0) {
						continue;
					}
					
					boolean dbProtected = true;
					// Stops at the first unprotected disk and appends only that disk's error; with
					// disks A protected, B and C unprotected, only B's message is added.
					for (DBDiskInfo dbDisk : dbDisks) {
						if (dbDisk.isProtected() == false) {
							dbProtected = false;
							String message = dbDisk.getLastErrorMessage();
							if (message != null) {
								database.appendToLastErrorMessage(message);
							}
							break;
						}
					}
					database.setProtected(dbProtected);
				}
			}
		}
	}
	
	/**
	 * Disks that VMware can protect are skipped so that only the VMware pass decides them; the
	 * others become protected when their volume was snapshotted.
	 */
	private static void findDisksProtectedByStorageSnapshots(
		Set<DBDiskInfo> databaseDisksToProtect) {
		for (DBDiskInfo disk : databaseDisksToProtect) {
			if (disk.isProtectableByVMware()) {
				continue;
			}
			StorageControllerAndVolume controllerAndVolume =
				disk.getStorageControllerAndVolume();
			
			if (controllerAndVolume == null) {
				continue;
			}
			
			VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
			
			if (volumeInfo == null) {
				continue;
			}
			
			if (volumeInfo.isSnapshotted()) {
				disk.setProtected(true);
			}
		}
	}
	
	
	private static void findDisksProtectedByVMwareProtection(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, 
															 TaskContext taskContext) {
		

		// When this job-session property is absent, no disk is marked by VMware protection and no
		// database gets a source VM.
		Object objSourceVms = 
			taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
		if (objSourceVms == null) {
			logger.info("Failed to get the protected virtual machines");
			return;
		}
		
		// Unchecked cast: a property of another type fails with a ClassCastException when the
		// entries are read. The outer keys are ignored; only the VMs are used.
		Map<String, Set<SourceVmInfo>> databaseSourceVms = 
			(Map<String, Set<SourceVmInfo>>)objSourceVms;
		
		Map<String, SourceVmInfo> vmsMap = new HashMap<String, SourceVmInfo>();
		
		// Flattens all VMs into one map keyed by UUID; a VM appearing twice keeps the last one
		// read.
		for (Entry<String, Set<SourceVmInfo>> entry : databaseSourceVms.entrySet()) {
			Set<SourceVmInfo> vms = entry.getValue();
			for (SourceVmInfo vm : vms) {
				vmsMap.put(vm.getUuid(), vm);
			}
		}
		
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : databasesToProtect.entrySet()) {
			Set<DatabaseInfo> dbs = entry.getValue();
			for (DatabaseInfo db : dbs) {
				if (db.getDiscoverDbInfo() == null || 
					db.getDiscoverDbInfo().getVmInfo() == null) {
					continue;
				}

				String vmUUid = db.getDiscoverDbInfo().getVmInfo().getUuid();
				
				SourceVmInfo dbVm = vmsMap.get(vmUUid);
				
				// Set before the null check, so a database whose VM is not found has its source VM
				// cleared to null.
				db.setSourceVmInfo(dbVm);
				if (dbVm == null) {
					continue;
				}
				
				List<VsphereVDisk> vDisks = dbVm.getVirtualDisks(); 
				if (vDisks == null) {
					continue;
				}
				
				Map<String, VsphereVDisk> vDisksMap = new HashMap<String, VsphereVDisk>();
				for (VsphereVDisk vDisk : vDisks) {
					String backingUuid = vDisk.getBackingUuid();
					if (backingUuid == null) {
						continue;
					}
					// Backing UUIDs are stripped of dashes and lowercased, so "AB-CD" becomes
					// "abcd"; a disk matches only when its id is already in that form.
					backingUuid = backingUuid.replaceAll("-", "").toLowerCase();
					vDisksMap.put(backingUuid, vDisk);
				}
				
				Set<DBDiskInfo> dbDisks = db.getDisks();
				if (dbDisks == null) {
					continue;
				}
				
				for (DBDiskInfo dbDisk : dbDisks) {
					DisksInfo discoverDisksInfo = dbDisk.getDiscoverDisksInfo();
					if (discoverDisksInfo == null) {
						continue;
					}
					
					VsphereVDisk vsphereVDisk = vDisksMap.get(dbDisk.getId());
					if (vsphereVDisk == null) {
						continue;
					}
					
					// The virtual disk is linked to the database disk even when it has no
					// protection info or recovery point.
					discoverDisksInfo.setVirtualDiskPk(vsphereVDisk.getPrimaryKey());

					dbDisk.setVsphereVDisk(vsphereVDisk);
					
					ProtectionInfo vDiskProtectioInfo = 
						vsphereVDisk.getProtectionInfo();
					
					
					if (vDiskProtectioInfo == null) {
						continue;
					}
					
				
					// A disk counts as VMware-protected only when its virtual disk has a recovery
					// point.
					if (vDiskProtectioInfo.getRecoveryPoint() != null) {
						dbDisk.setProtected(true);
					}
				}
				
				// Logged for every database whose VM was found, whether or not any of its disks
				// were marked protected.
				logger.info("Database " + db.getName() + " is protected on vm " + dbVm.getName());
			}			
		}
	}
	
	/**
	 * Checks run in a fixed order and each failing check appends one message and moves to the next
	 * database, so only the earliest failure is reported.
	 */
	public static void populateDatabaseErrorMessages(
		Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : 
			databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();
			
			dbLoop:
			for (DatabaseInfo database : databases) {
				/*
				 * If the database itself was not discovered then there 
				 * is no reason to try and see why the individual disks
				 * were not protected. We should just report this error and
				 * move on.
				 */
				if (database.isDiscovered() == false) {
					database.appendToLastErrorMessage(
					    "failed to discover database on server");
					continue;
				}
				
				/*
				 * If log backup was selected but not activated due to any reason 
				 * then do not expect snapshot creation to happen.
				 */
				if (database.isLogBackupSelected() == true && 
					database.isLogBackupEnabled() == false) {
					database.appendToLastErrorMessage(
						"No logs are configured on a supported storage");
				    continue;
				}
				
				if (database.isLogBackupEligible() == true && 
					database.isLogConfiguredOnSupportedStorage() == false) {
					database.appendToLastErrorMessage(
						"No logs are configured on a supported storage");
				    continue;
				}				
				
				Set<DBDiskInfo> dbDisks = database.getDisks();
				
				if (dbDisks == null || dbDisks.size() == 0) {
					database.appendToLastErrorMessage(
						"No disks found for the database");
					continue;
				}
				
				/*
				 * Check whether we found a storage controller to flash copy data.
				 */
				for (DBDiskInfo disk : dbDisks) {
					StorageControllerAndVolume controllerAndVolume =
						disk.getStorageControllerAndVolume();
					
					if (controllerAndVolume == null) {
						database.appendToLastErrorMessage(
								"Failed to find a storage controller/volume:" + 
							    disk.getVendor() + ":" + disk.getId());
						continue dbLoop;
					}
					
					VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
					
					if (volumeInfo == null) {
						database.appendToLastErrorMessage(
								"Failed to find a volume for disk:" + 
							    disk.getVendor() + ":" + disk.getId());
						continue dbLoop;
					}
				}

				// Reached only when every disk has a controller and a volume.
				if (database.isPreBackupSuccess() == false) {
					database.appendToLastErrorMessage(
						"Failed to put database into backup mode");
					continue;
				}
				
				for (DBDiskInfo disk : dbDisks) {
					StorageControllerAndVolume controllerAndVolume =
						disk.getStorageControllerAndVolume();
					
					// Safe to dereference because the earlier loop continued past this database if
					// either value was null.
					VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
					
					if (volumeInfo.isSnapshotted() == false) {
						database.appendToLastErrorMessage(
							"Failed to create flashcopy/global mirror for volume:" + 
						    volumeInfo.getName() + ":" + 
						    volumeInfo.getLastErrorMessage());
						continue dbLoop;
					}
				}
				
				// Last check, so no continue is needed.
				if (database.isPostBackupSuccess() == false) {
					database.appendToLastErrorMessage(
						"Failed to bring database out of backup mode/" + 
					    "Failed to collect backup metadata");
					
				}
			}
		}
	}
	
	/**
	 * Disks shared by several databases are merged by the set's equals and hashCode, so the
	 * storage pass sees each such disk once; flags set on a shared disk object are seen by every
	 * database holding it.
	 */
	public static Set<DBDiskInfo> findDatabaseDisksToProtect(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		Set<DBDiskInfo> databaseDisksToProtect = new HashSet<DBDiskInfo>();
		/*
		 * First build a list of all disks to be protected.
		 */
		for (Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : 
			databasesToProtect.entrySet()) {
			Set<DatabaseInfo> databases = serverAndDatabases.getValue();
			
			if (databases == null || databases.size() == 0) {
				continue;
			}
			
			for (DatabaseInfo database : databases) {
				Set<DBDiskInfo> dbDisks = database.getDisks();
				
				if (dbDisks == null || dbDisks.size() == 0) {
					continue;
				}
				databaseDisksToProtect.addAll(dbDisks);
			}
		}
		
		return databaseDisksToProtect;
	}
	
	/**
	 * Everything not protected counts as failed. For example 5 databases with 3 protected gives 2
	 * failed and PARTIAL; 0 databases or 0 protected gives FAILED; all 5 protected gives
	 * COMPLETED.
	 */
	public static void setTaskStatus(
		Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, 
		TaskContext taskContext) {
		XSBStatus status;
		int totalDatabases = getTotalDatabasesCount(databasesToProtect);
		int totalProtected = getProtectedDatabasesCount(databasesToProtect);
		
		int totalFailed = totalDatabases - totalProtected;
			 
		if (totalDatabases == 0 ||
			totalDatabases == totalFailed) {
			status = XSBStatus.FAILED;
		} else if (totalFailed == 0) {
			status = XSBStatus.COMPLETED;
		} else {
			status = XSBStatus.PARTIAL;
		}
		
		// Only a COMPLETED status is downgraded, and because of short-circuiting the catalog
		// results are read only when RMAN cataloging is selected in the policy.
		if (status == XSBStatus.COMPLETED && 
			PolicyUtils.isRmanCatalogingSelected(taskContext) &&
			isRmanCatalogFailed(databasesToProtect)) {
			logger.warn("Setting task status to partial because rman cataloging failed for " +
					"some database(s).");
			status = XSBStatus.PARTIAL;
		}
		
		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}
}
