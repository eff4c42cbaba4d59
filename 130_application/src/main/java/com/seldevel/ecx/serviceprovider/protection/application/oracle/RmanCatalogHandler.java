/*
 * Runs an RMAN cataloging pass over databases that were just protected by snapshot. It reads the
 * policy's cataloging options, mounts snapshot copies of the databases' storage volumes and VMware
 * virtual disks, and asks the Oracle integration provider to catalog them, recording a result and
 * tag on each DatabaseInfo. It then unmounts everything and rescans the hosts' initiators.
 * setStatusUpdater must be called before performRmanCataloging, because every mount and unmount
 * call reads statusUpdater.getExecutionResult(). The mount steps fill applicationServerVolumeMaps,
 * vmdkMountInfos and volumeSourceToMirrorMappings, which are later read to count mounts, build
 * disk mappings and unmount.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.BackupResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseProtectionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.RManCatalogData;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationDatabases;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUser;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumeMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.ApplicationServerVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.DatastoreVolumes;
import com.seldevel.ecx.serviceprovider.volumemounter.VDisk;
import com.seldevel.ecx.serviceprovider.volumemounter.VDiskMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVDiskMaps;
import com.seldevel.ecx.serviceprovider.volumemounter.VmVmdks;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountInfo;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkMountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.VmdkUnmountSpec;
import com.seldevel.ecx.serviceprovider.volumemounter.Volume;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMap;
import com.seldevel.ecx.serviceprovider.volumemounter.VolumeMounter;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.VSphereNode;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.vmware.vim25.NasDatastoreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection or lookup its own instance, so the per-run fields below are
 * not shared between instances obtained separately.
 */
@Component
@Scope("prototype")
public class RmanCatalogHandler {
	private static final Logger logger = LoggerFactory.getLogger(RmanCatalogHandler.class);
	/**
	 * Set on each performRmanCataloging call; supplies the job session properties, the run-as user
	 * and the policy snapshot id used throughout.
	 */
	private TaskContext taskContext;
	/**
	 * Filled by getRmanCatalogingOptions; its local flag gates the whole run and its remote flag
	 * adds remote catalog credentials to the options.
	 */
	private PolicyUtils.RmanCatalogingInfo rmanCatalogingInfo;
	private TaskStatusUpdater statusUpdater;

	/**
	 * Protected databases grouped by application server, as passed to performRmanCataloging; the
	 * mount, catalog and rescan steps all iterate it.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	/**
	 * Result of the single storage volume mount; stays null if that mount is skipped or throws,
	 * and every reader checks for null.
	 */
	private List<ApplicationServerVolumeMaps> applicationServerVolumeMaps;
	/**
	 * One mount result per vSphere node, added as each node is mounted, so a later failure still
	 * leaves earlier mounts here for unmounting.
	 */
	private Map<VSphereNode, VmdkMountInfo> vmdkMountInfos = new HashMap<>();
	/**
	 * Maps a mirror volume id to the first disk id of the source volume it mirrors, so disk
	 * mappings report the source disk rather than the mirror.
	 */
	private Map<String, String> volumeSourceToMirrorMappings = new HashMap<>();

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private VolumeMounter volumeMounter;

	@Autowired
	@Qualifier("appIntegrationProviderOracle")
	private AppIntegrationProvider appProviderOracle;

	@Autowired
	private CommonsFactory commonsFactory;

	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	/**
	 * Runs the steps in order: load options, check the local flag, mark the selection, mount,
	 * catalog, unmount, rescan. Every exception is caught and logged here, so callers never see a
	 * failure; outcomes appear only through setRmanCatalogSuccess and setRmanTag on each database.
	 */
	public void performRmanCataloging(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect, TaskContext taskContext) {
		this.taskContext = taskContext;
		this.databasesToProtect = databasesToProtect;

		try {
			getRmanCatalogingOptions();
			// Only the local flag is checked, so when it is off nothing runs, whatever the remote
			// setting.
			if (!isRmanCatalogingEnabled()) {
				return;
			}

			// mark the fact that the user has selected rman cataloging
			
			PolicyUtils.setRmanCatalogingSelected(taskContext);
			
			// skip rman cataloging when no database was protected

			if (getProtectedDatabasesCount() == 0) {
				return;
			}
			// Each mount method catches its own exceptions, so a failed volume mount still lets
			// the virtual disk mount run.
			mountDatabaseVolumes(); // ignore errors
			mountDatabaseVirtualDisks(); // ignore errors
			// Counts only mappings that produced a clone; for example, two volumes requested with
			// no clones and no virtual disks give 0, and cataloging is abandoned.
			if (getNumberOfVolumesAndDisksMounted() == 0) {
				logger.error("Failed to mount database snapshot copies for rman cataloging");
				// Releases any virtual disk mounts made before returning without cataloging.
				unMountDatabaseVirtualDisks();
				return;
			}

			// The finally block makes the unmount and rescan steps run even when the catalog step
			// or its messages throw.
			try {
				messageUtils.rmanCatalogingBeginMessage();
				performRmanCatalogs(); // ignore errors
				messageUtils.rmanCatalogingEndMessage();
			} finally {
				LogUtil.jobLog(logger, "Unmounting database snapshot copies after rman cataloging");
				unMountDatabaseVolumes(); // ignore errors
				unMountDatabaseVirtualDisks();

				messageUtils.rescanInitiatorsBeginMessage();
				// Runs after both unmounts, so the rescan happens once the clones have been
				// removed from the hosts.
				rescanIscsiInitiators(); // ignore errors
				messageUtils.rescanInitiatorsEndMessage();
			}
		} catch (Exception e) {
			logger.error("Failed to perform rman cataloging:" + e.getLocalizedMessage());
			logger.info("Exception stack trace: ", e);
		}
	}

	/**
	 * Also hands the updater to messageUtils, so the begin and end messages go to the same task
	 * status.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
		this.messageUtils.setStatusUpdater(statusUpdater);
	}

	private int getProtectedDatabasesCount() {
		return DatabaseUtils.getProtectedDatabasesCount(databasesToProtect);
	}

	/**
	 * Counts clones across both mount kinds. For example, one server with two volume maps (one
	 * clone null) plus one vSphere node with a VM holding two cloned disks gives 1 + 2 = 3; null
	 * disk map lists are skipped.
	 */
	private int getNumberOfVolumesAndDisksMounted() {
		int mountedVolsAndDisks = 0;
		if (applicationServerVolumeMaps != null) {
			// storage based volumes
			for (ApplicationServerVolumeMaps appServerVolumeMap : applicationServerVolumeMaps) {
				List<VolumeMap> volumeMaps = appServerVolumeMap.getVolumeMaps();
				for (VolumeMap volumeMap : volumeMaps) {
					Volume cloneVol = volumeMap.getClone();
					if (cloneVol != null) {
						mountedVolsAndDisks++;
					}
				}
			}
		}
		if (vmdkMountInfos != null) {
			// vmware based volumes
			for (Map.Entry<VSphereNode, VmdkMountInfo> vmdkMountInfoEntry : vmdkMountInfos.entrySet()) {
				VmdkMountInfo vmdkMountInfo = vmdkMountInfoEntry.getValue();
				List<VmVDiskMaps> vmDiskMaps = vmdkMountInfo.getVmVDiskMapsList();
				if (vmDiskMaps == null) {
					continue;
				}
				for (VmVDiskMaps vmVDiskMap : vmDiskMaps) {
					List<VDiskMap> diskMaps = vmVDiskMap.getVDiskMaps();
					if (diskMaps == null) {
						continue;
					}
					for (VDiskMap vDiskMap : diskMaps) {
						if (vDiskMap.getClone() != null) {
							mountedVolsAndDisks++;
						}
					}
				}

			}
		}
		return mountedVolsAndDisks;
	}

	/**
	 * Reads the job helper and SWF policy info from job session properties and looks up cataloging
	 * settings by any one sub-policy name; a null or mistyped property throws into the caller's
	 * catch.
	 */
	private void getRmanCatalogingOptions() {
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		String subPolicyName = swfPolicyInfo.getAnySubPolicyName();
		rmanCatalogingInfo = PolicyUtils.getRmanCatalogingInfo(jobHelper, subPolicyName);
	}

	private boolean isRmanCatalogingEnabled() {
		return rmanCatalogingInfo.isRmanLocalCataloging();
	}

	/**
	 * Builds one ApplicationServerVolumes per application server URL and mounts them all in one
	 * volumeMounter.mount call. Any exception is logged and leaves applicationServerVolumeMaps
	 * null, which the later steps treat as nothing mounted.
	 */
	private void mountDatabaseVolumes() {
		try {
			List<ApplicationServerVolumes> applicationServerVolumes = new ArrayList<>();
			// get the list of application servers and the volumes to be mapped
			Map<String, Set<DatabaseInfo.VolumeInfo>> serversAndVolumes = getVolumesToMap(databasesToProtect);
			// Nothing is mounted and nothing logged when no protected database is
			// snapshot-protectable or none has volume info.
			if (serversAndVolumes.size() == 0) {
				return;
			}
			LogUtil.jobLog(logger, "Mounting database snapshot copies for rman cataloging");
			for (Map.Entry<String, Set<DatabaseInfo.VolumeInfo>> serversAndVolumesEntry : serversAndVolumes
					.entrySet()) {
				String appServerUrl = serversAndVolumesEntry.getKey();
				Set<DatabaseInfo.VolumeInfo> volumeInfos = serversAndVolumesEntry.getValue();
				List<Volume> volumes = new ArrayList<>();
				for (DatabaseInfo.VolumeInfo volumeInfo : volumeInfos) {
					Volume volume = new Volume();
					StorageVolume storageVolume = volumeInfo.getStorageVolume();
					// A mirror volume, when present, is mounted in place of the source volume, and
					// the source's first disk id is saved under the mirror's id for
					// getDiskMappingsForVolumes.
					if (volumeInfo.getMirrorVolume() != null) {
						storageVolume = volumeInfo.getMirrorVolume();

						// store the mapping of mirror volume id to the source volume disk id,
						// used later when building the disk mappings
						String[] diskIds = volumeInfo.getStorageVolume().getStorageDiskIds();
						// If the source volume has no disk ids this throws, and the outer catch
						// drops the mount for every server in this call.
						volumeSourceToMirrorMappings.put(storageVolume.getId(), diskIds[0]);
					}
					volume.setId(storageVolume.getId());
					volume.setName(storageVolume.getName());
					volume.setStorageVendor(storageVolume.getStorageVendor());
					StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
					volume.setSnapshotId(storageSnapshot.getId());
					volume.setSnapshotName(storageSnapshot.getName());
					String storageId = volumeInfo.getStorageNodeId();
					String storageServerId = volumeInfo.getNodeId();

					volume.setStorageIdOrUrl(storageId);
					volume.setStorageServerId(storageServerId);
					volume.setStorageType(storageSnapshot.getStorageType());

					// A volume with at least one disk id is mounted as a LUN by its first id;
					// otherwise it is mounted as NFS from a file server using the share path and
					// address copied onto the VolumeInfo by getVolumesToMap.
					String[] diskIds = storageVolume.getStorageDiskIds();
					if (diskIds != null && diskIds.length > 0) {
						// LUN based volume
						volume.setDiskType("LUN");
						volume.setDiskId(diskIds[0]);
					} else {
						// Mount from Fileserver
						volume.setDiskType("NFS");
						volume.setStorageVendor("FileServer");
						volume.setSharename(volumeInfo.getSharePath());
						List<String> servers = new ArrayList<>();
						// With no share address the server list is left empty rather than holding
						// a null.
						if (null != volumeInfo.getShareAddr())
							servers.add(volumeInfo.getShareAddr());
						volume.setServer(servers);
					}
					volumes.add(volume);
				}

				ApplicationServerVolumes appServerAndVolumes = new ApplicationServerVolumes();
				appServerAndVolumes.setAppServerUrl(appServerUrl);
				appServerAndVolumes.setVolumes(volumes);
				applicationServerVolumes.add(appServerAndVolumes);
			}
			applicationServerVolumeMaps = volumeMounter.mount(taskContext, statusUpdater.getExecutionResult(),
					applicationServerVolumes, null);
		} catch (Exception e) {
			logger.error("Failed to map volume snapshot copies for rman cataloging:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Issues one mount call per vSphere node; an exception ends the loop, but results already
	 * stored remain for counting, mapping and unmounting.
	 */
	private void mountDatabaseVirtualDisks() {
		try {
			Map<VSphereNode, VmdkMountSpec> vmdkMountSpecs = getVirtualDisksToMap(databasesToProtect);
			if (vmdkMountSpecs.size() == 0) {
				return;
			}
			LogUtil.jobLog(logger, "Mounting database snapshot copies on virtual disks for rman cataloging");
			for (Map.Entry<VSphereNode, VmdkMountSpec> vmdkMountSpecEntry : vmdkMountSpecs.entrySet()) {
				VSphereNode vsphereNode = vmdkMountSpecEntry.getKey();
				VmdkMountSpec vmdkMountSpec = vmdkMountSpecEntry.getValue();
				VmdkMountInfo vmdkMountInfo = volumeMounter.mount(taskContext, statusUpdater.getExecutionResult(),
						vmdkMountSpec);
				vmdkMountInfos.put(vsphereNode, vmdkMountInfo);
			}

		} catch (Exception e) {
			logger.error("Failed to map virtaul disks for rman cataloging:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Unmounts each vSphere node separately inside its own try, so one failure does not stop the
	 * remaining nodes.
	 */
	private void unMountDatabaseVirtualDisks() {
		if (vmdkMountInfos == null) {
			return;
		}
		for (Map.Entry<VSphereNode, VmdkMountInfo> vmdkMountInfoEntry : vmdkMountInfos.entrySet()) {
			VSphereNode vSphereNode = vmdkMountInfoEntry.getKey();
			VmdkMountInfo vmdkMountInfo = vmdkMountInfoEntry.getValue();
			VmdkUnmountSpec vmdkUnmountSpec = new VmdkUnmountSpec(vSphereNode, vmdkMountInfo, true);
			try {
				volumeMounter.unmount(taskContext, statusUpdater.getExecutionResult(), vmdkUnmountSpec);
			} catch (Exception e) {
				logger.error("Failed to unmount virtual disks afte rman cataloging:" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * For each application server: resolve the server, build the guest info, the backup list of
	 * protected databases and the catalog options, then call the Oracle provider's backup with a
	 * new callback. getRmanCatalogOptions runs outside the try, so its XSBException ends the loop
	 * for all remaining servers and is caught in performRmanCataloging after the finally block
	 * runs.
	 */
	private void performRmanCatalogs() {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
			String appServerUrl = databasesEntry.getKey().getActiveServerUrl();
			Set<DatabaseInfo> databases = databasesEntry.getValue();
			AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
			List<Map<String, String>> guestInfos = getGuestInfos(appServer);
			List<BackupInfo> backupInfos = getBackupInfos(databases);
			Map<String, Object> backupOptions = getRmanCatalogOptions(databases);
			ApplicationCallBack appCallBack = new RManCatalogCallBack(taskContext);
			try {
				List<BackupResult> backupResults = appProviderOracle.backup(null, guestInfos, backupInfos,
						backupOptions, appCallBack);
				// Writes the per-database outcome back onto the DatabaseInfo objects shared with
				// the caller.
				processBackupResults(backupResults, databases);
			} catch (Exception e) {
				logger.error("Failed to rman cataloging on " + appServer.getName() + ":" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Reads only the first result's details; a "DATABASE_RESULTS" map keyed by database id
	 * supplies success and tag. Databases without an entry, and every database when the list,
	 * details or map is missing, are left unchanged.
	 */
	@SuppressWarnings("unchecked")
	private void processBackupResults(List<BackupResult> backupResults, Set<DatabaseInfo> databases) {
		if (backupResults == null || backupResults.size() == 0) {
			return;
		}
		BackupResult backupResult = backupResults.get(0);
		Map<String, Object> details = backupResult.getDetailsInfo();
		if (details == null) {
			return;
		}
		Object objProtectionStatuses = details.get("DATABASE_RESULTS");
		if (objProtectionStatuses == null || !(objProtectionStatuses instanceof Map)) {
			return;
		}
		Map<String, DatabaseProtectionStatus> protectionStatuses = (Map<String, DatabaseProtectionStatus>) objProtectionStatuses;
		for (DatabaseInfo database : databases) {
			DatabaseProtectionStatus protectionStatus = protectionStatuses.get(database.getId());
			if (protectionStatus == null) {
				continue;
			}
			database.setRmanCatalogSuccess(protectionStatus.isSuccess());
			database.setRmanTag(protectionStatus.getRmanTag());
		}
	}

	/**
	 * Rescans initiators on every application server; a false return and an exception are both
	 * only logged, and the loop continues with the next server.
	 */
	private void rescanIscsiInitiators() {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> databasesEntry : databasesToProtect.entrySet()) {
			String appServerUrl = databasesEntry.getKey().getActiveServerUrl();
			AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
			List<Map<String, String>> guestInfos = getGuestInfos(appServer);
			ApplicationCallBack appCallBack = new RManCatalogCallBack(taskContext);
			try {
				boolean success = appProviderOracle.rescanInitiators(null, guestInfos, appCallBack);
				if (!success) {
					logger.error("Failed to rescan scsi initiators on " + appServer.getName());
				}
			} catch (Exception e) {
				logger.error("Failed to rescan scsi initiators on " + appServer.getName() + ":"
						+ e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Unmounts all storage volume maps for all servers in one call; an exception is logged and not
	 * rethrown.
	 */
	private void unMountDatabaseVolumes() {
		if (applicationServerVolumeMaps == null) {
			return;
		}
		try {
			volumeMounter.unmount(taskContext, statusUpdater.getExecutionResult(), applicationServerVolumeMaps, true);
		} catch (Exception e) {
			logger.error("Failed to unmount volumes after rman cataloging:" + e.getLocalizedMessage());
		}
	}

	/**
	 * Collects volume infos only from databases that are both protected and protectable by
	 * snapshot, grouped per active server URL.
	 */
	private Map<String, Set<DatabaseInfo.VolumeInfo>> getVolumesToMap(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		Map<String, Set<DatabaseInfo.VolumeInfo>> serverAndVolumes = new HashMap<>();

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : databasesToProtect
				.entrySet()) {
			ApplicationServerInfo appServerInfo = serverAndDatabasesEntry.getKey();
			String appServerUrl = appServerInfo.getActiveServerUrl();
			Set<DatabaseInfo> databases = serverAndDatabasesEntry.getValue();

			for (DatabaseInfo database : databases) {
				if (!database.isProtected() || !database.isProtectableBySnapshot()) {
					continue;
				}
				Set<DatabaseInfo.DBDiskInfo> disks = database.getDisks();
				for (DatabaseInfo.DBDiskInfo disk : disks) {
					DatabaseInfo.StorageControllerAndVolume controllerAndVolume = disk.getStorageControllerAndVolume();

					DatabaseInfo.VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();

					if (null != volumeInfo) {
						// Copies the disk's share address and path onto the VolumeInfo before
						// grouping, because mountDatabaseVolumes reads them from there for NFS
						// mounts.
						volumeInfo.setShareAddr(disk.getShareAddr());
						volumeInfo.setSharePath(disk.getSharePath());
						// Grouping into a set means a VolumeInfo reached from several disks or
						// databases on one server is mounted once.
						addToServerAndVolumes(serverAndVolumes, appServerUrl, volumeInfo);
					}

				}
			}
		}
		return serverAndVolumes;
	}

	/*
	 * Returns the map of vSphere node vs vmdk mount spec
	 */
	private Map<VSphereNode, VmdkMountSpec> getVirtualDisksToMap(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		// Groups the source VMs of VMware-protectable, protected databases by the vSphere
		// registration URL, so each vSphere node gets one mount spec.
		Map<String, Set<SourceVmInfo>> vsphereAndVms = new HashMap<>();

		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabasesEntry : databasesToProtect
				.entrySet()) {
			ApplicationServerInfo appServerInfo = serverAndDatabasesEntry.getKey();
			appServerInfo.getActiveServerUrl();
			Set<DatabaseInfo> databases = serverAndDatabasesEntry.getValue();
			for (DatabaseInfo database : databases) {
				if (!database.isProtected() || !database.isProtectableByVMware()) {
					continue;
				}
				SourceVmInfo sourceVmInfo = database.getSourceVmInfo();
				String vsphereUrl = sourceVmInfo.getRegistrationUrl();
				Set<SourceVmInfo> vms = vsphereAndVms.get(vsphereUrl);
				if (vms == null) {
					vms = new HashSet<>();
					vsphereAndVms.put(vsphereUrl, vms);
				}
				vms.add(sourceVmInfo);
			}
		}

		Map<VSphereNode, VmdkMountSpec> vmdkMountSpecs = new HashMap<>();
		if (vsphereAndVms.size() == 0) {
			return vmdkMountSpecs;
		}

		for (Map.Entry<String, Set<SourceVmInfo>> vsphereAndVmsEntry : vsphereAndVms.entrySet()) {
			String vsphereUrl = vsphereAndVmsEntry.getKey();
			VSphereNode vSphereNode = getVsphereNode(vsphereUrl);
			List<VmVmdks> vmVmdksList = new ArrayList<>();
			Set<SourceVmInfo> vms = vsphereAndVmsEntry.getValue();

			// collect the disks and datastores from all vms
			Set<SourceVmInfo.DatastoreInfo> allDataStores = new HashSet<>();

			for (SourceVmInfo vm : vms) {
				VsphereVM vsphereVM = vm.getVsphereVM();
				List<VsphereVDisk> vsphereVDisks = vm.getVirtualDisks();
				VmVmdks vmVDisks = new VmVmdks(vsphereVM, vsphereVDisks);
				vmVmdksList.add(vmVDisks);
				List<SourceVmInfo.DatastoreInfo> datastores = vm.getDatastores();
				allDataStores.addAll(datastores);
			}

			// form the DatastoreVolumes instances
			List<DatastoreVolumes> datastoreVolumesList = new ArrayList<>();
			for (SourceVmInfo.DatastoreInfo ds : allDataStores) {
				VsphereDatastore vsphereDatastore = ds.getVsphereDatastore();
				List<Volume> volumes = new ArrayList<>();
				DatastoreStorageInfo dsStorageInfo = ds.getDatastoreStorgaeInfo();
				List<DatastoreStorageInfo.StorageControllerAndVolume> storageControllerAndVolumes = dsStorageInfo.getControllerAndVolumes();
				for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume : storageControllerAndVolumes) {
					StorageServer storageServer = controllerAndVolume.getStorageServer();
					NetappNode netappNode = controllerAndVolume.getNetappStorageController();

					// Skips controller entries that have neither a storage server nor a NetApp
					// controller, or whose volume info carries neither volume kind.
					if ((storageServer == null) && (netappNode == null))
						continue;
					VolumeInfo volumeInfo = controllerAndVolume.getVolumeInfo();
					if (volumeInfo == null
							|| (volumeInfo.getStorageVolume() == null && volumeInfo.getNetappVolume() == null))
						continue;

					StorageVolume storageVolume = volumeInfo.getStorageVolume();
					NetappVolume netappVolume = volumeInfo.getNetappVolume();

					// A mirror target volume replaces the storage volume, so the mirror's snapshot
					// copy is mounted.
					if (volumeInfo.getMirrorTargetVolume() != null)
						storageVolume = volumeInfo.getMirrorTargetVolume();

					Volume volume = new Volume();
					if (storageVolume != null) {
						String path = volumeInfo.getJunctionPath();
						String[] diskIds = storageVolume.getStorageDiskIds();
						// LUN when the first disk id is present and non-empty, otherwise NFS; the
						// junction path becomes the share name.
						String diskId = (diskIds != null && diskIds.length > 0) ? diskIds[0] : null;
						volume.setDiskId(diskId);
						if ((null != diskId) && !diskId.isEmpty())
							volume.setDiskType("LUN");
						else
							volume.setDiskType("NFS");

						volume.setId(storageVolume.getId());
						volume.setName(storageVolume.getName());

						volume.setSnapshotId(volumeInfo.getStorageSnapshot().getId());
						volume.setSnapshotName(volumeInfo.getStorageSnapshot().getName());
						volume.setStorageIdOrUrl(storageVolume.getStorageId());
						volume.setStorageServerId(storageVolume.getStorageServerId());
						volume.setStorageType(storageVolume.getStorageType());
						volume.setStorageVendor(storageVolume.getStorageVendor());
						volume.setSharename(path);

						volumes.add(volume);
					} else if (netappVolume != null) {
						String path = netappVolume.getJunctionPath();
						String snapKey = "";
						String[] diskIds = null;
						String diskId = (diskIds != null && diskIds.length > 0) ? diskIds[0] : null;
						volume.setDiskId(diskId);
						if (vsphereDatastore.getInfo() instanceof NasDatastoreInfo)
							volume.setDiskType("NFS");
						else
							volume.setDiskType("LUN");

						volume.setId(netappVolume.getName());
						volume.setName(netappVolume.getName());

						// The snapshot id is built as "netapp:" followed by provider node id,
						// vserver, volume name and snapshot instance UUID, separated by colons.
						snapKey = String.format("netapp:%s:%s:%s:%s", netappVolume.getProviderNodeId(),
								netappVolume.getVserver(), netappVolume.getName(),
								volumeInfo.getNetappSnapshot().getInstanceUUID());
						volume.setSnapshotId(snapKey);
						volume.setSnapshotName(volumeInfo.getNetappSnapshot().getName());
						volume.setStorageIdOrUrl(netappVolume.getProviderNodeId());
						volume.setStorageServerId(netappVolume.getVserver());
						volume.setStorageType("netapp");
						volume.setStorageVendor("NETAPP");
						volume.setSharename(path);

						volumes.add(volume);
					}
				}

				DatastoreVolumes dsVolumes = new DatastoreVolumes(vsphereDatastore, null, volumes);
				datastoreVolumesList.add(dsVolumes);
			}
			// The same clone prefix is used for every vSphere node in one run, since it depends
			// only on the policy snapshot.
			String clonePrefix = getClonePrefix();
			VmdkMountSpec vmdkMountSpec = new VmdkMountSpec(vSphereNode, vmVmdksList, datastoreVolumesList, false,
					clonePrefix);
			vmdkMountSpecs.put(vSphereNode, vmdkMountSpec);
		}
		return vmdkMountSpecs;
	}

	/**
	 * For example, a policy snapshot id of 42 gives "ecx_rman_42".
	 */
	private String getClonePrefix() {
		String clonePrefix = "ecx_rman_" + taskContext.getJobsessionContext().getPolicySnapshot().getId();
		return clonePrefix;
	}

	private VSphereNode getVsphereNode(String vsphereUrl) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		VSphereNode vSphereNode = appProtectionUtils.getVSphereNode(vsphereUrl, userContext);
		return vSphereNode;
	}

	/**
	 * Creates the server's set on first use, then adds the volume info to it.
	 */
	private void addToServerAndVolumes(Map<String, Set<DatabaseInfo.VolumeInfo>> serversAndVolumes, String appServerUrl,
			DatabaseInfo.VolumeInfo volumeInfo) {
		Set<DatabaseInfo.VolumeInfo> volumes = serversAndVolumes.get(appServerUrl);
		if (volumes == null) {
			volumes = new HashSet<>();
			serversAndVolumes.put(appServerUrl, volumes);
		}
		volumes.add(volumeInfo);
	}

	/**
	 * Returns a one-element list of the server's node info plus the protection time, the shape the
	 * provider's backup and rescan calls take.
	 */
	private List<Map<String, String>> getGuestInfos(AppServer appServer) {
		Map<String, String> guestInfoMap = commonsFactory.getUtils().getAppNodeInfo(appServer,
				taskContext.getJobsessionContext().getRunAsUserContext());
		addProtectionTime(guestInfoMap);
		List<Map<String, String>> guestInfos = new ArrayList<>();
		guestInfos.add(guestInfoMap);
		return guestInfos;
	}

	/**
	 * Uses the job's recorded protection time when present, else the current time, stored in
	 * milliseconds as a decimal string, e.g. 1500 becomes "1500"; a non-Long property would throw
	 * a ClassCastException.
	 */
	private void addProtectionTime(Map<String, String> guestInfoMap) {
		Object objProtectionTime = taskContext.getJobsessionContext().getProperty("APPLICATION_PROTECTION_TIME");
		long protectionTime = objProtectionTime == null ? System.currentTimeMillis() : ((Long) objProtectionTime).longValue();
		guestInfoMap.put("PROTECTION_TIME", Long.toString(protectionTime));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getRmanCatalogOptions(Set<DatabaseInfo> databases) {
		Map<String, Object> options = new HashMap<>();
		options.put("ORACLE_BACKUP_TYPE", "ORACLE_RMAN_CATALOG");
		
		Object objMetadata = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_BACKUP_METADATA");
		if (objMetadata == null) {
			logger.error("Failed to get backup meta data");
			throw new XSBException("Failed to get backup meta data");
		}

		// we can pick up any database instance to find out the backup metadata for this server
		String metatdataPk = null;
		// Takes the key from the first protected database met in set iteration order, since any
		// one leads to this server's backup metadata.
		for (DatabaseInfo database : databases) {
			if (database.isProtected()) {
				metatdataPk = database.getBackupMetatdataPk();
				break;
			}
		}
		if (metatdataPk == null) {
			logger.error("Failed to find any backup metadata to perform rman cataloging");
			return options;
		}
		Map<String, Map> backupMetaData = (Map<String, Map>) objMetadata;
		Map metadata = backupMetaData.get(metatdataPk);
		if (metadata == null) {
			logger.error("Failed to get any backup metadata to perform rman cataloging");
			return options;
		}
		options.put("BACKUP_METADATA", metadata);
		// Combines the storage volume and virtual disk mappings into one list, each entry pairing
		// a "source" map with a "clone" map.
		List<Map<String, Object>> diskMappings = new ArrayList<>();
		List<Map<String, Object>> diskMappingsVolumes = getDiskMappingsForVolumes();
		diskMappings.addAll(diskMappingsVolumes);
		List<Map<String, Object>> diskMappingsVDisks = getDiskMappingsForVirtualDisks();
		diskMappings.addAll(diskMappingsVDisks);
		options.put("DISK_MAPPINGS", diskMappings);
		
		//
		// remote rman cataloging
		//
		if (rmanCatalogingInfo.isRmanRemoteCataloging()) {
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
			ApplicationDatabases.ApplicationDatabase rmanRemoteDatabase = appProtectionUtils
					.getApplicationDatabse(rmanCatalogingInfo.getRmanRemoteDbHref(), userContext);
			
			DatabaseUser dbUser = appProtectionUtils.getDatabseUser(rmanCatalogingInfo.getRmanRemoteUserHref(),
					userContext);
			String password = identityUserMisc.getDecryptedPassword(dbUser.getId());
			
			RManCatalogData rmanCatalogData = new RManCatalogData();
			rmanCatalogData.setDatabaseName(rmanRemoteDatabase.getName());
			rmanCatalogData.setDatabasePk(rmanRemoteDatabase.getId());
			rmanCatalogData.setUsername(dbUser.getUsername());
			rmanCatalogData.setPassword(password);
			// finally set rman remote cataloging info in the option
			options.put("RMAN_REMOTE_CATALOG_INFO", rmanCatalogData);
		}
		return options;
	}

	/**
	 * Turns each mounted volume map with a clone into a source/clone pair; maps without a clone
	 * are logged and skipped. An NFS file-server source with a server and share name gets uuid
	 * "server:share", e.g. "fs1:/vol/db"; any other source gets its disk id in lower case,
	 * replaced by the original source disk id when the volume was a mirror.
	 */
	private List<Map<String, Object>> getDiskMappingsForVolumes() {
		List<Map<String, Object>> diskMappings = new ArrayList<>();
		if (applicationServerVolumeMaps == null) {
			return diskMappings;
		}

		for (ApplicationServerVolumeMaps appServerVolumeMap : applicationServerVolumeMaps) {
			List<VolumeMap> volumeMaps = appServerVolumeMap.getVolumeMaps();
			for (VolumeMap volumeMap : volumeMaps) {
				Volume sourceVol = volumeMap.getSource();
				Volume cloneVol = volumeMap.getClone();
				if (cloneVol == null) {
					LogUtil.jobLogWarn(logger, "Clone volume is null for source volume (" + sourceVol.getName() + ")");
					continue;
				}
				// if the source volume is derived from a mirror volume, use the disk id
				// of the original source volume
				String sourceVolId = sourceVol.getDiskId();
				// The mounted volume's id is the mirror volume id when a mirror was used, which is
				// the key mountDatabaseVolumes stored.
				String mirrorSourceVolId = volumeSourceToMirrorMappings.get(sourceVol.getId());
				if (mirrorSourceVolId != null) { // mirror volume was present
					sourceVolId = mirrorSourceVolId;
				}

				String storageType = sourceVol.getDiskType();

				if (null == storageType) {
					LogUtil.jobLogWarn(logger,
							"Source volume diskType is null for volume (" + sourceVol.getName() + ")");
				}


				Map<String, Object> source = new HashMap<>();
				source.put("type", storageType);
				source.put("vendor", sourceVol.getStorageVendor());

				if ((null != storageType && storageType.equalsIgnoreCase("NFS")) && (null != sourceVol.getStorageVendor()
						&& sourceVol.getStorageVendor().equalsIgnoreCase("FileServer")) && (null != sourceVol.getServer() && !sourceVol.getServer().isEmpty())
						&& (null != sourceVol.getSharename())) {
					String fileServerUUID = sourceVol.getServer().get(0) + ":" + sourceVol.getSharename();
					source.put("uuid", fileServerUUID);
				} else {
					source.put("uuid", null != sourceVolId ? sourceVolId.toLowerCase() : sourceVolId);
				}
				
				source.put("server", sourceVol.getServer());
				source.put("sharename", sourceVol.getSharename());

				Map<String, Object> clone = new HashMap<>();
				clone.put("type", storageType);
				clone.put("vendor", cloneVol.getStorageVendor());
				// The clone's disk id is passed unchanged, without the lower-casing applied to the
				// source.
				clone.put("uuid", cloneVol.getDiskId());
				clone.put("server", cloneVol.getServer());
				clone.put("sharename", cloneVol.getSharename());

				Map<String, Object> mapping = new HashMap<>();
				mapping.put("source", source);
				mapping.put("clone", clone);

				diskMappings.add(mapping);
			}
		}
		return diskMappings;
	}

	/**
	 * Turns each cloned virtual disk into a source/clone pair of type "Virtual disk" and vendor
	 * "VMware", using the source's backing UUID and the clone's UUID; null lists and missing
	 * clones are skipped.
	 */
	private List<Map<String, Object>> getDiskMappingsForVirtualDisks() {
		List<Map<String, Object>> diskMappings = new ArrayList<>();
		if (vmdkMountInfos == null) {
			return diskMappings;
		}

		for (Map.Entry<VSphereNode, VmdkMountInfo> vmdkMountInfoEntry : vmdkMountInfos.entrySet()) {
			VmdkMountInfo vmdkMountInfo = vmdkMountInfoEntry.getValue();
			List<VmVDiskMaps> vmDiskMaps = vmdkMountInfo.getVmVDiskMapsList();
			if (vmDiskMaps == null) {
				continue;
			}
			for (VmVDiskMaps vmVDiskMaps : vmDiskMaps) {
				List<VDiskMap> vDiskMaps = vmVDiskMaps.getVDiskMaps();
				if (vDiskMaps == null) {
					continue;
				}
				for (VDiskMap vDiskMap : vDiskMaps) {
					VsphereVDisk sourceDisk = vDiskMap.getSource();
					VDisk cloneDisk = vDiskMap.getClone();
					if (cloneDisk == null) {
						logger.info("Clone disk is null for :" + sourceDisk.getName());
						continue;
					}
					String storageType = "Virtual disk";
					Map<String, String> source = new HashMap<>();
					source.put("type", storageType);
					source.put("vendor", "VMware");
					source.put("uuid", sourceDisk.getBackingUuid());

					Map<String, String> clone = new HashMap<>();
					clone.put("type", storageType);
					clone.put("vendor", "VMware");
					clone.put("uuid", cloneDisk.getUuid());

					Map<String, Object> mapping = new HashMap<>();
					mapping.put("source", source);
					mapping.put("clone", clone);

					diskMappings.add(mapping);
				}
			}
		}
		return diskMappings;
	}

	/**
	 * Lists only protected databases, with id, name, instance id and instance; unprotected ones
	 * are logged and left out.
	 */
	private List<BackupInfo> getBackupInfos(Set<DatabaseInfo> databases) {
		List<BackupInfo> backupInfos = new ArrayList<>();
		for (DatabaseInfo databaseInfo : databases) {
			if (!databaseInfo.isProtected()) {
				logger.info("Not performing rman cataloging for database " + databaseInfo.getName());
				continue;
			}
			BackupInfo backupInfo = new BackupInfo();
			backupInfo.setDbId(databaseInfo.getId());
			backupInfo.setDb(databaseInfo.getName());
			backupInfo.setInstanceId(databaseInfo.getInstanceId());
			backupInfo.setInstance(databaseInfo.getInstance());
			backupInfos.add(backupInfo);
		}
		return backupInfos;
	}
}
