/*
 * Drives storage-array snapshots for an application protection task. From the databases or OS
 * volumes to protect, it works out which volumes to snapshot on each storage server and builds a
 * VolumeSnapshotsInfo from the policy settings. It then hands that to VolumeSnapshotHandler,
 * either in one synchronous call or as a prepare, start and get-or-cancel sequence. It also
 * publishes values into the job session context for later steps: protection time, mirror or
 * replication labels, and VM snapshot options with VM and disk sets. The setters for task context,
 * policy handler, databases and volumes must run before any perform or prepare method, because
 * those methods read these fields.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.common.PolicyHandler;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.VsphereNode;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderVolumeGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.SourceVolumeNotInVolumeGroupException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every container lookup or injection its own instance, which matters
 * because the fields below hold per-task mutable state.
 */
@Component
@Scope("prototype")
public class StorageProcessor {

	private static final Logger logger = LoggerFactory.getLogger(StorageProcessor.class);

	@Autowired
	private ApplicationProtectionUtils protectionUtils;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private DBDiskResolver dbDiskResolver;

	@Autowired
	VolumeSnapshotHandler volumeSnapshotHandler;

	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Null until setTaskContext is called; every perform, prepare and VM method reads it, so it
	 * must be set first.
	 */
	private TaskContext taskContext;
	private PolicyHandler policyHandler;

	/**
	 * Keyed by application server. It is read by the non-osvolume snapshot path and iterated
	 * without a null check by performVMSnapshots.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	/**
	 * Overwritten by every perform and prepare entry point, so after a call it holds that call's
	 * per-server volume sets.
	 */
	private Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> primaryVolumesToProtect;

	/**
	 * Grows by two entries, the snapshot prefix and the backward-compatible prefix, each time
	 * getVolumeSnapshotsInfo runs, and is never cleared. Two snapshot passes on one instance
	 * therefore leave four entries.
	 */
	private List<String> snapLabels = new ArrayList<>();
	/**
	 * Final so its reference never changes. The same list is handed to every VolumeSnapshotsInfo
	 * built here and returned by getStorageServersToCatalog.
	 */
	private final List<StorageServer> storageServersToCatalog = new ArrayList<StorageServer>();

	/**
	 * Loaded from the session property JOB_HELPER at the start of each public perform or prepare
	 * entry point. getVolumeSnapshotsInfo needs it only when the task parameters carry no
	 * subpolicyId.
	 */
	private ProtectionJobHelper protectionJobHelper;

	/**
	 * Matched case-insensitively by isVMwareStorageVendor; adding a vendor name to this array
	 * extends that check.
	 */
	private String[] vMwareStorageVendors = new String[] { "VMware" };

	/**
	 * Used as the OS-volume source for snapshots. performVMSnapshots also looks it up by an
	 * application server's active URL, so its keys are expected to be those URLs.
	 */
	private Map<String, Set<Volumes.Volume>> volumesToProtect;

	/**
	 * Forwards the updater to the two collaborators that report status; this class keeps no
	 * reference of its own.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
		dbDiskResolver.setStatusUpdater(statusUpdater);
	}

	/**
	 * Returns the field itself, not a copy, so changes made by the caller are seen by this
	 * processor.
	 */
	public List<StorageServer> getStorageServersToCatalog() {
		return storageServersToCatalog;
	}

	public List<String> getSnapLabels() {
		return snapLabels;
	}

	public Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> getPrimaryVolumesToProtect() {
		return primaryVolumesToProtect;
	}

	public void setPrimaryVolumesToProtect(
			Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> primaryVolumesToProtect) {
		this.primaryVolumesToProtect = primaryVolumesToProtect;
	}

	public void setPolicyHandler(PolicyHandler policyHandler) {
		this.policyHandler = policyHandler;
	}

	public void setTaskContext(TaskContext taskContext) {
		this.taskContext = taskContext;
	}

	public void setDatabasesToProtect(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		this.databasesToProtect = databasesToProtect;
	}

	public void setVolumesToProtect(Map<String, Set<Volumes.Volume>> volumesToProtect) {
		this.volumesToProtect = volumesToProtect;
	}

	/**
	 * JOB_HELPER is loaded before the snapshots because sub-policy id lookup may need it. The
	 * protection time is recorded only after performVolumeSnapshots returns, so nothing is saved
	 * if it throws.
	 */
	public void performStorageSnapshots(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		this.protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");

		performVolumeSnapshots(snapshotTaskProgressCollector);

		saveProtectionTime();
	}

	private void performVolumeSnapshots(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

		// The application type "osvolume" selects volumesToProtect as the source; any other type
		// derives the volumes from databasesToProtect.
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(volumesToProtect);
		} else {
			primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
		}

		String subPolicyName = this.policyHandler.getSwfPolicyInfo().getStoragePrimarySnapshotSubPolicyName();
		// The primary storage snapshot always runs with primary=true and sub-policy type
		// "SNAPSHOT".
		performVolumeSnapshots(primaryVolumesToProtect, true, subPolicyName, "SNAPSHOT", snapshotTaskProgressCollector);
	}

	private void performVolumeSnapshots(Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> volumesToSnapshot,
										boolean primary, String subPolicyName, String subPolicyType,
										SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

		// The builder never reads its progress-collector parameter, so null is passed; the
		// collector goes only to the handler call.
		VolumeSnapshotHandler.VolumeSnapshotsInfo volumeSnapshotsInfo = getVolumeSnapshotsInfo(volumesToSnapshot, primary, subPolicyName, subPolicyType, null);

		this.volumeSnapshotHandler.performVolumeSnapshots(volumeSnapshotsInfo, this.taskContext, snapshotTaskProgressCollector);

	}

	/**
	 * Collects policy name and id, sub-policy data, label, prefix and FlashCopy pool mappings into
	 * one object for VolumeSnapshotHandler. As a side effect it appends to snapLabels.
	 */
	private VolumeSnapshotHandler.VolumeSnapshotsInfo getVolumeSnapshotsInfo(Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> volumesToSnapshot,
													   boolean primary, String subPolicyName, String subPolicyType,
													   SnapshotTaskProgressCollector snapshotTaskProgressCollector) {

		// A sub-policy id given explicitly in the task parameters takes precedence over the id
		// looked up by name.
		String subPolicyId = (String)taskContext.getParameters().getParameter("subpolicyId");
		if (subPolicyId == null) {
			// Reached only with no subpolicyId parameter; this needs protectionJobHelper loaded,
			// which the public entry points do first.
			subPolicyId = this.protectionJobHelper.getSubPoilicyId(subPolicyName);
		}

		VolumeSnapshotHandler.VolumeSnapshotsInfo volSnapshotInfo = new VolumeSnapshotHandler.VolumeSnapshotsInfo();
		volSnapshotInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
		volSnapshotInfo.setPrimary(primary);
		volSnapshotInfo.setPolicyName(this.policyHandler.getPolicyDTO().getName());
		volSnapshotInfo.setSubPolicyName(subPolicyName);
		volSnapshotInfo.setSubPolicyType(subPolicyType);
		String snapshotLabel = this.policyHandler.getSnapshotLabel(subPolicyName);
		volSnapshotInfo.setSnapshotLabel(snapshotLabel);
		volSnapshotInfo.setPolicyId(this.policyHandler.getPolicyDTO().getId());
		String snapshotPrefix = this.policyHandler.getSnapshotPrefix(subPolicyId, subPolicyName);
		volSnapshotInfo.setSnapshotPrefix(snapshotPrefix);
		String snapPrefixBackwardCompT = this.policyHandler.getBackwardSnapPrefix(subPolicyName);
		// Both the current prefix and the backward-compatible prefix are recorded, so callers of
		// getSnapLabels can match snapshots named under either form.
		snapLabels.add(snapshotPrefix);
		snapLabels.add(snapPrefixBackwardCompT);
		volSnapshotInfo.setStorageServersToCatalog(this.storageServersToCatalog);
		// Target pool mappings for regular and incremental FlashCopy come from the same sub-policy
		// name as the rest of this info.
		volSnapshotInfo.setmDiskGrpId(this.policyHandler.getFlashCopyTargetSGPoolMapping(subPolicyName));
		volSnapshotInfo.setmDiskIncGrpId(this.policyHandler.getIncFlashCopyTargetSGPoolMapping(subPolicyName));
		volSnapshotInfo.setSubPolicyId(subPolicyId);
		return volSnapshotInfo;
	}

	/**
	 * Pure delegation; it uses no state from this processor.
	 */
	public void performVolumeSnapshotsCondense() {
		this.volumeSnapshotHandler.performVolumeSnapshotsCondense();
	}

	/**
	 * True only on a case-insensitive match with an entry of vMwareStorageVendors. For example
	 * "vmware" gives true, while null gives false because equalsIgnoreCase(null) is false.
	 */
	private boolean isVMwareStorageVendor(String storageVendor) {
		for (String vendor : vMwareStorageVendors) {
			if (vendor.equalsIgnoreCase(storageVendor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The two checks are independent. When both flags are set, replication runs second and
	 * overwrites JOB_CONTEXT_MIRROR_LABELS with its own one-element list, since both write the
	 * same keys.
	 */
	public void processMirrorAndReplication() {
		if (policyHandler.getSwfPolicyInfo().isIbmGlobalMirrorBackup()) {
			setInfoForGlobalMirror();
		}

		if (policyHandler.getSwfPolicyInfo().isCommonStorageReplicationBackup()) {
			setInfoForReplication();
		}
	}

	/**
	 * The sub-policy id comes from the policy info by name, not from task parameters, and the
	 * label uses the FlashCopy prefix instead of the snapshot prefix.
	 */
	private void setInfoForGlobalMirror() {
		List<String> mirrorLabels = new ArrayList<>();

		String subPolicyName = policyHandler.getSwfPolicyInfo().getIbmSvcGlobalMirrorSubPolicyName();
		String subPolicyId = this.policyHandler.getSwfPolicyInfo().getSubPolicyIdFromSubPolicyName(subPolicyName);
		String snapshotPrefix = this.policyHandler.getFlashCopyPrefix(subPolicyId, subPolicyName);
		mirrorLabels.add(snapshotPrefix);

		// The source databases and OS volumes are published next to the labels so a later step can
		// tie mirror copies back to their sources.
		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_DATABASES", databasesToProtect);
		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_OSVOLUMES", volumesToProtect);
		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_MIRROR_LABELS", mirrorLabels);
	}

	private void setInfoForReplication() {
		List<String> mirrorLabels = new ArrayList<>();

		String subPolicyName = policyHandler.getSwfPolicyInfo().getCommonStorageReplicationSubPolicyName();
		String subPolicyId = this.policyHandler.getSwfPolicyInfo().getSubPolicyIdFromSubPolicyName(subPolicyName);
		// Unlike global mirror, replication labels use the ordinary snapshot prefix.
		String snapshotPrefix = this.policyHandler.getSnapshotPrefix(subPolicyId, subPolicyName);
		mirrorLabels.add(snapshotPrefix);

		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_DATABASES", databasesToProtect);
		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_SOURCE_OSVOLUMES", volumesToProtect);
		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_MIRROR_LABELS", mirrorLabels);
	}

	private void saveProtectionTime() {
		// Wall-clock milliseconds since the epoch, taken when the snapshot step finishes or, for
		// the async paths, when preparation finishes.
		long protectionTime = System.currentTimeMillis();
		this.taskContext.getJobsessionContext().setProperty("APPLICATION_PROTECTION_TIME", protectionTime);
	}

	/**
	 * VM snapshot options for a VM-side step driven by this storage protection. No VM snapshot, no
	 * memory, no consistency VMs and no scripts; only the per-host concurrency comes from policy,
	 * read through any one sub-policy name.
	 */
	private void setVmSnapshotOptions() {
		Map<String, Object> vmSnaphotOptions = new HashMap<String, Object> ();
		vmSnaphotOptions.put("takesnapshot", false);
		int concurrentSnapshots = PolicyUtils.getConcurrentSnapshotsOnHost(this.policyHandler.getProtectionJobHelper(), this.policyHandler.getSwfPolicyInfo().getAnySubPolicyName());
		vmSnaphotOptions.put("concurrentsnapshotsonesx", concurrentSnapshots);
		vmSnaphotOptions.put("includememory", false);
		vmSnaphotOptions.put("consistency", false);
		vmSnaphotOptions.put("consistencyvms", Collections.EMPTY_LIST);
		vmSnaphotOptions.put("truncateapplicationlogs", false);
		vmSnaphotOptions.put("scriptvms", Collections.EMPTY_LIST);

		this.taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY", vmSnaphotOptions);
	}

	/**
	 * Storage-backed disks are resolved first and VMware disks second, over the same set, so both
	 * resolvers see every database disk.
	 */
	public void resolveDBDiskStorage(Set<DatabaseInfo.DBDiskInfo> allDatabaseDisks) {
		dbDiskResolver.resolveDatabaseStorages(allDatabaseDisks, this.taskContext);

		dbDiskResolver.resolveVMwareDisks(allDatabaseDisks, this.taskContext);
	}


	/**
	 * Walks every discovered database per application server and resolves the VM behind the
	 * server's active URL, caching it per URL in appServerAndVmMap. It stamps the vSphere id onto
	 * database, instance and disk info. For VMware-protectable databases it gathers VM URLs and
	 * disk ids and publishes them with snapshot options for another policy's VM step.
	 */
	public void performVMSnapshots() {

		Set<String> vmsToProtect = new HashSet<String> ();
		Set<String> virtualDisksToProtect = new HashSet<String> ();

		UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();
		Map<String, UrlAndVmInfo> appServerAndVmMap = new HashMap<> ();

		// Instance info from discovery, keyed by primary key; it may be absent, which the null
		// check further down allows.
		@SuppressWarnings("unchecked")
		Map<String, DiscoverResult.InstanceInfo> appInstances = (Map<String, DiscoverResult.InstanceInfo>) this.taskContext.
				getJobsessionContext().getProperty("JOB_CONTEXT_APPLICATION_INSTANCES");

		for(Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> vmAndDbsEntry: this.databasesToProtect.entrySet()) {

			ApplicationServerInfo appServerInfo = vmAndDbsEntry.getKey();
			Set<DatabaseInfo> databases = vmAndDbsEntry.getValue();

			for(DatabaseInfo database: databases) {

				// Databases not discovered are skipped entirely: no vSphere id is stamped and
				// nothing is collected for them.
				if (!database.isDiscovered()) {
					// Only database discovered will be protected
					continue;
				}

				String activeServerUrl = appServerInfo.getActiveServerUrl();

				UrlAndVmInfo urlAndVm = appServerAndVmMap.get(activeServerUrl);
				// Looked up for every database, even when the VM for this URL is already cached,
				// because the vSphere id check below needs it.
				AppServer appServer = this.protectionUtils.getAppServer(activeServerUrl, userContext);

				String appServerId = appServer.getVsphereId();
				// An application server with a null or blank vSphere id, such as "  ", is not on
				// vSphere, so its databases are skipped.
				if ((appServerId == null) || (appServerId.trim().length() == 0)) {
					continue;
				}

				// Cache miss: the VM, its vSphere node and the app-server-to-VM record are
				// resolved once per active URL. A failure below skips only this database; nothing
				// is cached, so the next database on the same server tries again.
				if (urlAndVm == null) {
					String vmToProtect = protectionUtils.getAppServerVmUrl(activeServerUrl, userContext);
					if ((vmToProtect == null) || (vmToProtect.length() == 0)) {
						logger.error("No vms found for the database");
						continue;
					}

					VSphereVms.VSphereVm vsphereVm = protectionUtils.getVSphereVm(vmToProtect, userContext);

					if (vsphereVm == null) {
						logger.error("Failed to get the vm for the database");
						continue;
					}

					VsphereNode vsphereNode = protectionUtils.getVsphereNode(vsphereVm.getVsphereUrl(), userContext);

					DiscoverResult.VmInfo vmInfo = new DiscoverResult.VmInfo();
					vmInfo.setName(vsphereVm.getName());
					vmInfo.setUuid(vsphereVm.getUuid());
					// The host field gets the vSphere node name, while the ESX host is the VM's
					// own host id.
					vmInfo.setHost(vsphereNode.getName());

					vmInfo.setEsxHost(vsphereVm.getHostId());

					String allServersUrl = appServerInfo.getAllServersUrl();
					protectionUtils.getAppServers(allServersUrl, userContext);

					DiscoverResult.AppServerVmInfo appServerVmInfo = new DiscoverResult.AppServerVmInfo();
					appServerVmInfo.setAppServerId(appServer.getId());
					appServerVmInfo.setAppServerName(appServer.getName());
					appServerVmInfo.setVmName(vsphereVm.getName());
					appServerVmInfo.setVmUuid(vsphereVm.getUuid());
					appServerVmInfo.setVsphereId(vsphereNode.getId());
					appServerVmInfo.setVsphereName(vsphereNode.getName());
					appServerVmInfo.setEsxHost(vsphereVm.getHostId());
					// Instance info expects an array, so the single record for this server is
					// wrapped in a one-element array.
					DiscoverResult.AppServerVmInfo appServerVmInfos[] = new DiscoverResult.AppServerVmInfo[] {appServerVmInfo};


					// The cache entry keeps the VM URL, VM info, the server record and the vSphere
					// node id for every later database on this active URL.
					urlAndVm = new UrlAndVmInfo(vmToProtect, vmInfo, appServerVmInfos, vsphereNode.getId());
					appServerAndVmMap.put(activeServerUrl, urlAndVm);
				}


				// The vSphere id is stamped whether or not the database is protectable by VMware,
				// so discovery data records where it runs.
				if (database.getDiscoverDbInfo() != null) {
					database.getDiscoverDbInfo().setVsphereId(urlAndVm.getVsphereId());

					if (appInstances != null) {
						// Instances are matched through the database's parent primary key.
						DiscoverResult.InstanceInfo instanceInfo = appInstances.get(database.
								getDiscoverDbInfo().getParentPrimaryKey());

						if (instanceInfo != null) {
							instanceInfo.setAppServerVmInfos(urlAndVm.getAppServerVmInfos());
							instanceInfo.setVsphereId(urlAndVm.getVsphereId());
						}
					}
				}

				Set<DatabaseInfo.DBDiskInfo> disks = database.getDisks();
				// Each disk with discovery info is tagged with the same vSphere id as its
				// database.
				for(DatabaseInfo.DBDiskInfo disk: disks) {
					DisksInfo diskInfo = disk.getDiscoverDisksInfo();
					if (diskInfo != null) {
						diskInfo.setVsphereId(urlAndVm.getVsphereId());
					}
				}


				// Only VMware-protectable databases add VMs and disks to the sets published below.
				if (database.isProtectableByVMware()) {

					vmsToProtect.add(urlAndVm.getUrl());
					database.getDiscoverDbInfo().setVmInfo(urlAndVm.getVmInfo());

					// Add the vdisks to protect
					for(DatabaseInfo.DBDiskInfo disk: disks) {
						String diskId = disk.getId();
						// Sets remove duplicates, so a VM or disk shared by several databases
						// appears once.
						virtualDisksToProtect.add(diskId);
					}

					if (volumesToProtect != null) {
						// Set virtual machine info in those volume info
						Set<Volumes.Volume> dbVolumes = volumesToProtect.get(activeServerUrl);
						if (dbVolumes != null) {
							for(Volumes.Volume vol: dbVolumes) {
								vol.setVmInfo(urlAndVm.getVmInfo());
								vol.setVsphereId(urlAndVm.getVsphereId());
							}
						}
					}
				}

			}
		}

		// With no VM collected, none of the session properties below are written.
		if (vmsToProtect.size() == 0) {
			return;
		}

		// Options are published before the VM and disk sets; all four values are written together.
		setVmSnapshotOptions();

		this.taskContext.getJobsessionContext().
			setProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY", vmsToProtect);

		this.taskContext.getJobsessionContext().
			setProperty("JOB_CONTEXT_VDISKS_TO_PROTECT_FROM_ANOTHER_POLICY", virtualDisksToProtect);

		// Always set to true whenever at least one VM is published.
		this.taskContext.getJobsessionContext().
			setProperty("JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED", true);
	}

	/**
	 * One resolved VM per active application server URL: the VM URL, its discovery VmInfo, the
	 * server-to-VM records and the vSphere node id.
	 */
	static class UrlAndVmInfo {
		private String url;
		private DiscoverResult.VmInfo vmInfo;
		private DiscoverResult.AppServerVmInfo[] appServerVmInfos;
		private String vsphereId;

		public UrlAndVmInfo(String url, DiscoverResult.VmInfo vmInfo, DiscoverResult.AppServerVmInfo[] appServerVmInfos, String vsphereId) {
			this.url = url;
			this.vmInfo = vmInfo;
			this.appServerVmInfos = appServerVmInfos;
			this.vsphereId = vsphereId;
		}

		public String getUrl() {
			return url;
		}

		public DiscoverResult.VmInfo getVmInfo() {
			return vmInfo;
		}

		public DiscoverResult.AppServerVmInfo[] getAppServerVmInfos() {
			return appServerVmInfos;
		}

		public String getVsphereId() {
			return vsphereId;
		}
	}

	//Asynch
	private boolean asyncSnapshotStarted = false;
	/**
	 * Returned by prepare, replaced by the return of start, and then consumed either by get or by
	 * delete on cancel.
	 */
	private List<VolumeSnapshotHandler.VolumeSnapshotsAsyncInfo> volSnapshotsAsyncInfos;

	/**
	 * Async entry point. It only prepares, and it records the protection time now, before the
	 * snapshots are started.
	 */
	public void prepareStorageSnapshotsAsync(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		this.protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");

		prepareVolumeSnapshotsAsync(snapshotTaskProgressCollector);

		saveProtectionTime();
	}

	private void prepareVolumeSnapshotsAsync(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		// Reset so that a start from an earlier run cannot let getOrCancelVolumeSnapshotsAsync
		// collect from this new preparation.
		asyncSnapshotStarted = false;
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(volumesToProtect);
		} else {
			primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
		}

		String subPolicyName = this.policyHandler.getSwfPolicyInfo().getStoragePrimarySnapshotSubPolicyName();
		prepareVolumeSnapshotsAsync(primaryVolumesToProtect, true, subPolicyName, "SNAPSHOT", snapshotTaskProgressCollector);
	}

	public void prepareIbmSafeGuardStorageSnapshotsAsync(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		this.protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");

		prepareIbmSafeGuardVolumeSnapshotsAsync(snapshotTaskProgressCollector);

		saveProtectionTime();
	}

	private void prepareIbmSafeGuardVolumeSnapshotsAsync(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		asyncSnapshotStarted = false;
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(volumesToProtect);
		} else {
			primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(databasesToProtect);
		}

		String subPolicyName = this.policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname();
		// Same async preparation as the standard snapshot, but using the SafeGuard sub-policy name
		// and type "SAFEGUARD".
		prepareVolumeSnapshotsAsync(primaryVolumesToProtect, true, subPolicyName, "SAFEGUARD", snapshotTaskProgressCollector);
	}

	private void prepareVolumeSnapshotsAsync(Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> volumesToSnapshot, boolean primary, String subPolicyName, String subPolicyType, SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		VolumeSnapshotHandler.VolumeSnapshotsInfo volumeSnapshotsInfo = getVolumeSnapshotsInfo(volumesToSnapshot, primary, subPolicyName, subPolicyType, null);
		this.volSnapshotsAsyncInfos = this.volumeSnapshotHandler.prepareVolumeSnapshotsASync(volumeSnapshotsInfo, this.taskContext, snapshotTaskProgressCollector);
	}

	/**
	 * The flag is set only after start returns, so if start throws,
	 * getOrCancelVolumeSnapshotsAsync sees false and cancels.
	 */
	public void startVolumeSnapshotsAsync() {
		LogUtil.jobLog(logger, "Starting volume snapshots ");
		this.volSnapshotsAsyncInfos = this.volumeSnapshotHandler.startVolumeSnapshotsASync(this.volSnapshotsAsyncInfos);
		this.asyncSnapshotStarted = true;
		LogUtil.jobLog(logger, "Completed volume snapshots ");
	}

	/**
	 * Snapshots are collected only if they were started and the application-side snapshot
	 * succeeded; otherwise the prepared snapshots are deleted. The not-started check comes first.
	 */
	public void getOrCancelVolumeSnapshotsAsync(boolean appSnapshotSuccess) {
		if (!this.asyncSnapshotStarted) {
			logger.error("Snapshots were not started for the database volume(s).");
			cancelVolumeSnapshotsAsync();
			return;
		}
		if (!appSnapshotSuccess) {
			logger.error("Database protection failed.");
			cancelVolumeSnapshotsAsync();
			return;
		}
		this.volumeSnapshotHandler.getVolumeSnapshotsASync(this.volSnapshotsAsyncInfos);
	}

	private void cancelVolumeSnapshotsAsync() {
		// Null when no prepare has run, in which case there is nothing to delete.
		if (this.volSnapshotsAsyncInfos != null) {
			this.volumeSnapshotHandler.deleteVolumeSnapshotsASync(this.volSnapshotsAsyncInfos);
		}
	}

	/**
	 * Synchronous SafeGuard snapshot; like performStorageSnapshots, it records protection time
	 * only after the snapshots return.
	 */
	public void performIbmSafeGuardSnapshots(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		this.protectionJobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");

		performSafeGuardVolumeSnapshots(snapshotTaskProgressCollector);
		saveProtectionTime();
	}

	private void performSafeGuardVolumeSnapshots(SnapshotTaskProgressCollector snapshotTaskProgressCollector) {
		// The source is chosen the same way as in the standard path: OS volumes for "osvolume",
		// databases otherwise.
		if (ApplicationProtectionUtils.getApplicationType(this.taskContext).equals("osvolume"))
			this.primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshotForOs(this.volumesToProtect);
		else {
			this.primaryVolumesToProtect = VolumeSnapshotHandler.findVolumesToSnapshot(this.databasesToProtect);
		}

		String subPolicyName = this.policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname();

		performIbmSafeGuardVolumeSnapshots(this.primaryVolumesToProtect, true, subPolicyName, "SAFEGUARD", snapshotTaskProgressCollector);
	}

	  private void performIbmSafeGuardVolumeSnapshots(Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> volumesToSnapshot, boolean primary, String subPolicyName, String subPolicyType, SnapshotTaskProgressCollector snapshotTaskProgressCollector)
	  {
	    // Uses the same handler call as the standard snapshot; only the sub-policy name and type
	    // differ.
	    VolumeSnapshotHandler.VolumeSnapshotsInfo volumeSnapshotsInfo = getVolumeSnapshotsInfo(volumesToSnapshot, primary, subPolicyName, subPolicyType, null);
	    this.volumeSnapshotHandler.performVolumeSnapshots(volumeSnapshotsInfo, this.taskContext, snapshotTaskProgressCollector);
	  }

	/**
	 * Checks that every discovered source volume sits in one of the volume groups selected as
	 * destinations for the sub-policy. A mismatch is reported by throwing; the return value is
	 * false when no source volumes were discovered, and true when every one passed.
	 */
	public boolean verifyDestVolumeGroup(String subPolicyName, UserContext userId)
	  {
	    // Entries in this map whose volume set is empty are removed by the final loop below.
	    Map<StorageServer, Set<DatabaseInfo.VolumeInfo>> storageAndVolumeMap = this.dbDiskResolver.getDiscoveredVolume();
	    if (storageAndVolumeMap == null || storageAndVolumeMap.isEmpty())
	    {
	      return false;
	    }

	    List<Object> destinationResources = this.policyHandler.getProtectionJobHelper().getDestinationResources(subPolicyName);
	    // With no destinations, no group is selected for any storage, so every discovered volume
	    // fails the membership check below and throws.
	    if ((destinationResources == null) || (destinationResources.isEmpty()))
	    {
	    	logger.error("No dest volumegroup selected.");
	    	destinationResources = Collections.emptyList();
	    }

	    // Maps a volume group's IBM id to the names of the selected groups on it; these ids are
	    // later matched against StorageServer.getStorageId().
	    Map<String, Set<String>> selectedVolumeGroupSet = new HashMap();
	    for (Object destRes : destinationResources)
	    {
	      // Each destination must be a map carrying an href; anything else makes the policy
	      // invalid.
	      if (!(destRes instanceof Map))
	      {
	    	    String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
	    	    
	    	    LogUtil.jobLogError(logger, message);
	    		throw new InvalidPolicyDefinitionException(message);
	      }
	      Map<?, ?> vgRes = (Map)destRes;
	      try
	      {
	        String vgHref = (String)vgRes.get("href");

	        // Fetches the selected group through its href to learn its name and the storage it
	        // lives on.
	        IBMProviderVolumeGroup vg = protectionUtils.getIBMProviderVolumeGroupFromController(vgHref, userId);

	        String nodeId = vg.getIbmId();
	        Set<String> vgNameSet = selectedVolumeGroupSet.get(nodeId);
	        if (vgNameSet == null)
	        {
	          vgNameSet = new HashSet();
	          selectedVolumeGroupSet.put(nodeId, vgNameSet);
	        }
	        vgNameSet.add(vg.getName());
	      }
	      catch (Exception e)
	      {
	        // If the lookup fails, the group is skipped with a warning when metadata exists, so
	        // any source volume in that group fails the check later. Missing metadata makes the
	        // policy invalid.
	        Object objMetadata = vgRes.get("metadata");
	        if (!(objMetadata instanceof Map))
	        {
	          String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
		    	    
		      LogUtil.jobLogError(logger, message);
	    		throw new InvalidPolicyDefinitionException(message);
	        }
	        Map<?, ?> metaData = (Map)objMetadata;
	        String vgName = (String)metaData.get("name");
	        String nodeName = (String)metaData.get("nodeName");

	        logger.warn("Failed to get volume group {} on {}", vgName, nodeName);
	      }

	    }

	    // An explicit iterator is used so that entries can be removed safely during the walk.
	    for (Iterator<Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>>> iter = storageAndVolumeMap.entrySet().iterator(); iter.hasNext(); )
	    {
	      Map.Entry<StorageServer, Set<DatabaseInfo.VolumeInfo>> entry = (Map.Entry)iter.next();
	      StorageServer storageServer = entry.getKey();
	      Set<String> vgNameSet = (Set)selectedVolumeGroupSet.get(storageServer.getStorageId());
	      Set<DatabaseInfo.VolumeInfo> volSet = (Set)entry.getValue();
	      for (Iterator<DatabaseInfo.VolumeInfo> volIter = volSet.iterator(); volIter.hasNext(); )
	      {
	        DatabaseInfo.VolumeInfo vol = volIter.next();

	        String volName = vol.getName();
	        String vgName = vol.getStorageVolume().getVolumeGroupName();
	        // A source volume in no volume group cannot be checked against the destinations, so it
	        // fails immediately.
	        if (vgName == null)
	        {
	          String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SOURCE_VOLUME_NOT_IN_VOLUMEGROUP, 
	        		  new Object[] {volName, storageServer.getName()});
	          
	          LogUtil.jobLogError(logger, message);
	        	throw new SourceVolumeNotInVolumeGroupException(message);
	        }
	        // Example: groups {"vgA"} selected on storage id "S1". A volume in "vgB" on S1 throws,
	        // and so does a volume in "vgA" on S2, because S2 has no selected set.
	        if (vgNameSet == null || !vgNameSet.contains(vgName))
	        {
	          String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VOLUME_BELONGS_TO_DIFFERENT_VOLUMEGROUP,
	        		  new Object[] {volName, vgName});
	          LogUtil.jobLogError(logger, message);
	          throw new SourceVolumeNotInVolumeGroupException(message);
	          
	        }
	      }
	      // Entries with empty volume sets are removed. If every entry was empty, the method still
	      // returns true, even though no volume was checked.
	      if (volSet.isEmpty()) {
	        iter.remove();
	      }
	    }

	    return true;
	  }
}
