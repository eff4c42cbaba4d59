/*
 * Attaches backed-up virtual disks to target VMs during a hypervisor recovery job and optionally
 * encrypts them afterwards. run() stores the job context, hypervisor context and step logger,
 * groups the job's disks by target VM and calls mount once per VM. mount locks the VM, builds one
 * add-disk request per eligible disk through the overridable getAddDiskInfoBuilder, applies the
 * reconfiguration and records which hypervisor disk each request became. After that, encrypt sends
 * an encryption reconfiguration for a powered-off VM. Subclasses change behaviour through the
 * virtual getters, the builder and preMount.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorReconfigVmTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVDiskPath;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine.VmPowerState;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig.AddDiskInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig.EncryptDiskInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLock;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_" + "mountVmdkStep")
@Scope("prototype")
public class MountVmdkStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(MountVmdkStep.class);
	
	/**
	 * Set by run() and read by every other method, so run() must be called before any of them.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;
	
	/**
	 * Comes from the recovery.controllertype property and defaults to empty.
	 */
	@Autowired
	@Value("${recovery.controllertype:}")
	private String defaultControllerTypeStr;
	/**
	 * Parsed from the property string at the start of each run. When it is non-null, it overrides
	 * each disk's own controller type.
	 */
	private ControllerType defaultControllerType;
	
	/////////// methods overridden by sub-classes ///////////

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOUNTVMDK;
	}
	
	// virtual getters
	public boolean isProxy() {
		return false;
	}
	
	public long getJobSessionId() {
		return hjc.getJobSession().getSessionId();
	}
	
	/**
	 * Returns true only if at least one disk was added and the reconfiguration succeeded.
	 * Hypervisor errors are logged, every disk in the list is marked dependency-failed, and the
	 * method returns false.
	 */
	private boolean mount(String vmKey, List<VmDisk> vdisks) {
		VM vm = hjc.getVM(vmKey);
		HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
    	HypervisorVirtualMachineReconfig reconfig = hypervisorVm.reconfig();
		
		List<VmDisk> toMount = new ArrayList<VmDisk>();
		List<AddDiskInfo> vdList = new ArrayList<AddDiskInfo>();
		List<AddDiskInfo> newUuidList = new ArrayList<AddDiskInfo>();
		ResourceLock lock = null;
		HypervisorHost host = hypervisorVm.getHost();

		try
		{
			//sort the disks before mounting
			try {
				// Disks are added in index order. If sorting throws, for example on a list that
				// cannot be changed, the error is ignored and the given order is kept.
				vdisks.sort(Comparator.comparingInt(VmDisk::getIndex));
			}
			catch(Exception e) { }
			
			int index = 0;
			for (VmDisk vdisk : vdisks) {
				// Shared disks may be attached to several VMs, so only non-shared disks that are
				// already mounted are skipped.
				if (vdisk.isMounted() && !vdisk.isTargetShared()) {
					logger.info("vDisk (" + vdisk.getName() + ") is already mounted and is not set to shared.");
					continue;
				}
				
				if (hjc.isDependencyFailed(vdisk)) {
					continue;
				}
				
				if (hjc.isDiskReplace()) {
					vdisk.setMigrateDatastoreUri(vdisk.getDatastoreUri());
				}

				// The VM lock is taken lazily, at the first disk that will really be added, so a
				// VM with nothing to mount is never locked.
				if (lock == null) {
					LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_LOCK_VM, hypervisorVm), hypervisorVm.getName());
					lock = hjc.getResourceLocker().vm(hypervisorVm.getKey()).lock();
				}
				
				// The pre-increment makes the first added disk index 1. Skipped disks do not use
				// up an index.
				AddDiskInfo.Builder diskBuilder = getAddDiskInfoBuilder(hypervisorVm, vdisk, ++index);
				AddDiskInfo disk = diskBuilder.create();
				vdList.add(disk);
				toMount.add(vdisk);
				// Existing disk files that are not yet mounted get a fresh virtual disk id before
				// attaching, but only when the job is not replacing disks.
				if (!vdisk.isMounted() && !disk.isCreateNew()) {
					newUuidList.add(disk);
				}
			}
			
			// Reached when every disk was skipped.
			if (vdList.isEmpty()) {
				return false;
			}
			
			try {
				//this can be here to hotplug/encrypt the disks depending on the hypervisor
				if (!preMount(hypervisorVm, toMount)) {
					return false;
				}
		        stepLogger.getMessage(LogMessages.INFO_MOUNTVMDK_VM, hypervisorVm.getName()).info().toLog().toStatus();
				for (AddDiskInfo vd : vdList) {
					String filename = vd.getFilename();
					HypervisorVolume volume = vd.getVolume();
					String scsiDiskKey = vd.getScsiDiskKey();
					if (filename != null && volume != null) {
						logger.info("Adding vdisk file (" + filename + ") on volume (" + volume.getName() + ") to VM (" + hypervisorVm.getName() + ").");
					}
					else if (scsiDiskKey != null) {
						logger.info("Adding SCSI disk (" + scsiDiskKey + ") to VM (" + hypervisorVm.getName() + ").");
					}
				}
				if (!hjc.isDiskReplace()) {
					for (AddDiskInfo newUuidDisk : newUuidList) {
						host.setVirtualDiskId(newUuidDisk.getVolume(), newUuidDisk.getBaseFilename(),
								newUuidDisk.getFilename(), null);
					}
				}

				// The reconfiguration replaces vdList with the list that addDisks returns.
				vdList = reconfig.addDisks(vdList);
				HypervisorVirtualMachine updateVm = reconfig.reconfig();
					
				Collection<HypervisorVirtualDisk> disks = null;
				if(updateVm.getHypervisorType().equals("hyperv")){
					disks = updateVm.getDisks(false);
				}else{
					disks = updateVm.getDisks(true);
				}
				// toMount and vdList are paired by position. They were filled together, so entry i
				// refers to the same disk as long as addDisks keeps that order.
				for (int i = 0; i < vdList.size(); i++) {
					VmDisk vdisk = toMount.get(i);
					AddDiskInfo vd = vdList.get(i);
					HypervisorVirtualDisk disk = getDisk(disks, vd);
					// A disk that cannot be matched by controller address and unit number stays
					// unrecorded, without an error.
					if (disk != null) {
						vdisk.addMounted(vmKey, disk);
					}
				}

				logger.info("Mounted VM (" + hypervisorVm.getName() + ") disks");
				
				// Encryption is attempted on the full input list, and only after the disks are
				// attached.
				encrypt(vmKey, updateVm, vdisks);
				return true;
			}
			catch (HypervisorConnectionException e) {
				stepLogger.getMessage(LogMessages.ERROR_MOUNTVMDK, hypervisorVm.getName(), e.getClass().getSimpleName())
						.error().toLog().toStatusSeeLogForDetails();
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm),
						e.getServerName()).error().exception(e).toLog();
				// Marks every disk in the VM's list, including the skipped ones, with the same
				// flag that the loop above checks.
				hjc.setDependencyFailed(stepLogger, vdisks.toArray(new VmDisk[vdisks.size()]),
						new HypervisorJobException(e));
				return false;
			}
			catch (HypervisorException e) {
				stepLogger.getMessage(LogMessages.ERROR_MOUNTVMDK, hypervisorVm.getName(), e.getClass().getSimpleName())
						.error().toLog().toStatusSeeLogForDetails();
                stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM, hypervisorVm.getName()).error().exception(e).toLog();
				hjc.setDependencyFailed(stepLogger, vdisks.toArray(new VmDisk[vdisks.size()]),
						new HypervisorJobException(e));
				return false;
			}
		}
		finally {
			// Runs on every exit path, including the early returns and the exception returns.
			if (lock != null) {
				lock.release();
				LogUtil.jobLogDetail(logger, HypervisorMessage.get(LogMessages.INFO_UNLOCK_VM, hypervisorVm), hypervisorVm.getName());
			}
		}
	}
	
	/**
	 * If the disk's datastore has a mounted volume, the disk file is placed there. A file name
	 * that clashes on that volume is replaced by a name with a session-id suffix from the host,
	 * and the base name is replaced with it. Otherwise both names stay as they are.
	 */
	public AddDiskInfo.Builder getAddDiskInfoBuilder(HypervisorVirtualMachine hypervisorVm, VmDisk vdisk, int index) {
		String fileName;
		String baseFileName;
		HypervisorVolume hypVol = null;
		Datastore datastore = vdisk.getDatastore(hjc);
		if (datastore != null && datastore.getMounted() != null) { 
			hypVol = datastore.getMounted().getHypervisorVolume(hc);
		}
		fileName = vdisk.getFilename();
		baseFileName = vdisk.getBaseFilename();
		// rename the disk file if it conflicts with an existing one on the volume
		if(hypVol != null) {
			// Only the first mount point is used as the root for the conflict check and the
			// rename.
			String volRoot = hypVol.getMountPoints().iterator().next();
			boolean needRename = hypervisorVm.checkIADiskNameConflict(volRoot + fileName);
			if(needRename) {
				HypervisorVDiskPath newDiskPath = hypervisorVm.getHost().addSuffixForVDiskFile(volRoot, fileName,
						String.valueOf(this.hjc.getSessionId()));
				if(newDiskPath != null) {
					fileName = newDiskPath.getFileName();
					baseFileName = newDiskPath.getBaseFileName();
				}
			}
		}
		ControllerType controllerType;
		if(defaultControllerType != null)
			controllerType = defaultControllerType;
		else
			controllerType = vdisk.getTargetVMwareControllerType();
			
		AddDiskInfo.Builder builder = new AddDiskInfo.Builder()
			.setVolume(hypVol)
			.setFilename(fileName)
			.setBaseFilename(baseFileName)
			.setScsiDiskKey(vdisk.getScsiDiskKey(hjc))
			.setControllerType(controllerType)
			.setControllerAddress(vdisk.getTargetControllerAddress())
			.setUnitNumber(vdisk.getTargetLun())
			.setIsShared(vdisk.isTargetShared())
			.setMode(vdisk.getTargetMode())
			.setLoadBalance(hjc.isLoadBalanceVdisk());

		// Replacing a disk reuses the original disk's unit number, controller key and UUID, which
		// overrides the target values set above.
		if (hjc.isDiskReplace()) {
			builder.setUnitNumber(vdisk.getUnitNumber());
			builder.setControllerAddress(vdisk.getControllerKey());
			builder.setUuid(vdisk.getUuid());
		}

		return builder;
	}
	
	/**
	 * Encrypts only disks that have a profile id, a key id and a key provider id. Disks on a
	 * different vCenter and disks mounted on more than one VM are skipped. Nothing happens unless
	 * the VM is powered off, and failures only produce warnings, so the mount result is not
	 * affected.
	 */
	private void encrypt(String vmUri, HypervisorVirtualMachine vm, List<VmDisk> vdisks) {
		List<EncryptDiskInfo> encryptDisks = new ArrayList<EncryptDiskInfo>();
		for (VmDisk vdisk : vdisks) {
			if (vdisk.isDifferentVCenter(hjc) || vdisk.getMountedCount() > 1) {
				continue;
			}
			if (vdisk.getEncryptProfileId() != null && vdisk.getEncryptKeyId() != null &&
				vdisk.getEncryptKeyProviderId() != null) {
				encryptDisks.add(new EncryptDiskInfo(vdisk.getMountedControllerAddress(vmUri),
					vdisk.getMountedUnitNumber(vmUri), vdisk.getEncryptProfileId(), vdisk.getEncryptKeyId(),
					vdisk.getEncryptKeyProviderId()));
			}
		}
		if (encryptDisks.isEmpty()) {
			return;
		}
		if (vm.getPowerState() != VmPowerState.OFF) {
			stepLogger.getMessage(LogMessages.ERROR_ENCRYPT_VDISKS_VM_NOT_OFF, vm.getName())
				.warning().toLog();
			return;
		}
		HypervisorReconfigVmTask task = null;
		try {
	    	HypervisorVirtualMachineReconfig reconfigVm = vm.reconfig();
			// Only the per-disk list is given. The other encryption settings are passed as null.
			reconfigVm.encrypt(null, null, null, encryptDisks);
			task = reconfigVm.reconfigAsTask();
			stepLogger.getMessage(LogMessages.INFO_ENCRYPT_VDISKS_IN_PROGRESS, vm.getName(), 0)
				.toLog().toStatus();
			task.update();
			Long start = System.currentTimeMillis();
		    while (true) {
		    	Integer progress = task.getProgress();
		    	StepMessage progressMessage = stepLogger.getMessage(LogMessages.INFO_ENCRYPT_VDISKS_IN_PROGRESS, vm.getName(),
		    			(progress != null ? progress : 0));
		    	long now = System.currentTimeMillis();
		    	// 300000 ms is five minutes. The progress goes to the job status on every poll,
		    	// about every 5 s, but to the log at most once every five minutes.
		    	if (now - start > 300000) {
		    		start = now;
		    		progressMessage.toLog().toStatus();
		    	}
		    	else {
		    		progressMessage.toStatus();
		    	}
		    	if (!task.isRunning()) {
		    		break;
		        }
		    	Util.sleep(5000);
		    	task.update();
		    }
		}
		catch (HypervisorException e) {
			logger.info("Encrypt VM execption", e);
		}
		// A null task means the reconfiguration failed before a task was created, so the failure
		// is reported the same way as a task that failed.
		if (task == null || task.isFailed()) {
			stepLogger.getMessage(LogMessages.ERROR_ENCRYPT_VDISKS, vm.getName()).warning().toLog().toStatus();
		}
	}
	
	/**
	 * Returns the first disk with the same controller address and unit number as the request, or
	 * null if none matches.
	 */
	private HypervisorVirtualDisk getDisk(Collection<HypervisorVirtualDisk> disks, AddDiskInfo vd) {
		for (HypervisorVirtualDisk disk : disks) {
			if (disk.getControllerAddress() == vd.getControllerAddress() &&
				disk.getUnitNumber() == vd.getUnitNumber()) {
				return disk;
			}
		}
		return null;
	}
	
	public boolean isStreaming() {
		return false;
	}

	public boolean preMount(HypervisorVirtualMachine hypervisorVm, Collection<VmDisk> vdisks) {
		return true;
	}
	
	/////////// base methods ///////////
	
	protected HypervisorJobContext getHjc() {
		return hjc;
	}
	
	protected HypervisorContext getHc() {
		return hc;
	}
	
	/**
	 * The fields must be assigned before mount runs, because mount, the builder and encrypt all
	 * read them.
	 */
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());
		int nVMDKs = 0;
		defaultControllerType = VDisk.Target.getVMwareControllerType(defaultControllerTypeStr);
		try {
			Map<String, List<VmDisk>> mapVmVmDisks = hjc.getVmDiskListsByTargetVM(isProxy());

			// This returns before begin(), but the finally block still calls exit() with a count
			// of zero. A job whose streaming flag differs from this step's is left to the other
			// step variant.
			if (mapVmVmDisks.isEmpty() || hjc.isStreaming() != isStreaming()) {
				return;
			}
						
			stepLogger.begin();

			for(Entry<String, List<VmDisk>> vmVmDisks : mapVmVmDisks.entrySet()) {
				if (mount(vmVmDisks.getKey(), vmVmDisks.getValue())) {
					// Counts every disk in the VM's list once that VM's mount succeeds, including
					// disks that were skipped inside mount.
					nVMDKs += vmVmDisks.getValue().size();
				}
				// Cancellation is checked only between VMs, so a mount that is already in progress
				// always finishes.
				if (hjc.isCancelling()) {
					break;
				}
			}
			
			stepLogger.end(nVMDKs);
		}
		finally {
			stepLogger.exit(nVMDKs);
		}
	}
}
