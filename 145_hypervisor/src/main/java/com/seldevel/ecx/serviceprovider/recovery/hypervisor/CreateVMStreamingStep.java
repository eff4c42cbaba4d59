/*
 * Restores each VM of a hypervisor recovery job by registering a new VM and streaming its disk
 * contents into it through a restore proxy, which reads from mounted storage snapshots. run builds
 * one Worker per eligible VM and runs them through Util.runAsync. Each Worker walks a fixed chain
 * of steps: overwrite, create directories, pick a proxy, grant share access, copy config files,
 * register and configure the VM, reconfigure, copy disks, optionally encrypt, and mark as
 * template. The chain stops at the first step that returns false. Per-VM state lives in VmInfo
 * records in vmInfos, which createDirs creates and later steps read and extend, and Workers share
 * that map and the directory cache under synchronized methods. The finally block of run always
 * releases proxies, removes directories of unrelocated VMs when the job has failed dependencies,
 * and deletes the auth session.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmUpdater;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorRestoreProxy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorProxyGetSiteException;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Timer;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each job run its own instance, which matters because the fields below hold
 * per-run state assigned in run.
 */
@Component("RECOVERY_HYPERVISOR_CreateVMStreamingStep")
@Scope("prototype")
public class CreateVMStreamingStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(CreateVMStreamingStep.class);

	private HypervisorJobContext  hjc;
	private StorageContext        sc;
	private HypervisorContext     hc;
	private StepLogger            stepLogger;
	private CreateVmUtil          vmUtil;
	/**
	 * Cache of directories already created, keyed by volume key and then by lower-cased requested
	 * path, mapping to the path createDirectory returned. It lets VMs and disks that ask for the
	 * same directory on one volume reuse it instead of creating it again.
	 */
	private final Map<String, Map<String, String>> volumePathDestPath = new HashMap<String, Map<String, String>>();
	/**
	 * Per-VM restore state keyed by VM URI; filled by createDirs and read by every later step and
	 * by the cleanup in the finally block of run.
	 */
	private final Map<String, VmInfo> vmInfos = new HashMap<String, VmInfo>();

	@Autowired
	private AuthService authService;

	/**
	 * Auth session created in run, passed to proxy calls, and deleted in the finally block of run.
	 */
	private SessionIdentifier sessionId;

	@Autowired
	private OssmProxyService ossmProxyService;

	@Autowired
	private ApplicationUtils applicationHelperUtils;

	@Autowired
	private JobObserverHandler jobObserverHandler;

	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_CREATEVM;
	}

	/**
	 * Creates the config directory for the VM's new name on its migrate config volume, plus one
	 * directory per included vdisk on that disk's migrate volume, then records the resulting paths
	 * in a new VmInfo. An already-mounted VM returns true at once and records nothing here. Any
	 * failure returns false: createDir reports and marks the dependency failed, while a vdisk with
	 * no migrate datastore returns false after only a log line.
	 */
	private synchronized boolean createDirs(VM vm, int i, int n)
	{
		if (vm.getMounted() != null) {
			return true;
		}

		HypervisorVolume destConfVolume = vm.getMigrateConfVolume(hjc, hc).getVolume();
		// The new VM name doubles as the directory name, so the config and disks of one VM land in
		// same-named directories, possibly on different volumes.
		String name = vm.getTarget().getNewName(hjc, true);

		// Create dir for VM config
		String newDir = createDir(vm, destConfVolume, name);
		if (newDir == null) {
			// Error, continue to next target
			return false;
		}

		// Create dir for each VDisk
		List<VDisk> vdisks = vm.getVDisks(hjc);
		List<VDiskInfo> vDiskInfos = new ArrayList<VDiskInfo>(vdisks.size());
		for (VDisk vdisk : vdisks) {
			// Excluded disks get no directory and no VDiskInfo, so the later steps neither
			// reconfigure nor restore them.
			if(vdisk.isExcludedFromBackup()) {
				continue;
			}
			Datastore destVDiskDs = vdisk.getMigrateDatastore(hjc);
			if (destVDiskDs == null) {
				logger.info("VDisk migrate datastore is null");
				return false;
			}
			HypervisorVolume destVDiksVolume = vm.getMigrateVolume(destVDiskDs, hc);
			// When the VM has no migrate volume for this datastore, the volume is looked up
			// directly in the hypervisor context by the datastore's volume key.
			if (destVDiksVolume == null) {
				destVDiksVolume = hc.getVolume(destVDiskDs.getHypervisorVolumeKey());
			}
			String newDirVDisk = createDir(vm, destVDiksVolume, name);
			if (newDirVDisk == null) {
				return false;
			}
			vDiskInfos.add(new VDiskInfo(vdisk, new PathInfo(destVDiksVolume, newDirVDisk, vdisk.getFilename())));
		}

		vmInfos.put(vm.getUri(), new VmInfo(vm,
											name,
											new PathInfo(destConfVolume, newDir, vm.getCbtSourceVmx()),
											vDiskInfos));

		return true;
	}

	/**
	 * Returns the directory path for path on volume, creating it only on the first request.
	 * Lookups ignore case, so asking for "VM1" after "vm1" on the same volume returns the first
	 * result. On a HypervisorException it reports the error, marks the VM's dependency failed and
	 * returns null without caching, so a later request tries again.
	 */
	private String createDir(VM vm, HypervisorVolume volume, String path)
	{
		Map<String, String> pathDestPath = volumePathDestPath.get(volume.getKey());
		if (pathDestPath == null) {
			pathDestPath = new HashMap<String, String>();
			volumePathDestPath.put(volume.getKey(), pathDestPath);
		}

		String destPath = pathDestPath.get(path.toLowerCase());
		if (destPath == null) {
			try {
				destPath = volume.createDirectory(path);
			} catch (HypervisorException e) {
				stepLogger.getMessage(LogMessages.FAILED_TO_CREATE_DIR_FOR_VM,
					new Object[]{ path, volume.getName(), vm.getName() })
					.error().toLog().toStatus();
				logger.info("Error creating dir: " + path, e);
				hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
				return null;
			}
			pathDestPath.put(path.toLowerCase(), destPath);
		}

		return destPath;
	}

	/**
	 * Obtains a restore proxy from the management server that owns the target hypervisor and
	 * stores it, its addresses and the storage proxy flag in the VM's VmInfo. It returns false
	 * after reporting and marking the dependency failed when the server cannot supply a proxy. A
	 * proxy-site failure gets its own message naming the site.
	 */
	private boolean pickProxy(VM vm, int i, int n)
	{
		logger.info("Picking proxy for: " + vm.getName());

		try {
			// Get proxy
			HypervisorManagementServer server = hjc.getManagementServer(vm.getTarget().getHypervisor(hjc).getManagementServerUri())
												   .getHypervisorManagementServer(hc);
			VmInfo vmInfo;
			synchronized (this) {
				vmInfo = vmInfos.get(vm.getUri());
			}
			// vmInfo was recorded by createDirs; the proxy's VM description is built from its
			// vdisk infos and the de-duplicated clone volume keys of the VM's snapshots.
			HypervisorRestoreProxy.VmInfo proxyVmInfo = vm.getHypervisorRestoreProxyVmInfo(hjc, sc, hc, sessionId, vmInfo.getvDiskInfos(), getCloneVolIds(vm));
			proxyVmInfo.setHypervisorManagmentServerKey(server.getKey());
			vmInfo.setProxyVmInfo(proxyVmInfo);

			// Create proxy
			Updater updater = new Updater(vm, null);
			HypervisorRestoreProxy proxy = server.getRestoreProxy(proxyVmInfo, updater);
			// A failed host name mapping update is only logged as a warning and does not stop the
			// restore.
			try {
				proxy.updateEsxHostnameMapping();
			} catch (Exception e) {
				LogUtil.jobLogWarn(logger, LogMessages.FAILED_UPDATE_PROXY_HOSTIP_MAPPING);
			}
			logger.info("Using proxy: " + proxy.getName() + " for: " + vm.getName());
			vmInfo.setProxy(proxy);
			List<String> addresses = proxy.getAddresses();
			vmInfo.setProxyAddresses(addresses);
			// The first proxy address becomes the VM's proxy IP, which copyConfigFiles later
			// passes back to the proxy.
			if (addresses != null && !addresses.isEmpty()) {
				vm.setProxyIpAddress(addresses.get(0));
			}

			// Records whether storage clones are routed through a storage proxy, which
			// copyConfigFiles uses to choose the hosts serving the share. The XSBException that
			// assignStorageProxy may throw is unchecked, since neither method declares it.
			vmInfo.setStorageProxyAssigned(assignStorageProxy(proxy, vm));
			return true;
		} catch (HypervisorProxyGetSiteException e) {
			// Unable to find proxy on-site for this VM
			stepLogger.getMessage(LogMessages.FAILED_TO_PICK_PROXY_FOR_VM_SITE,
				new Object[]{ vm.getName(), e.getSiteName() })
				.error().toLog().toStatus();
			logger.info("Error picking proxy, none on site", e);
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			// Unable to obtain a proxy for this VM
			stepLogger.getMessage(LogMessages.FAILED_TO_PICK_PROXY_FOR_VM,
				new Object[]{ vm.getName() })
				.error().toLog().toStatus();
			logger.info("Error picking proxy", e);
			// Besides the log, the failure text is published as the VM's message in its observer
			// summary.
			initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()),
					hjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
					"Error during restore: " + e.getLocalizedMessage());
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}

		return false;
	}

	/**
	 * Grants the proxy's addresses access to the shares of every snapshot this VM uses, via the
	 * static overload; synchronized, so share lists are rewritten for one VM at a time.
	 */
	private synchronized boolean addNfsAccess(VM vm, int i, int n)
	{
		VmInfo vmInfo = vmInfos.get(vm.getUri());
		HypervisorRestoreProxy proxy = vmInfo.getProxy();
		Map<String, RecoveryPoint.Snapshot> snapshots = vm.getSnapshots(hjc);

		List<String> proxyAddresses = vmInfo.getProxyAddresses();
		return addNfsAccess(proxy, proxyAddresses, vm, snapshots.values(), hjc, sc, stepLogger);
	}

	/**
	 * Assigns the OSSM proxy whose VADP id equals the restore proxy's id to each snapshot clone
	 * that requires a storage proxy, returning whether any was assigned. The loop ends at the
	 * first clone that needs none. For example, clones [needs, needs-not] assign the first and
	 * return true, while [needs-not, needs] return false without touching the second. A required
	 * but missing proxy, or any other error, surfaces as an XSBException.
	 */
	private boolean assignStorageProxy(HypervisorRestoreProxy proxy, VM vm) {
		boolean proxyAssigned = false;
		Collection<RecoveryPoint.Snapshot> snapshots = vm.getSnapshots(hjc).values();
		OssmProxy ossmProxy = ossmProxyService.getByVadpId(proxy.getId());

		try {
			for (RecoveryPoint.Snapshot snapshot : snapshots) {
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
				StorageVolume clone = mounted.getVolumeClone(sc);
				if (clone.requiresStorageProxy()) {
					if (ossmProxy == null) {
						throw new XSBException("No storage proxy found");
					} else {
						clone.assignStorageProxy(String.valueOf(ossmProxy.getAgentId()));
						proxyAssigned = true;
					}
				} else {
					return proxyAssigned;
				}
			}
		} catch (Exception e) {
			throw new XSBException("Error assigning storage proxy", e);
		}
		return proxyAssigned;
	}

	/**
	 * Collects the clone volume keys of the VM's snapshots in iteration order, each key once, even
	 * when several snapshots share a clone.
	 */
	private List<String> getCloneVolIds(VM vm){
		List<String> storageVolIds = new ArrayList<String>();
		Collection<RecoveryPoint.Snapshot> snapshots = vm.getSnapshots(hjc).values();
		for(RecoveryPoint.Snapshot snapshot : snapshots) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if(!(storageVolIds.contains(mounted.getVolumeCloneKey()))) {
				storageVolIds.add(mounted.getVolumeCloneKey());
			}
		}
		return storageVolIds;
	}

	/**
	 * For each snapshot clone, makes sure every proxy address is in the client list of the clone's
	 * share, using an SMB share when the storage server has transport encryption and an NFS share
	 * otherwise. Returns false after reporting and marking the VM's dependency failed if any step
	 * throws. It is static, so it can be used outside this step with explicitly passed contexts.
	 */
	public static boolean addNfsAccess(HypervisorRestoreProxy proxy, List<String> proxyAddresses,
			VM vm, Collection<RecoveryPoint.Snapshot> snapshots, HypervisorJobContext hjc, StorageContext sc, StepLogger stepLogger) {
		// Add NFS access for this VMs snapshots.
		try{
			for (RecoveryPoint.Snapshot snapshot : snapshots) {
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
				StorageVolume clone = mounted.getVolumeClone(sc);
				String shareType;

				if(sc.getStorageServer(clone.getStorageServerKey()) != null && sc.getStorageServer(clone.getStorageServerKey()).isTransportEncryptionEnabled()){
					// Transport encryption enabled on the storage server: use an SMB share
					shareType = "smb";
				}else{
					shareType = "nfs";
				}

				StorageVolumeMounter mounter = clone.getVolumeMounter(clone, shareType);
				List<String> proxyAddressesNeedAccess = new ArrayList<String>();
				String[] hosts;
				hosts = mounter.getMountedClients();

				List<String> updatedHosts = new ArrayList<String>();
				// Existing clients are kept and only proxy addresses absent from them are added,
				// compared without case. For example, clients [hostA] and proxies [HOSTA, hostB]
				// mean only hostB needs access, and the share is updated to [hostA, hostB].
				if (hosts != null) {
					updatedHosts.addAll(Arrays.asList(hosts));
					for (String proxyAddress : proxyAddresses) {
						if (!isInList(proxyAddress, hosts)) {
							proxyAddressesNeedAccess.add(proxyAddress);
						}
					}
				} else {
					// With no client list every proxy address is granted, and the share's new list
					// holds just the proxy addresses.
					proxyAddressesNeedAccess.addAll(proxyAddresses);
					logger.info("NFS host access list returned null for volume: " + clone.getName());
				}
				// The share is rewritten only when something is missing, so a VM whose proxy
				// already has access leaves the share untouched.
				if (!proxyAddressesNeedAccess.isEmpty()) {
					updatedHosts.addAll(proxyAddressesNeedAccess);
					mounter.updateShare(updatedHosts,null,null);
				}
			}
			return true;
		} catch (Exception e) {
			stepLogger.getMessage(LogMessages.FAILED_TO_SET_NFS_ACCESS_FOR_VM, new Object[]{ proxy.getName(), vm.getName() })
					  .error().toLog().toStatus();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
			return false;
		}
	}

	/**
	 * Case-insensitive membership test; value must be non-null, and null entries in list simply
	 * never match.
	 */
	public static boolean isInList(String value, String[] list) {
		for (String listStr : list) {
			if (value.equalsIgnoreCase(listStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has the proxy copy the backed-up config files from the snapshot share into the VM's new
	 * config directory. The host the proxy reports using is recorded as the VmInfo storage
	 * address, which getDiskInfo later prefers. Being synchronized, config copies of different VMs
	 * run one at a time.
	 */
	private synchronized boolean copyConfigFiles(VM vm, int i, int n)
	{
		HypervisorRestoreProxy proxy = null;
		try {
			VmInfo vmInfo = vmInfos.get(vm.getUri());
			proxy = vmInfo.getProxy();

			// Use snapshot for API
			VM.Target target = vm.getTarget();
			Datastore volume = target.getDatastore(hjc);
			Map<String, RecoveryPoint.Snapshot> snapshots = volume.getSnapshots(hjc);
			// Only the first snapshot of the target datastore is used; which one that is depends
			// on the order of the map getSnapshots returns.
			RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
			Collection<StorageNetInterface> nis = snapshot.getTarget().getStorageNfsNetInterfaces(sc);
			String nfsPath = snapshot.getMounted().getSharePath();
			String sourcePath = target.getCbtBackupVmx();
			String destPath = vmInfo.getConfigPathInfo().getPath();
			String datacenterKey = target.getHypervisorDatacenter(hjc, hc).getKey();
			List<String> nfsHosts = new ArrayList<String>();
			// With a storage proxy assigned, the share is reached through the restore proxy's own
			// addresses; otherwise through the storage's NFS interface addresses.
			if(vmInfo.isStorageProxyAssigned()){
				nfsHosts.addAll(proxy.getAddresses());
			}else{
				for (StorageNetInterface ni : nis) {
					nfsHosts.add(ni.getIpAddress());
				}
			}
			Storage storage = null;
			// Storage is looked up by the key "type:id" only when the snapshot names a storage id;
			// otherwise null is passed on to the proxy.
			if(snapshot!= null && snapshot.getStorageId()!=null && !snapshot.getStorageId().isEmpty()) {
				storage = sc.getStorage(snapshot.getStorageType() + ":" + snapshot.getStorageId());
			}
			String nfsHost = proxy.copyConfigFiles(vm.getHypervisorVmKey(),
														hjc.getJobSession().getSessionId(),
														nfsHosts,
														nfsPath,
														sourcePath,
														datacenterKey,
														destPath, vmInfo.isStorageProxyAssigned(), storage, vm.getProxyIpAddress(), applicationHelperUtils, sessionId.getID());
			vmInfo.setStorageAddress(nfsHost);
			return true;
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.FAILED_TO_COPY_CONFIG_FILES_FOR_VM, new Object[]{ proxy.getName(), vm.getName() })
					  .error().toLog().toStatus();
			logger.info("Error copying config files from proxy", e);
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
			return false;
		}
	}

	/**
	 * Registers the VM from its copied config files unless it is already mounted, then configures
	 * it once: unique ID, disk layout and the proxy's disk targets. Mounted is updated after each
	 * phase, so a repeated call skips what already succeeded. Returns false after reporting and
	 * marking the dependency failed on a HypervisorException.
	 */
	private synchronized boolean create(VM vm, int i, int n)
	{
		VmInfo vmInfo = vmInfos.get(vm.getUri());
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		String name = vmInfo.getName();
		HypervisorHost host = target.getHypervisorHost(hjc, hc);
		// An already-mounted VM is not registered again; it is only configured below if that has
		// not happened yet.
		if (mounted != null) {
			stepLogger.getMessage(LogMessages.INFO_VM_ALREADY_EXISTS, new Object[]{ mounted.getHypervisorVm(hc).getName() }).toLog();
		} else {
			stepLogger.getMessage(LogMessages.INFO_CREATING_VM, new Object[]{ name, i, n })
					  .info().toLog().toStatus();
		}

		try {
			HypervisorVirtualMachine newVm = null;
			if (mounted == null) {
				// Get resources
				HypervisorManagementServer managmentServer = host.getManagementServer();
				HypervisorVirtualMachineRegister registerVm = managmentServer.registerVm();
				HypervisorVirtualMachineGroup vmGroup = target.getHypervisorVmGroup(hjc, hc);
				registerVm.setVmGroup(vmGroup);
				HypervisorResourcePool pool = target.getHypervisorResourcePool(hjc, hc);
				registerVm.setResourcePool(pool);
				HypervisorVirtualDatacenter datacenter = target.getHypervisorDatacenter(hjc, hc);
				String folderPath = target.getVmFolderPath();
				// A folder is created and set only when both the datacenter and the folder path
				// are known.
				if (datacenter != null && folderPath != null) {
					HypervisorFolder folder = datacenter.createVmFolder(folderPath);
					registerVm.setFolder(folder);
				}
				String backupPath = target.getBackupPath();
				registerVm.setPath(backupPath);
				HypervisorVolume volume = vmInfo.getConfigPathInfo().getVolume();
				String configPath = vmInfo.getConfigPathInfo().getPath();
				String configFile = vmInfo.getConfigPathInfo().getFile();
				Map<String, String> networkMap = getNetworkMap(target);

				// VM creation
				boolean isNewUniqueId = !hjc.isRecoveryMode();
				registerVm.setNewUniqueId(isNewUniqueId);
				registerVm.setName(name);
				registerVm.setHost(host);
				registerVm.setResourcePool(pool);
				registerVm.setVolume(volume);
				registerVm.setAsTemplate(vm.isTemplate());
				registerVm.setConfigPath(configPath);
				registerVm.setConfigFile(configFile);
				// setNetworkMap reports whether the map could be applied at registration, and the
				// result is kept on Mounted as networkMapSetAtRegister.
				boolean isNetworkMapSet = registerVm.setNetworkMap(networkMap);
				logger.info("Registering VM (" + vm.getName() + ") using name (" + name + "), host (" + host.getName() + "), datastore (" + volume.getName() + "), resource pool (" + (pool != null ? pool.getName() : "") + "), config path (" + configPath + "), config file (" + configFile + ").");
				newVm = registerVm.register();
				hc.addVm(newVm);
				// Mounted is recorded right after registration, so if configuration fails later
				// the VM is known to exist and a repeated call skips registration.
				mounted = new VM.Mounted();
				mounted.setHypervisorVmKey(newVm.getKey());
				mounted.setSupportsTestToProduction(newVm.supportsChangeUniqueId());
				mounted.setUniqueId(newVm.getUniqueId());
				mounted.setName(newVm.getName());
				mounted.setNetworkMapSetAtRegister(isNetworkMapSet);
				vm.setMounted(mounted);
				if (vm.isTemplate()) {
					// Need to mark as VM before reconfig
					newVm = newVm.markAsVirtualMachine(null);
				}

				// Disable CBT
				if (hjc.isRecoveryMode()) {
					newVm.disableCBT(null);
				}
			}

			// isConfig is set only after reconfiguration succeeds, so configuration runs at most
			// once per VM.
			if (!mounted.isConfig()) {
				if (newVm == null) {
					newVm = mounted.getHypervisorVm(hc);
				}
				stepLogger.getMessage(LogMessages.INFO_CONFIGURING_VM, new Object[]{ newVm.getName(), i, n }).toLog().toStatus();
				HypervisorVirtualMachineReconfig reconfigVm = newVm.reconfig();
				String uniqueId = target.getUniqueId();
				// Unique ID choice: the target's explicit ID; else, in recovery mode without LDIV,
				// the source VM's ID; else null, which makes postRegisterConfig request a new ID.
				if (uniqueId == null && hjc.isRecoveryMode() && !hjc.isLDIV()) {
					uniqueId = vm.getUniqueId();
				}
				if (uniqueId == null) {
					logger.info("-new unique ID.");
				}
				reconfigVm.postRegisterConfig(uniqueId == null);
				if (uniqueId != null) {
					reconfigVm.setUniqueId(uniqueId);
				}

				Collection<HypervisorVirtualMachineReconfig.UpdateDiskInfo> updateDisks = new ArrayList<HypervisorVirtualMachineReconfig.UpdateDiskInfo>();
				Collection<HypervisorVirtualMachineReconfig.RemoveDiskInfo> removeDisks = new ArrayList<HypervisorVirtualMachineReconfig.RemoveDiskInfo>();
				Collection<HypervisorVirtualDisk> existingDisks = newVm.getDisks(true);
				// Each restored vdisk is removed from existingDisks and gets an update entry at
				// its controller key and unit number. The entry points at the disk's new directory
				// and creates a disk of the backed-up format and capacity, and in recovery mode
				// without LDIV it also keeps the source disk's UUID.
				for (VDiskInfo vdiskInfo : vmInfo.getvDiskInfos()) {
					VDisk vdisk = vdiskInfo.getVdisk();
					existingDisks = removeDisk(existingDisks, vdisk);
					HypervisorVirtualMachineReconfig.CreateNewInfo createNewInfo = new HypervisorVirtualMachineReconfig.CreateNewInfo(vdisk.getFormat(), vdisk.getCapacityInKB());
					PathInfo pathInfo = vdiskInfo.getPathInfo();
					logger.info("For VM ("+newVm.getName()+") vdisk ("+vdisk.getControllerKey()+","+vdisk.getUnitNumber()+") creating new vdisk using datastore ("+pathInfo.getVolume().getName()+" and path ("+pathInfo.getPath()+").");
					if (hjc.isRecoveryMode() && !hjc.isLDIV()) {
						updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(
								vdisk.getControllerKey(),
								vdisk.getUnitNumber(),
								vdisk.getControllerId(),
								pathInfo.getVolume(),
								pathInfo.getPath(),
								createNewInfo,
								vdisk.getUuid())
						);
					} else {
						updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(
								vdisk.getControllerKey(),
								vdisk.getUnitNumber(),
								vdisk.getControllerId(),
								pathInfo.getVolume(),
								pathInfo.getPath(),
								createNewInfo)
						);
					}
				}
				// Go through the remaining disks and remove them
				for (HypervisorVirtualDisk existingDisk : existingDisks) {
					logger.info("For VM ("+newVm.getName()+") existing vdisk ("+existingDisk.getControllerAddress()+","+existingDisk.getUnitNumber()+") is not known and will be removed.");
					removeDisks.add(new HypervisorVirtualMachineReconfig.RemoveDiskInfo(existingDisk.getControllerAddress(), existingDisk.getUnitNumber(), false));
				}

				// Removals, path updates and the removal of invalid disks are all queued on
				// reconfigVm and applied by reconfig.
				reconfigVm.removeDisks(removeDisks);
				reconfigVm.updateDiskPaths(updateDisks);
				// Remove invalid disks
				reconfigVm.removeInvalidDisks();
				HypervisorVirtualMachine updatedVm = reconfigVm.reconfig();
				// The context's cached VM is replaced by the reconfigured one, whose key, unique
				// ID and name are copied into Mounted along with the configured flag.
				hc.removeVm(newVm);
				hc.addVm(updatedVm);
				mounted.setHypervisorVmKey(updatedVm.getKey());
				mounted.setUniqueId(updatedVm.getUniqueId());
				mounted.setName(updatedVm.getName());
				mounted.setConfig(true);
				vm.setMounted(mounted);

				// Reconfigured disks are matched back to vdisks with getDisk so each VDiskInfo
				// learns its real filename and UUID; the resulting list tells the proxy where to
				// write each disk.
				Collection<HypervisorVirtualDisk> updatedDisks = updatedVm.getDisks(true);
				Collection<HypervisorRestoreProxy.DiskInfo> updatedDiskInfo = new ArrayList<HypervisorRestoreProxy.DiskInfo>(vmInfo.getvDiskInfos().size());
				for (VDiskInfo vdiskInfo : vmInfo.getvDiskInfos()) {
					VDisk vdisk = vdiskInfo.getVdisk();
					HypervisorVirtualDisk updatedDisk = getDisk(updatedDisks, vdisk);
					if (updatedDisk != null) {
						vdiskInfo.setUpdatedFilename(updatedDisk.getFilename());
						vdiskInfo.setUuid(updatedDisk.getUuid());
					}
					HypervisorRestoreProxy.DiskInfo diskInfo = vdiskInfo.getDiskInfo(hjc, sc, hc, vm, vmInfo.getStorageAddress());
					updatedDiskInfo.add(diskInfo);
				}

				HypervisorRestoreProxy proxy = vmInfo.getProxy();
				proxy.updateDiskInfo(updatedDiskInfo);

				logger.info("Created and configured VM ("+updatedVm.getName()+"), unique ID ("+updatedVm.getUniqueId()+")");
			}
			return true;
		} catch (HypervisorConnectionException e) {
				stepLogger.getMessage(LogMessages.ERROR_CREATEVM, new Object[]{ name, e.getClass().getSimpleName() })
						  .error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host),
								  new Object[]{ e.getServerName() })
					  .error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			logger.info("VM creation failure: ", e);
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, new Object[]{ name, e.getClass().getSimpleName() })
					  .error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_REGISTERVM, new Object[]{ name })
					  .error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}

		return false;
	}

	/**
	 * Finds the disk whose controller address equals the vdisk's controller key and whose unit
	 * number matches; when the vdisk has a controller ID, the disk's controller key must also
	 * equal it. For example, vdisk (1000, 2, ID "c1") matches a disk at (1000, 2) only if its
	 * controller key is "c1", while with a null ID the first disk at (1000, 2) wins. Returns null
	 * when none matches.
	 */
	public static HypervisorVirtualDisk getDisk(Collection<HypervisorVirtualDisk> disks, VDisk vdisk)
	{
		for (HypervisorVirtualDisk disk : disks) {
			if (disk.getControllerAddress() == vdisk.getControllerKey()
				&&
				disk.getUnitNumber() == vdisk.getUnitNumber()) {
				if (vdisk.getControllerId() != null) {
					if (vdisk.getControllerId().equals(disk.getControllerKey())) {
						return disk;
					}
				} else {
					return disk;
				}
			}
		}
		return null;
	}

	/**
	 * Streams the disk data into the registered VM through its restore proxy, publishing progress
	 * through an Updater, and marks the VM relocated on success so cleanupDirs keeps its
	 * directories. Only the vmInfos lookup is synchronized, so the long transfers of several VMs
	 * can overlap. The proxy's VM is removed in the finally block whether or not the restore
	 * succeeds.
	 */
	@SuppressWarnings("deprecation")
	private boolean copyVDisks(VM vm, int i, int n)
	{
		HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);
		VmInfo vmInfo;
		synchronized (this) {
			vmInfo = vmInfos.get(vm.getUri());
		}
		String name = vmInfo.getName();
		stepLogger.getMessage(HypervisorMessage.get(LogMessages.COPYING_VDISK_FILES_FOR_VM, hypervisorVm),
								new Object[]{name, i, n })
					  .info().toLog().toStatus();
		HypervisorRestoreProxy proxy = vmInfo.getProxy();
		try {
			Updater updater = new Updater(vm, proxy);
			proxy.setVmId(hypervisorVm);
			VM.Target target = vm.getTarget();
			Datastore volume = target.getDatastore(hjc);
			Map<String, RecoveryPoint.Snapshot> snapshots = volume.getSnapshots(hjc);
			RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
			Storage storage = null;
			if(snapshot!= null && snapshot.getStorageId()!= null && !snapshot.getStorageId().isEmpty()) {
				storage = sc.getStorage(snapshot.getStorageType() + ":" + snapshot.getStorageId());
			}
			proxy.restore(updater, storage);
			// Logs the final progress figures, which the five-minute throttle in updateStatus may
			// otherwise have skipped.
			updater.printLastStatus();
			vm.setRelocated(true);
			return true;
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.FAILED_TO_COPY_VDISK_FILES_FOR_VM, hypervisorVm),
									new Object[]{ proxy.getName(), vm.getName(), e.getMessage() })
						  .error().toLog().toStatus();
			logger.info("Error copying vdisk files from proxy", e);
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
			return false;
		} finally {
			proxy.removeVm();
		}
	}

	/**
	 * Returns a new collection without the entries matching vdisk, leaving the input unmodified; a
	 * null collection or vdisk returns the input as is.
	 */
	public static Collection<HypervisorVirtualDisk> removeDisk(Collection<HypervisorVirtualDisk> vdisks, VDisk vdisk)
	{
		if (vdisks == null || vdisk == null) {
			return vdisks;
		}
		Collection<HypervisorVirtualDisk> filtered =  new ArrayList<HypervisorVirtualDisk>();
		for (HypervisorVirtualDisk ivdisk : vdisks) {
			if (vdisk.isMatch(ivdisk)) {
				continue;
			}
			filtered.add(ivdisk);
		}
		return filtered;
	}

	/**
	 * Maps each NIC's source network key to its test network key in test mode, or to its recovery
	 * network key otherwise. NICs lacking either network or either key are left out of the map.
	 */
	private Map<String, String> getNetworkMap(VM.Target target)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (VM.Target.Nic nic : target.getNics()) {
			Network sourceNetwork = nic.getSourceNetwork(hjc);
			if (sourceNetwork == null) {
				continue;
			}
			String sourceNetworkKey = sourceNetwork.getHypKey();
			if (sourceNetworkKey == null) {
				continue;
			}
			Network network = null;
			if (hjc.isTestMode()) {
				network = nic.getTestNetwork(hjc);
			} else {
				network = nic.getRecoveryNetwork(hjc);
			}
			if (network == null) {
				continue;
			}
			String networkKey = network.getHypKey();
			if (networkKey == null) {
				continue;
			}
			logger.info("-Source network ("+sourceNetwork.getName()+") using network ("+network.getName()+").");
			map.put(sourceNetworkKey, networkKey);
		}

		return map;
	}

	/**
	 * Called from the finally block of run: removes the VM from every proxy still referenced, logs
	 * instead of propagating failures so the loop goes on, and clears the reference.
	 */
	private void removeProxies()
	{
		for (VmInfo vmInfo : vmInfos.values()) {
			if (vmInfo == null) {
				continue;
			}
			HypervisorRestoreProxy proxy = vmInfo.getProxy();
			if (proxy == null) {
				continue;
			}
			try {
				proxy.removeVm();
			} catch (Exception e) {
				logger.info("Execption removing proxy", e);
			}
			vmInfo.setProxy(null);
		}
	}

	/**
	 * Deletes the config and vdisk directories of VMs not marked relocated, but only when the job
	 * reports a failed dependency; relocated VMs keep their directories.
	 */
	private void cleanupDirs()
	{
		for (VmInfo vmInfo : vmInfos.values()) {
			if (vmInfo == null) {
				continue;
			}
			VM vm = vmInfo.getVm();
			if (vm.isRelocated()) {
				continue;
			}
			if (hjc.isDependencyFailed()) {
				cleanUpDir(vmInfo.getConfigPathInfo());
				if (vmInfo.getvDiskInfos() == null) {
					continue;
				}
				for (VDiskInfo vDiskInfo : vmInfo.getvDiskInfos()) {
					cleanUpDir(vDiskInfo.getPathInfo());
				}
			}
		}
	}

	/**
	 * Deletion errors are only logged so the remaining directories are still tried.
	 */
	private void cleanUpDir(PathInfo pathInfo)
	{
		try {
			HypervisorVolume volume = pathInfo.getVolume();
			volume.deleteDirectory(pathInfo.getPath());
		} catch (Exception e) {
			logger.info("Execption cleaning up dir", e);
		}

	}

	/**
	 * These CreateVmUtil delegates are synchronized, so overwrite, reconfigure and template
	 * marking never run for two VMs at once.
	 */
	private synchronized boolean overwrite(VM vm)
	{
		return vmUtil.overwrite(vm);
	}

	private synchronized boolean reconfigure(VM vm, int i, int n)
	{
		return vmUtil.reconfigure(vm, i, n);
	}

	/**
	 * Returns true without work when the mounted VM cannot be resolved; otherwise it stores the VM
	 * returned by CreateVmUtil.encrypt in the hypervisor context. It is not synchronized and never
	 * returns false, so failures can only arrive as exceptions.
	 */
	private boolean encrypt(VM vm)
	{
		HypervisorVirtualMachine hypervisorVm = vm.getMounted().getHypervisorVm(hc);
		if (hypervisorVm == null) {
			return true;
		}
		HypervisorVirtualMachine updatedVm = vmUtil.encrypt(vm, hypervisorVm);
		hc.addVm(updatedVm);
		return true;
	}

	private synchronized boolean markAsTemplate(VM vm, int i, int n)
	{
		return vmUtil.markAsTemplate(vm, i, n);
	}

	/**
	 * Sets the per-run contexts and returns at once if CreateVmUtil reports that no VM needs
	 * creating. Otherwise it opens an auth session and queues a Worker for each VM, skipping
	 * SPP_OFFLOAD VMs, stopping at cancellation, and only recording the outcome of VMs whose
	 * dependency already failed. It then runs the workers and reports how many succeeded.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {

		this.hjc   = hjc;
		this.sc    = StorageContext.get(jc);
		this.hc    = HypervisorContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID());
		vmUtil     = new CreateVmUtil(hc, hjc, stepLogger);

		int nVMs = 0;
		List<VM> vms = hjc.getVMsInOrder();
		if (!vmUtil.isNeeded(true, vms)) {
			return;
		}

		try {
			stepLogger.begin();
			sessionId = Util.createSession(authService, hjc.getUserId());

			if(hjc.isHotAddOnly()) {
				stepLogger.getMessage(LogMessages.USE_ONLY_HOTADD_TRANSPORT_MODE).info().toLog();
			}

			// size counts every VM, including skipped ones, so the "i of n" figures in messages
			// refer to the full ordered list.
			int size = vms.size();
			List<Worker> workers = new ArrayList<Worker>(size);

			for (int i = 0; i < size; i++) {
				VM vm = vms.get(i);
				int count = i + 1;

				if (vm.getProtectionMethod().equals(HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD)){
					continue;
				}

				if (hjc.isCancelling()) {
					break;
				}

				if (hjc.isDependencyFailed(vm)) {
					markSuccessOrFail(vm);
					continue;
				}

				workers.add(new Worker(vm, count, size));
			}

			// Results are read once runAsync returns. The first Worker in list order that caught a
			// RuntimeException has it rethrown, which skips stepLogger.end while the finally block
			// still cleans up.
			Util.runAsync(workers);

			for (Worker worker : workers) {
				if (worker.ex != null) {
					throw worker.ex;
				}
				if (worker.isSuccess) {
					nVMs++;
				}
			}

			stepLogger.end(nVMs);

		} finally {
			removeProxies();
			cleanupDirs();
			Util.deleteSession(authService, sessionId);
			stepLogger.exit(nVMs);
		}

	}

	/**
	 * Runs the full restore chain for one VM on a worker thread. Each step reports its own failure
	 * and returns false, after which the Worker records the VM's outcome and stops. count and size
	 * are the 1-based position and the total used in messages.
	 */
	private class Worker implements Runnable {

		private final VM vm;
		private final int size;
		private final int count;

		/**
		 * Unchecked exception thrown by any step, kept so run can rethrow it after all workers
		 * finish.
		 */
		private RuntimeException ex;
		private boolean isSuccess;

		@SuppressWarnings("unchecked")
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		public Worker(VM vm, int count, int size) {
			super();
			this.vm = vm;
			this.count = count;
			this.size = size;
		}

		@Override
		public void run() {
			// MDC is thread-local, so the captured context must be installed here before any step
			// logs.
			MDC.setContextMap(contextMap);
			try {

				// Replace existing
				if (!overwrite(vm)) {
					markSuccessOrFail(vm);
					return;
				}

				// Create dirs to hold VM config and vdisks.
				if (!createDirs(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Pick proxy to restore VM.
				if (!pickProxy(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Add NFS access to snapshots for proxy.
				if (!addNfsAccess(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Copy config files to dir.
				if (!copyConfigFiles(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Create VM
				if (!create(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Reconfigure
				if (!reconfigure(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Copy VDisks.
				if (!copyVDisks(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Encrypt
				if (hjc.isStreaming() && !encrypt(vm)) {
					markSuccessOrFail(vm);
					return;
				}

				// Mark as template, if needed.
				if (!markAsTemplate(vm, count, size)) {
					markSuccessOrFail(vm);
					return;
				}

				// Mark complete.
				markSuccessOrFail(vm);
				RecoveryContextUtil.setJobStatsForTheRecoveryPolicy(hjc.getJobsessionContext().get(), hjc.getStatistics());
				isSuccess = true;
			} catch(RuntimeException e) {
				logger.info("Error during streamin restore", e);
				this.ex = e;
			}
		}

	}


	/**
	 * Per-VM restore state. The final fields come from createDirs; proxyVmInfo, proxy,
	 * proxyAddresses and the storage proxy flag are set by pickProxy, storageAddress by
	 * copyConfigFiles, and removeProxies clears proxy.
	 */
	public static class VmInfo {
		private final VM vm;
		private final String name;
		private final PathInfo configPathInfo;
		private final List<VDiskInfo> vDiskInfos;

		private HypervisorRestoreProxy.VmInfo proxyVmInfo;
		private HypervisorRestoreProxy proxy;
		private String storageAddress;
		private List<String> proxyAddresses;
		private boolean isStorageProxyAssigned;

		public VmInfo(VM vm, String name, PathInfo configPathInfo, List<VDiskInfo> vDiskInfos) {
			super();
			this.vm = vm;
			this.name = name;
			this.configPathInfo = configPathInfo;
			this.vDiskInfos = vDiskInfos;
		}

		public VM getVm() {
			return vm;
		}

		public String getName() {
			return name;
		}

		public PathInfo getConfigPathInfo() {
			return configPathInfo;
		}

		public List<VDiskInfo> getvDiskInfos() {
			return vDiskInfos;
		}

		public HypervisorRestoreProxy.VmInfo getProxyVmInfo() {
			return proxyVmInfo;
		}

		public void setProxyVmInfo(HypervisorRestoreProxy.VmInfo proxyVmInfo) {
			this.proxyVmInfo = proxyVmInfo;
		}

		public HypervisorRestoreProxy getProxy() {
			return proxy;
		}

		public void setProxy(HypervisorRestoreProxy proxy) {
			this.proxy = proxy;
		}

		public String getStorageAddress() {
			return storageAddress;
		}

		public void setStorageAddress(String storageAddress) {
			this.storageAddress = storageAddress;
		}

		public List<String> getProxyAddresses() {
			return proxyAddresses;
		}

		public void setProxyAddresses(List<String> proxyAddresses) {
			this.proxyAddresses = proxyAddresses;
		}

		public boolean isStorageProxyAssigned() {
			return isStorageProxyAssigned;
		}

		public void setStorageProxyAssigned(boolean isStorageProxyAsssigned) {
			this.isStorageProxyAssigned = isStorageProxyAsssigned;
		}

	}

	/**
	 * Location of a VM's files: the volume, the directory path returned by createDirectory, and a
	 * file name, which is the source config file for the VM or the backed-up disk filename for a
	 * vdisk.
	 */
	public static class PathInfo {

		private final HypervisorVolume volume;
		private final String path;
		private final String file;

		public PathInfo(HypervisorVolume volume, String path, String file) {
			super();
			this.volume = volume;
			this.path = path;
			this.file = file;
		}

		public HypervisorVolume getVolume() {
			return volume;
		}

		public String getPath() {
			return path;
		}

		public String getFile() {
			return file;
		}

	}

	/**
	 * Pairs a backed-up vdisk with its new directory; updatedFilename and uuid are filled in by
	 * create from the reconfigured VM.
	 */
	public static class VDiskInfo {
		private final VDisk vdisk;
		private final PathInfo pathInfo;
		private String updatedFilename;
		private String uuid;

		public VDiskInfo(VDisk vdisk, PathInfo pathInfo) {
			super();
			this.vdisk = vdisk;
			this.pathInfo = pathInfo;
		}

		public VDisk getVdisk() {
			return vdisk;
		}

		public PathInfo getPathInfo() {
			return pathInfo;
		}

		public String getUpdatedFilename() {
			return updatedFilename;
		}

		public void setUpdatedFilename(String updatedFilename) {
			this.updatedFilename = updatedFilename;
		}

		/**
		 * Falls back to the backed-up disk's UUID until create records the reconfigured disk's
		 * UUID.
		 */
		public String getUuid() {
			return uuid != null ? uuid : vdisk.getUuid();
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		/**
		 * Builds the proxy's description of where to write this disk. Share and host come from the
		 * first snapshot of the disk's migrate datastore: the host is storageHost when given, else
		 * the first NFS interface address, and with no snapshots both stay null. Excluded disks
		 * return null.
		 */
		public HypervisorRestoreProxy.DiskInfo getDiskInfo(
				HypervisorJobContext hjc,
				StorageContext sc,
				HypervisorContext hc,
				VM vm,
				String storageHost
		) {
			VDisk vdisk = getVdisk();
			if (vdisk.isExcludedFromBackup()) {
				return null;
			}
			Datastore datastore = vdisk.getMigrateDatastore(hjc);
			Map<String, RecoveryPoint.Snapshot> dsSnapshots = datastore.getSnapshots(hjc);
			String share = null;
			String host = null;
			if (!dsSnapshots.isEmpty()) {
				RecoveryPoint.Snapshot snapshot = dsSnapshots.values().iterator().next();
				if(snapshot.getMounted() != null) {
					share = snapshot.getMounted().getSharePath();
				}
				if(storageHost != null) {
					host = storageHost;
				} else {
					Collection<StorageNetInterface> nis = snapshot.getTarget().getStorageNfsNetInterfaces(sc);
					if (nis != null && !nis.isEmpty()) {
						host = nis.iterator().next().getIpAddress();
					}
				}
			}
			HypervisorVolume volume = vm.getMigrateVolume(datastore, hc);
			String uuid = getUuid();
			long sizeBytes = vdisk.getCapacityInKB();
			String storagePath = vdisk.getFilename();

			HypervisorRestoreProxy.DiskInfo diskInfo;
			// Without a filename from the reconfigured VM the proxy is given the new directory;
			// otherwise it is given the existing disk file.
			if (getUpdatedFilename() == null) {
				// No existing disk file, restore into the volume folder
				String volumeFolder = getPathInfo().getPath();
				diskInfo = HypervisorRestoreProxy.DiskInfo.createWithVolumeFolder(uuid, volume, volumeFolder, sizeBytes, storagePath, host, share);
			} else {
				// Disk file already exists
				String sourcePath = getUpdatedFilename();
				diskInfo = HypervisorRestoreProxy.DiskInfo.createWithSourcePath(uuid, volume, sourcePath, sizeBytes, storagePath, host, share);
			}

			return diskInfo;
		}
	}

	/**
	 * Callback handed to the proxy: reports job cancellation and pushes restore progress to the
	 * observer summary and the step log.
	 */
	public class Updater implements HypervisorBackupVmUpdater {

		private final VM vm;
		private final HypervisorRestoreProxy proxy;
		// Status is printed at most every 5 minutes
		private Timer timer = new Timer(300000L);
		private HypervisorBackupVmResult lastResult;

		public Updater(VM vm, HypervisorRestoreProxy proxy) {
			super();
			this.vm = vm;
			this.proxy = proxy;
		}

		@Override
		public boolean isCancelled() {
			return hjc.isCancelling();
		}

		@Override
		public void updateStatus(HypervisorBackupVmResult result) {
			showProgressForRestore(result, vm);
			lastResult = result;
			if (timer.isExpired()) {
				printStatus(result);
				timer = timer.reset();
			}
		}

		public void printLastStatus() {
			if (lastResult != null) {
				printStatus(lastResult);
			}
		}

		/**
		 * Logs the mounted VM name, processed bytes and transfer rate formatted by
		 * ByteConversionUtil, the percentage, and the transport mode; the VM must already be
		 * mounted.
		 */
		public void printStatus(HypervisorBackupVmResult result) {
			stepLogger.getMessage(LogMessages.STREAMING_RESTORE_STATUS_UPDATE,
								  		vm.getMounted().getName(),
								  		ByteConversionUtil.byteToSize(result.getProcessedBytes(), 2),
								  		result.getPercentage(),
								  		ByteConversionUtil.byteToSize(result.getTransferRateBytePerSecond(), 2),
								  		result.getTransportModeString())
					  .info().toLog();
		}

		@Override
		public void updateAccess(List<String> ipAddress) {

		}

		public void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId) {
			proxy.removeVm();

		}

		public void releaseProxy(String requesterId) {
			proxy.removeVm();

		}

	}

	/**
	 * Publishes the VM's outcome to the observer: a failed dependency gives success false and
	 * status FAILED, a complete VM gives true and COMPLETE, and any other VM gets no update.
	 * Errors are recorded as the VM's message and logged instead of thrown.
	 */
	private void markSuccessOrFail(VM vm) {
		try{
			if(hjc.isDependencyFailed(vm)){
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()),
				 		hjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, false);
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(),
					vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
			} else if(vm.isComplete(hjc)){
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()),
				 		hjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, true);
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(),
					vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
			}
		}catch (Exception e) {
			initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()),
					hjc.getJobId(), vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
					e.getLocalizedMessage());
			logger.info("failed to update property. error=", e);
		}
	}

	/**
	 * Publishes data transferred, percentage, the proxy's status message and throughput with "/s"
	 * appended; a null result publishes nothing. Errors are recorded as the VM's message and never
	 * thrown.
	 */
	public void showProgressForRestore(HypervisorBackupVmResult result, VM vm) {
		try {
			if (result != null) {
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(),
					vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_TOTAL_DATA_TRANSFERRED,
					ByteConversionUtil.byteToSize(result.getProcessedBytes(), 2));
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(), vm.getUniqueId(),
					JobObserverConstants.SUMMARY_PROPERTY_RESOURCE_PERCENTAGE_COMPLTED, result.getPercentage());
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(),
					vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
					result.getMessage());
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(),
					vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_THROUGHPUT,
					ByteConversionUtil.byteToSize(result.getTransferRateBytePerSecond(), 2) + "/s");
			}
		} catch (Exception e) {
			initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(),
					vm.getUniqueId(), JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
					e.getLocalizedMessage());
			logger.info("failed to update property. error=", e);
		}
	}

	/**
	 * Sets one summary property for the resource. It first registers the job and the resource with
	 * the observer when needed, and fills in the resource key and a PENDING status if either is
	 * unset, so the first property written for a VM also initialises its entry. Failures are
	 * logged and, once the observer is known, written as the resource's message.
	 */
	public void initializeObserverAndSetProperty(String jobSessionId, String jobId, String resourcePk, String propertyName,
			Object propertyValue) {
		ResourceSummaryObserver vmSummaryObserver = null;
		try {
			String jobKey = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);
			if (jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey) == false) {
				jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);
			}

			vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);
			if (vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk) == false) {
				vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
			}
			if (vmSummaryObserver != null) {
				if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getResourcePk() == null) {
					vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_RESOURCEPK, resourcePk);
				}
				if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getSummaryStatus() == null) {
					vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
								ResourceSummaryInfo.ResourceStatusType.PENDING.toString());
				}
				vmSummaryObserver.updateResourceSummaryInfo(resourcePk, propertyName, propertyValue);
			}
		} catch (Exception e) {
			if (vmSummaryObserver != null) {
				vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
						e.getLocalizedMessage());
			}
			logger.info("fail to initialize resource summary observer and set property. error=", e);
		}
	}

}
