/*
 * Links each database disk and the log destination disk to a virtual disk of the VM that hosts it,
 * storing the matched disk's primary key on the database info. Disks are matched on uuid: the VM's
 * backing uuids are normalized and looked up with the uuid reported by discovery. Per-VM lookup
 * maps are built on first use and cached on the instance, so repeated calls for the same VM reuse
 * them.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Resolves the protected database disks and log destination disk to a vdisk. This comparison is done using the disk uuids. The vdisk
 * backing uuids are converted to the database disk uuid format (no dashes, lower case) for comparison.
 */
@Component
@Scope(value = "prototype")
public class DisksResolver {

	private static final Logger	      logger	            = LoggerFactory
	                                                                    .getLogger(DisksResolver.class);
	/**
	 * Keyed by VM uuid; each inner map goes from normalized backing uuid to virtual disk and, once
	 * built, is never rebuilt for this instance.
	 */
	private Map<String, Map<String, VsphereVDisk>>	uuidToDiskMapForAllVms	= new HashMap<String, Map<String, VsphereVDisk>>();

	/**
	 * Database disks are resolved first; a null logDestVm only skips the log destination part.
	 */
	public void resolveDatabaseDisksAndLogDestination(DatabaseInfo db, SourceVmInfo dbVm, SourceVmInfo logDestVm) {
		resolveDatabaseDisks(db, dbVm);
		resolveLogDestinationDisk(db, logDestVm);
	}

	public void resolveDatabaseDisks(DatabaseInfo db, SourceVmInfo dbVm) {
		logger.info("Resolving database disks to vdisks for db " + db.getName());

		Map<String, VsphereVDisk> uuidToDiskMap = getUuidToDiskMap(dbVm);
		logger.info("Disks uuids from vm: " + uuidToDiskMap.keySet());

		Set<DatabaseInfo.DBDiskInfo> disks = db.getDisks();
		boolean allResolved = true;
		// A disk without a uuid or a match is logged and skipped, so the rest still resolve but
		// the all-resolved flag is not set.
		for (DatabaseInfo.DBDiskInfo disk : disks) {
			DisksInfo diskInfo = disk.getDiscoverDisksInfo();
			String diskUuid = diskInfo.getUuid();
			if (diskUuid == null || diskUuid.length() == 0) {
				logger.error("Uuid of database disk for " + db.getName()
						+ " is null. It will not be resolved to a virtual disk.");
				allResolved = false;
				continue;
			}

			// Exact string lookup, so the discovered uuid must already be lowercase without dashes
			// to match a key.
			VsphereVDisk vDisk = uuidToDiskMap.get(diskUuid);
			if (vDisk == null) {
				logger.error("Failed to find a vdisk for the database disk "
						+ diskInfo.getMountedvolumename() + " (uuid:" + diskUuid + ") for database " + db.getName());
				allResolved = false;
				continue;
			} else {
				disk.setVirtualDiskPk(vDisk.getPrimaryKey());
				logger.info("Windows disk " + diskInfo.getName() + " is resolved to vm disk "
						+ vDisk.getBusNumber() + ":" + vDisk.getInfo().getUnitNumber());
			}
		}
		// An empty disk set never counts as fully resolved, and this method only ever sets the
		// flag to true.
		if (allResolved && !disks.isEmpty()) {
			db.setAllDisksReolved(true);
		}
	}

	private void resolveLogDestinationDisk(DatabaseInfo db, SourceVmInfo logVm) {
		if (logVm == null) {
			logger.error("Failed to find log destination vm. ");
			return;
		}

		logger.info("Resolving log destination disk for db " + db.getName());
		Map<String, VsphereVDisk> uuidToDiskMap = getUuidToDiskMap(logVm);

		// The VM's disk map is built or fetched before this check, so it is cached even when log
		// backup is off.
		if (!db.isLogBackupEnabled()) {
			logger.info("Not resolving log destination disk fo database:" + db.getName());
			return;
		}

		String diskUuid = db.getLogDestinationDiskUuid();
		if (diskUuid == null || diskUuid.length() == 0) {
			logger.error("Uuid of log destination disk is null. Log destination disk will not be cataloged");
			return;
		}

		VsphereVDisk vDisk = uuidToDiskMap.get(diskUuid);
		if (vDisk == null) {
			logger.error("Failed to find a vdisk for the log destination " + db.getLogDestination());
			return;
		} else {
			logger.info("Found a virtual disk for the log destination disk");
			db.getDiscoverDbInfo().setLogDestinationVirtualDiskPk(vDisk.getPrimaryKey());
		}
	}

	private Map<String, VsphereVDisk> getUuidToDiskMap(SourceVmInfo vmInfo) {
		String vmUuid = vmInfo.getUuid();
		Map<String, VsphereVDisk> uuidToDiskMap = uuidToDiskMapForAllVms.get(vmUuid);
		if (uuidToDiskMap != null) {
			return uuidToDiskMap;
		}

		uuidToDiskMap = new HashMap<String, VsphereVDisk>();
		// Cached before filling, so a VM with no usable disks keeps an empty map and is not
		// scanned again.
		uuidToDiskMapForAllVms.put(vmUuid, uuidToDiskMap);

		List<VsphereVDisk> vDisks = vmInfo.getVirtualDisks();

		if (vDisks == null || vDisks.size() == 0) {
			logger.error("There are no virtual disks for the vm" + vmInfo.getName());
		} else { // loop through all the virtual disks
			for (VsphereVDisk vDisk : vDisks) {
				String backingUuid = vDisk.getBackingUuid();
				if (backingUuid == null) {
					logger.error("Virtual disk backing uuid is null. Disk resolution may not be be correct.");
					continue;
				}

				// Conversion of the vmdk backing uuid to the database disk uuid format
				backingUuid = backingUuid.replaceAll("-", "");
				backingUuid = backingUuid.toLowerCase();
				// If two disks normalize to the same uuid, the later one in the list replaces the
				// earlier.
				uuidToDiskMap.put(backingUuid, vDisk);
			}
		}
		return uuidToDiskMap;
	}
}
