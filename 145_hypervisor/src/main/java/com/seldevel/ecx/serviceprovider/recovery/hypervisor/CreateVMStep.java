/*
 * Rebuilds virtual machines from backup files on a hypervisor during a recovery job, one VM at a
 * time in job order. run stores the job context, hypervisor context, step logger and a
 * CreateVmUtil helper in instance fields that every private method reads, so run must set them
 * before anything else is called. For each eligible VM the chain is overwrite, register and
 * reconfigure (create), snapshot revert, further reconfiguration and template marking, and each
 * stage returning false skips the rest for that VM. Progress is kept on the VM's Mounted record
 * (registered key, config flag, revert flag), so a VM that already has one skips the stages it
 * records as done. Failures are not thrown; they are logged and recorded with setDependencyFailed,
 * and the loop moves on.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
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
 * Prototype scope gives each lookup a fresh instance, which matters because run keeps per-job
 * state in instance fields.
 */
@Component("RECOVERY_HYPERVISOR_createVmStep")
@Scope("prototype")
public class CreateVMStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory.getLogger(CreateVMStep.class);

	/**
	 * These four fields are null until run assigns them for the current job.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;
	private CreateVmUtil vmUtil;
	@Autowired
	private JobObserverHandler jobObserverHandler;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_CREATEVM;
	}

	/**
	 * Returns true once the VM is registered (now or earlier) and its disks and unique id are
	 * reconfigured; on a hypervisor error it records a dependency failure and returns false. i and
	 * total are the 1-based position and the VM count used in status messages.
	 */
	private boolean create(VM vm, int i, int total) {

		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();

		String vmName = target.getNewName(hjc, true);
		HypervisorHost host = target.getHypervisorHost(hjc, hc);

		// A non-null Mounted means the VM was already registered, so registration is skipped and
		// only the configuration block below may run.
		if (mounted != null) {
			stepLogger.getMessage(LogMessages.INFO_VM_ALREADY_EXISTS, mounted.getHypervisorVm(hc).getName()).toLog();
		} else {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_CREATING_VM, host), vmName, i, total).info().toLog()
					.toStatus();
		}

		try {

			HypervisorVirtualMachine hvm = null;

			if ( mounted == null ) {

				HypervisorManagementServer managmentServer = host.getManagementServer();
				HypervisorVirtualMachineRegister registerVm = managmentServer.registerVm();

				HypervisorVirtualMachineGroup vmGroup = target.getHypervisorVmGroup(hjc, hc);
				registerVm.setVmGroup(vmGroup);

				HypervisorResourcePool pool = target.getHypervisorResourcePool(hjc, hc);
				registerVm.setResourcePool(pool);

				HypervisorVirtualDatacenter datacenter = target.getHypervisorDatacenter(hjc, hc);

				String folderPath = target.getVmFolderPath();
				// A folder is created and set only when both the datacenter and a folder path are
				// known; otherwise the request carries no folder.
				if (datacenter != null && folderPath != null) {
					HypervisorFolder vmFolder = datacenter.createVmFolder(folderPath);
					registerVm.setFolder(vmFolder);
				}

				String backupPath = target.getBackupPath();
				registerVm.setPath(backupPath);

				HypervisorVolume volume = null;
				String cbtBackupVmx = target.getCbtBackupVmx();
				String cbtSourceVmx = target.getCbtSourceVmx();
				String cbtBackupVmxf = target.getCbtBackupVmxf();
				String cbtSourceVmxf = target.getCbtSourceVmxf();

				// Datastore choice falls through in order: the migrate-config volume for relocated
				// VMs, then the chosen destination datastore, then the target's mount volume, each
				// tried only when the previous gave null. For attachment-only VMs volume stays
				// null.
				if (!vm.isAttachmentOnly()) {
					// attachment does not use datastore

					// first try to migrate relocated VM to its own datastore
					if (vm.isRelocated()) {
						volume = vm.getMigrateConfVolume(hjc, hc).getVolume();
					}

					// relocate VM to selected datastore during recovery
					if (volume == null) {
						volume = vm.getDestDatastore(hjc, hc);
					}

					// use VM mount location
					if (volume == null) {
						volume = target.getHypervisorVolume(hjc, hc);
					}
				}

				// move the backup .vmx to the source .vmx location when they differ
				if (datacenter != null && cbtBackupVmx != null && cbtSourceVmx != null && !cbtBackupVmx.equalsIgnoreCase(cbtSourceVmx)) {
					datacenter.moveFile(volume, cbtBackupVmx, cbtSourceVmx, Boolean.TRUE);
				}

				if (datacenter != null && cbtBackupVmxf != null && cbtSourceVmxf != null && !cbtBackupVmxf.equalsIgnoreCase(cbtSourceVmxf)) {
					datacenter.moveFile(volume, cbtBackupVmxf, cbtSourceVmxf, Boolean.TRUE);
				}

				// Config path priority: the copied .vmx of a relocated VM, then the source .vmx
				// when both CBT .vmx paths are set, else the target's .vmx path.
				String configPath = null;
				if (vm.getCopyVmxPath() != null) {
					// copy .vmx relocated VM
					configPath = vm.getCopyVmxPath();
				} else if (cbtBackupVmx != null && cbtSourceVmx != null) {
					configPath = cbtSourceVmx;
				} else {
					configPath = target.getVmxPath();
				}

				Map<String, String> networkMap = getNetworkMap(target);
				// Outside recovery mode the register request asks for a new unique id.
				boolean newUniqueId = !hjc.isRecoveryMode();
				Object metadata = vm.getMetadata();

				List<HypervisorVirtualMachineRegister.Attachment> attachments = vm.getRegisterAttachments(hjc);

				if (hjc.isTargetIsDatacenter()) {
					registerVm.setTargetDatacenterId(hjc.getDatacenterId());
				}

				registerVm.setNewUniqueId(newUniqueId);
				registerVm.setName(vmName);
				registerVm.setHost(host);
				registerVm.setResourcePool(pool);
				registerVm.setVolume(volume);
				registerVm.setAsTemplate(vm.isTemplate());
				registerVm.setConfigPath(configPath);
				registerVm.setMetadata(metadata);
				registerVm.setAttachments(attachments);
				// setNetworkMap reports whether the mapping was applied at registration; the flag
				// is kept on the Mounted record.
				boolean networkMapSetAtRegister = registerVm.setNetworkMap(networkMap);

				logger.info("Registering VM (" + vm.getName() + ") using name (" + vmName + "), host (" + host.getName() + "), "
						+ (volume != null ? "datastore (" + volume.getName() + "), " : "") + "resource pool ("
						+ (pool != null ? pool.getName() : "") + "), config path (" + configPath + ").");

				// throws HypervisorConnectionException, HypervisorException
				hvm = registerVm.register();

				// The new VM is added to the hypervisor context; it is swapped for the
				// reconfigured object after reconfig below.
				hc.addVm(hvm);

				// Mounted is stored right after registration and before template conversion and
				// CBT disabling, so if those calls throw, the VM is already recorded as
				// registered.
				mounted = new VM.Mounted();
				mounted.setHypervisorVmKey(hvm.getKey());
				mounted.setSupportsTestToProduction(hvm.supportsChangeUniqueId());
				mounted.setUniqueId(hvm.getUniqueId());
				mounted.setName(hvm.getName());
				mounted.setNetworkMapSetAtRegister(networkMapSetAtRegister);
				vm.setMounted(mounted);

				if (vm.isTemplate()) {
					// was registered as a template and then converted to a virtual machine
					hvm = hvm.markAsVirtualMachine(null);
				}

				if (hjc.isRecoveryMode()) {
					// disable CBT for recovered VMs
					
					// throws HypervisorConnectionException, HypervisorException
					hvm.disableCBT(null);
				}

			}

			// The config flag is set only after a successful reconfigure, so when it is already
			// true this whole block is skipped.
			if (mounted.isConfig()) {
				// resuming should not need reconfiguration
			} else {

				// hvm is still null when registration happened earlier, so the VM is looked up
				// through the context by its stored key.
				if (hvm == null) {
					hvm = mounted.getHypervisorVm(hc);
				}

				stepLogger.getMessage(LogMessages.INFO_CONFIGURING_VM, hvm.getName(), i, total).toLog().toStatus();

				HypervisorVirtualMachineReconfig reconfigVm = hvm.reconfig();

				// The target's unique id wins; otherwise, in recovery mode without LDIV, the VM's
				// original id is reused; a null id makes postRegisterConfig(true) leave a new id
				// to the hypervisor.
				String uniqueId = target.getUniqueId();
				if (uniqueId == null && hjc.isRecoveryMode() && !hjc.isLDIV()) {
					// reuse unique id in recovery mode
					uniqueId = vm.getUniqueId();
				}

				if (uniqueId == null) {
					logger.info("-new unique ID.");
				}

				reconfigVm.postRegisterConfig(uniqueId == null);
				if (uniqueId != null) {
					reconfigVm.setUniqueId(uniqueId);
				}

				// Disk reconciliation: each known vdisk is taken out of existingDisks by match;
				// excluded ones are queued for removal, relocated ones get their copy path, others
				// point at their mounted datastore volume. Whatever is left in existingDisks
				// afterwards is unknown and also removed.
				Collection<HypervisorVirtualMachineReconfig.UpdateDiskInfo> updateDisks = new ArrayList<>();
				Collection<HypervisorVirtualMachineReconfig.RemoveDiskInfo> removeDisks = new ArrayList<>();

				Collection<HypervisorVirtualDisk> existingDisks = hvm.getDisks(true);

				for (VDisk vdisk : vm.getVDisks(hjc)) {

					// removeDisk returns a new filtered list, so existingDisks is reassigned on
					// every pass.
					existingDisks = removeDisk(existingDisks, vdisk);

					if (vdisk.isExcludedFromBackup()) {
						logger.info("For VM (" + hvm.getName() + ") vdisk (" + vdisk.getControllerKey() + "," + vdisk.getUnitNumber()
								+ ") is excluded and will be removed.");
						removeDisks.add(new HypervisorVirtualMachineReconfig.RemoveDiskInfo(vdisk.getControllerKey(), vdisk.getUnitNumber(), false));
					} else if (vm.isRelocated()) {

						String path = vdisk.getCopyFilename();

						if (path != null) {

							// In recovery mode without LDIV the disk uuid is passed as well, so
							// the restored disk keeps its original identity.
							if (hjc.isRecoveryMode() && !hjc.isLDIV()) {
								updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(vdisk.getControllerKey(), vdisk.getUnitNumber(), vdisk.getControllerId(), path, vdisk.getUuid()));
							} else {
								updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(vdisk.getControllerKey(), vdisk.getUnitNumber(), vdisk.getControllerId(), path));
							}

							logger.info("For VM (" + hvm.getName() + ") vdisk (" + vdisk.getControllerKey() + "," + vdisk.getUnitNumber()
									+ ") has been reloacted, using path (" + path + ").");
						}

					} else {
						// A vdisk whose datastore is missing, unmounted or has no volume gets no
						// update entry and keeps its current path.
						Datastore ds = vdisk.getDatastore(hjc);
						Datastore.Mounted dsMounted = null;
						if (ds != null) {
							dsMounted = ds.getMounted();
						}

						HypervisorVolume dsVolume = null;
						if (dsMounted != null) {
							dsVolume = dsMounted.getHypervisorVolume(hc);
						}

						if (dsVolume != null) {

							logger.info("For VM (" + hvm.getName() + ") vdisk (" + vdisk.getControllerKey() + "," + vdisk.getUnitNumber()
									+ ") using datastore (" + dsVolume.getName() + ").");

							if (hjc.isRecoveryMode() && !hjc.isLDIV()) {
								updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(vdisk.getControllerKey(), vdisk.getUnitNumber(), vdisk.getControllerId(), dsVolume, vdisk.getUuid()));
							} else {
								updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(vdisk.getControllerKey(), vdisk.getUnitNumber(), vdisk.getControllerId(), dsVolume));
							}
						}
					}
				}

				// These disks matched no vdisk from the backup, so they are queued for removal by
				// controller and unit number.
				for (HypervisorVirtualDisk disk : existingDisks) {

					logger.info("For VM (" + hvm.getName() + ") existing vdisk (" + disk.getControllerAddress() + "," + disk.getUnitNumber()
							+ ") is not known and will be removed.");

					removeDisks.add(new HypervisorVirtualMachineReconfig.RemoveDiskInfo(disk.getControllerAddress(), disk.getUnitNumber(), false));
				}

				// These calls only queue changes on the reconfig request; reconfig() below applies
				// them in one operation and returns a new VM object.
				reconfigVm.removeDisks(removeDisks);
				reconfigVm.updateDiskPaths(updateDisks);
				reconfigVm.removeInvalidDisks();

				// throws HypervisorConnectionException, HypervisorException
				HypervisorVirtualMachine newhvm = reconfigVm.reconfig();

				// The context's VM entry is replaced with the reconfigured object, and the Mounted
				// key, id and name are refreshed from it.
				hc.removeVm(hvm);
				hc.addVm(newhvm);

				mounted.setHypervisorVmKey(newhvm.getKey());
				mounted.setUniqueId(newhvm.getUniqueId());
				mounted.setName(newhvm.getName());
				// Marks configuration done so a resumed run skips the reconfigure block.
				mounted.setConfig(true);
				vm.setMounted(mounted);

				logger.info("Created and configured VM (" + newhvm.getName() + "), unique ID (" + newhvm.getUniqueId() + ")");

			}

			return true;

		} catch (HypervisorConnectionException e) {
			// A connection failure is reported both as a create failure and as a session error
			// naming the server; the dependency failure makes the method fall through to return
			// false.
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, vmName, e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host), e.getServerName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			// Other hypervisor errors are reported as a registration failure for the new VM name.
			logger.info("VM creation failure: ", e);
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, vmName, e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_REGISTERVM, vmName).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}

		return false;
	}

	/**
	 * Splits only at the first '/'; when the first segment does not contain vmName it is dropped.
	 * Example: "ds1/folder/a.vmx" with vmName "web" gives "folder/a.vmx", while "web01/web01.vmx"
	 * stays unchanged because "web01" contains "web". A path without '/' is returned as is.
	 */
	private String adjustConfigPath(String configPath, String vmName) {
		String[] paths = configPath.split("/", 2);
		if (paths.length > 1) {

			if (!paths[0].contains(vmName)) {
				//strip datastore-level path, since there is no folder matching VM name
				configPath = paths[1];
			}

		}
		return configPath;
	}

	/**
	 * Returns a new list without every entry that vdisk.isMatch accepts, leaving the input
	 * untouched; e.g. [A, B, C] with a vdisk matching B gives [A, C]. Null input returns vdisks
	 * itself.
	 */
	public static Collection<HypervisorVirtualDisk> removeDisk(Collection<HypervisorVirtualDisk> vdisks, VDisk vdisk) {
		if (vdisks == null || vdisk == null) {
			return vdisks;
		}

		Collection<HypervisorVirtualDisk> filtered = new ArrayList<>();

		Iterator<HypervisorVirtualDisk> itr = vdisks.iterator();
		while (itr.hasNext()) {
			HypervisorVirtualDisk ivdisk = itr.next();
			if (vdisk.isMatch(ivdisk)) {
				continue;
			}
			filtered.add(ivdisk);
		}

		return filtered;
	}

	/**
	 * Maps each NIC's source network key to its test-network key in test mode, or its
	 * recovery-network key otherwise. NICs with any missing network or key are skipped, a repeated
	 * source key keeps the last mapping, and no usable NIC yields an empty map.
	 */
	private Map<String, String> getNetworkMap(VM.Target target) {
		Map<String, String> map = new HashMap<>();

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

			logger.info("-Source network (" + sourceNetwork.getName() + ") using network (" + network.getName() + ").");
			map.put(sourceNetworkKey, networkKey);
		}

		return map;
	}

	/**
	 * Returns true without work when the VM has no Mounted record, no snapshot name is set, or the
	 * revert was already done; a successful revert sets the flag so a later run does not revert
	 * twice.
	 */
	private boolean revert(VM vm, int i, int total) {

		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();

		if (mounted == null) {
			return true;
		}

		HypervisorVirtualMachine hvm;
		String vmName;

		hvm = mounted.getHypervisorVm(hc);

		vmName = hvm.getName();

		String snapshot = target.getVMSnapshot();

		if (snapshot == null || snapshot.isEmpty()) {
			LogUtil.jobLogDetail(logger, LogMessages.INFO_VM_NO_REVERT_SNAPSHOT, vmName);
			return true;
		}
		if (mounted.isSnapshotRevert()) {
			LogUtil.jobLogDetail(logger, LogMessages.INFO_VM_ALREADY_REVERT_SNAPSHOT, vmName, snapshot);
			return true;
		}
		try {
			stepLogger.getMessage(LogMessages.INFO_VM_REVERT_SNAPSHOT, vmName, snapshot, i, total).toLog().toStatus();

			HypervisorVirtualMachineSnapshot vSnapshot = hvm.getSnapshot(snapshot);

			vSnapshot.revert();
			mounted.setSnapshotRevert(true);
			return true;

		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, vmName, e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hvm), e.getServerName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, vmName, e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_REVERTVMSNAPSHOT, vmName, snapshot).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}

		return false;
	}

	/**
	 * Per recovery point, groups mount paths of mounted, non-failed datastores by destination URI
	 * and then by volume, skipping volumes that cannot update VM files. A group of one volume with
	 * one path is left alone; otherwise each volume in it gets the whole volume-to-paths map.
	 * Example: URI U with V1{p1} and V2{p2} calls both V1 and V2 with {V1:{p1}, V2:{p2}}. Errors
	 * are only warnings.
	 */
	private void updateFilePaths() {

		// The status message is written once across all recovery points, on the first group that
		// needs updating.
		boolean isMsg = false;

		for (List<Datastore> datastores : hjc.getDatastoresByRecoveryPoint().values()) {

			Map<String, Map<HypervisorVolume, Set<String>>> destVolumeOldPathMap = new HashMap<>();

			for (Datastore ds : datastores) {

				if (hjc.isDependencyFailed(ds)) {
					continue;
				}

				String path = ds.getMountPath();

				// Datastores with a null or empty mount path, or not mounted, add nothing.
				if (path != null && !path.isEmpty() && ds.getMounted() != null) {
					HypervisorVolume hypervisorVolume = ds.getMounted().getHypervisorVolume(hc);

					if (!hypervisorVolume.supportsUpdateVirtualMachineFiles()) {
						continue;
					}

					Map<HypervisorVolume, Set<String>> volumeOldPathMap = destVolumeOldPathMap.get(ds.getDestUri());
					if (volumeOldPathMap == null) {
						volumeOldPathMap = new HashMap<>();
						destVolumeOldPathMap.put(ds.getDestUri(), volumeOldPathMap);
					}

					Set<String> oldPaths = volumeOldPathMap.get(hypervisorVolume);
					if (oldPaths == null) {
						oldPaths = new HashSet<>();
						volumeOldPathMap.put(hypervisorVolume, oldPaths);
					}

					oldPaths.add(path);
				}
			}

			for (Map<HypervisorVolume, Set<String>> volumeOldPathMap : destVolumeOldPathMap.values()) {

				if (volumeOldPathMap.size() == 1 && volumeOldPathMap.values().iterator().next().size() == 1) {
					continue;
				}

				if (!isMsg) {
					stepLogger.getMessage(LogMessages.INFO_UPDATING_VM_FILE_PATHS).toLog().toStatus();
					isMsg = true;
				}

				for (HypervisorVolume hypervisorVolume : volumeOldPathMap.keySet()) {
					try {
						hypervisorVolume.updateVirtualMachineFiles(volumeOldPathMap);
					} catch (HypervisorConnectionException e) {
						stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVolume),
								e.getServerName()).warning().exception(e).toLog();
					} catch (HypervisorException e) {
						stepLogger.getMessage(LogMessages.ERROR_UPDATING_VM_FILE_PATHS, hypervisorVolume.getName()).warning()
								.exception(e).toLog();
					}
				}
			}
		}

	}

	/**
	 * Always false; run decides with vmUtil.isNeeded instead of this method.
	 */
	public boolean isNeeded() {
		return false;
	}

	/**
	 * Writes the success flag and status to the resource summary: false and FAILED for a
	 * dependency-failed VM, true and COMPLETE for a complete one, nothing otherwise. An exception
	 * is stored as the VM message property.
	 */
	private void markSuccessOrFail(VM vm) {

		try {
			if (hjc.isDependencyFailed(vm)) {
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(), vm.getUniqueId(),
						JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, Boolean.FALSE);
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(), vm.getUniqueId(),
						JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.FAILED.toString());
			} else if(vm.isComplete(hjc)){
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()),hjc.getJobId(), vm.getUniqueId(),
						JobObserverConstants.SUMMARY_PROPERTY_IS_BACKUP_SUCCESS, Boolean.TRUE);
				initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(), vm.getUniqueId(),
						JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS, ResourceSummaryInfo.ResourceStatusType.COMPLETE.toString());
			}
		} catch(Exception e) {
			initializeObserverAndSetProperty(Long.toString(hjc.getSessionId()), hjc.getJobId(), vm.getUniqueId(),
					JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, e.getLocalizedMessage());
			logger.info("failed to update property. error=" , e);
		}

	}


	/*
	 * Registers the job and resource on the summary observer if needed and sets the given property.
	 */
	public void initializeObserverAndSetProperty(String jobSessionId, String jobId, String resourcePk, String propertyName,
			Object propertyValue) {

		ResourceSummaryObserver vmSummaryObserver = null;

		try {
			// The job is registered on the summary observer only on its first use, keyed by the id
			// built from job id and session id.
			String jobKey = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);
			if (!jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
				jobObserverHandler.registerJobOnResourceSummaryObserver(jobKey);
			}

			vmSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobKey);

			// register resource summary info object only once for every Resource
			if(!vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {
				vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
			}

			if (vmSummaryObserver != null) {
				// Defaults are filled before the given property is written, so the status becomes
				// PENDING only when unset and a status passed in, such as FAILED, overwrites it in
				// the same call.
				if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getResourcePk() == null) {
					vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_RESOURCEPK, resourcePk);
				}
				if (vmSummaryObserver.getResourceSummaryInfo(resourcePk).getSummaryStatus() == null) {
					vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
							ResourceSummaryInfo.ResourceStatusType.PENDING.toString());
				}

				// generic key-value update
				vmSummaryObserver.updateResourceSummaryInfo(resourcePk, propertyName, propertyValue);
			}
		} catch (Exception e) {
			// The observer is still null here if the failure came before it was fetched.
			vmSummaryObserver.updateResourceSummaryInfo(resourcePk, JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, e.getLocalizedMessage());
			logger.info("fail to initialize resource summary observer and set property. error=", e);
		}
	}

	/**
	 * Sets the shared fields first, then returns before stepLogger.begin when vmUtil reports
	 * nothing to do. updateFilePaths runs once before the loop; success counts VMs that passed
	 * every stage and is passed to end and, through finally, to exit.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {

		//Update member variables to the current HypervisorJobContext
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());
		this.vmUtil = new CreateVmUtil(hc, hjc, stepLogger);

		List<VM> vms = hjc.getVMsInOrder();
		
		int success = 0;
		if (!vmUtil.isNeeded(false,vms)) {
			return;
		}

		try {
			stepLogger.begin();
			updateFilePaths();

			for (int i = 0; i < vms.size(); i++) {

				VM vm = vms.get(i);

				// VMs protected by SPP_OFFLOAD are skipped entirely.
				if ( vm.getProtectionMethod().equals(HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD) ) {
					continue;
				}

				// Cancellation stops the loop, leaving later VMs untouched.
				if (hjc.isCancelling()) {
					break;

				}

				if (hjc.isDependencyFailed(vm)) {
					continue;
				}

				if (!vmUtil.overwrite(vm)) {
					continue;
				}

				// Positions are 1-based, so the third of five VMs is shown as 3 of 5; skipped VMs
				// still use up their index.
				if (!create(vm, i + 1, vms.size())) {
					continue;
				}

				if (!revert(vm, i + 1, vms.size())) {
					continue;
				}

				if (!vmUtil.reconfigure(vm, i + 1, vms.size())) {
					continue;
				}

				if (!vmUtil.markAsTemplate(vm, i + 1, vms.size())) {
					continue;
				}

				// Attachment-only VMs are flagged as relocated once all stages succeed.
				if ( vm.isAttachmentOnly() ) {
					// attachment-only VMs are marked as relocated
					vm.setRelocated(true);
				}

				markSuccessOrFail(vm);

				// Job statistics are refreshed after each fully processed VM.
				RecoveryContextUtil.setJobStatsForTheRecoveryPolicy(hjc.getJobsessionContext().get(),hjc.getStatistics());
				success++;
			}
			stepLogger.end(success);
		} finally {
			stepLogger.exit(success);
		}
	}

}
