/*
 * Carries out the per-VM steps of a recovery job against a hypervisor. reconfigure applies CPU,
 * memory, a mode setting, NIC networks and MACs, optional encryption, tags and custom attributes
 * to a mounted VM. overwrite deletes an existing target VM, markAsTemplate turns a mounted VM into
 * a template, and isNeeded decides whether a subtask should run for a list of VMs. Every step
 * reads mode flags from the shared job context hjc and keeps the hypervisor context hc current by
 * removing and adding hypervisor VM objects. Hypervisor failures are logged through the step
 * logger and mark the VM's dependency as failed, which isNeeded later checks to skip that VM.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorReconfigVmTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTagForbiddenException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateVmUtil {
	private final HypervisorContext hc;
	private final HypervisorJobContext hjc;
	private final StepLogger stepLogger;
	/**
	 * Created once per instance; assignTags reloads its tag cache from the server on every call,
	 * so no tag state carries over between VMs.
	 */
	private final TagUtil tagUtil;

	private static final Logger logger = LoggerFactory
			.getLogger(CreateVmUtil.class);

	/**
	 * Constructor
	 * 
	 * @param hc
	 *            Hypervisor Context
	 * @param hjc
	 *            Hypervisor Job Context
	 * @param stepLogger
	 *            Step Logger
	 */
	public CreateVmUtil(HypervisorContext hc, HypervisorJobContext hjc, 
			StepLogger stepLogger) {
		tagUtil = new TagUtil();
		this.hc = hc;
		this.hjc = hjc;
		this.stepLogger = stepLogger;
	}

	/**
	 * Reconfigures the given vm
	 */
	public boolean reconfigure(VM vm, int index, int total) {
		// Returns true when there is nothing to do or every step succeeded. It returns false only
		// after a hypervisor exception, once the VM's dependency has been marked failed. index and
		// total are used only in the status message.
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		if (mounted == null) {
			// Nothing mounted - don't treat this as an error
			return true;
		}
		HypervisorVirtualMachine hypervisorVm = mounted.getHypervisorVm(hc);
		if (hypervisorVm == null) {
			return true;
		}
		String name = hypervisorVm.getName();
		// The reconfig flag is set further down after a successful pass, so calling this again for
		// the same VM logs and skips instead of reconfiguring twice.
		if (mounted.isReconfig()) {
			LogUtil.jobLogDetail(logger,
					LogMessages.INFO_VM_ALREADY_CONFIGURED, name);
			return true;
		}

		try {
			// New disk ids are set only for non-streaming test jobs with isNewVdiskUuidIv. Each
			// job disk is matched against the hypervisor disks; unmatched disks are skipped.
			// postSetVDiskId runs once, after all disks are done.
			if (hjc.isStreaming() == false	&& hjc.isNewVdiskUuidIv() && hjc.isTestMode()) {
				// Set new virtual disk ids for each disk of the vm
				HypervisorHost host = hypervisorVm.getHost();
				List<VDisk> vdisks = vm.getVDisks(hjc);
				Collection<HypervisorVirtualDisk> hypervisorVdisks = hypervisorVm.getDisks(true);
				for (VDisk vdisk: vdisks) {
					HypervisorVirtualDisk hypervisorVdisk = vdisk.getHypervisorVdisk(hypervisorVdisks);
					if (hypervisorVdisk == null) {
						continue;
					}
					host.setVirtualDiskId(null,
								hypervisorVdisk.getBaseFilename(),
								hypervisorVdisk.getFilename(), null);
				}
				hypervisorVm.postSetVDiskId();
			}

			// The progress status is shown only for snapshot-revert mounts; other mounts are
			// reconfigured without a status line.
			if (mounted.isSnapshotRevert()) {
				stepLogger.getMessage(LogMessages.INFO_CONFIGURING_VM, name, index, total).toLog().toStatus();
			}
			// Settings are collected on reconfigVm, and the later reconfig() call returns the
			// updated VM used from then on.
			HypervisorVirtualMachineReconfig reconfigVm = hypervisorVm
					.reconfig();
			if (target.getCpu() != null) {
				logger.info("-CPU (" + target.getCpu() + ").");
				reconfigVm.setCpu(target.getCpu());
			}
			if (target.getMemory() != null) {
				logger.info("-memory (" + target.getMemory() + ").");
				reconfigVm.setMemory(target.getMemory());
			}
			// Precedence for spp.vm.mode: an explicit extra config wins, then LDIV, recovery,
			// clone, and otherwise test. For example, a clone job with no extra config gets
			// "clone".
			if (hjc.getVmExtraConfig() != null) {
				reconfigVm
						.setExtraConfig("spp.vm.mode", hjc.getVmExtraConfig());
			} else if (hjc.isLDIV()) {
				reconfigVm.setExtraConfig("spp.vm.mode", "ldiv");
			} else if (hjc.isRecoveryMode()) {
				reconfigVm.setExtraConfig("spp.vm.mode", "production");
			} else if (hjc.isCloneMode()) {
				reconfigVm.setExtraConfig("spp.vm.mode", "clone");
			} else {
				reconfigVm.setExtraConfig("spp.vm.mode", "test");
			}
			// There are three NIC paths. FCM VMs have all NICs disabled for test, clone or
			// cross-vCenter jobs. Non-LDIV VMs whose network map was not set at register get
			// per-NIC mapping. All others fall through to dynamic NICs, but only for test or clone
			// jobs.
			if (vm.isFcm()) {
				// If this job is a fcm job AND if it is a test or clone job
				// or if it recovers to a different vcenter, disable all nics
				if (hjc.isTestMode() || hjc.isCloneMode()
						|| vm.isDifferentVCenter(hjc)) {
					stepLogger.getMessage(LogMessages.INFO_DISABLING_NIC_FCM, hypervisorVm.getName()).warning().toLog();
					reconfigVm.enableNics(false);
				}
			} else if (hjc.isLDIV() == false && !mounted.isNetworkMapSetAtRegister()) {
				// Configure each nic
				for (VM.Target.Nic nic : target.getNics()) {
					// Get the network for this nic
					Network network = null;
					// If no network is found, networkKey stays null and the NIC is sent without a
					// network key.
					if (hjc.isTestMode()) {
						network = nic.getTestNetwork(hjc);
					} else {
						network = nic.getRecoveryNetwork(hjc);
					}
					String networkKey = null;
					if (network != null) {
						networkKey = network.getHypKey();
						logger.info("-NIC (" + nic.getVmDeviceId()
								+ ") using network (" + network.getName()
								+ ").");
					}

					String macAddress = null;
					Boolean isAutoMacAddress = null;
					// Outside test jobs and cross-vCenter recoveries, both MAC fields stay null
					// and are passed to the NIC info as null.
					if (hjc.isTestMode()
							|| (hjc.isRecoveryMode() && vm
									.isDifferentVCenter(hjc))) {
						// Test jobs and recoveries to a different vcenter
						// get an empty, automatically assigned MAC address
						macAddress = "";
						isAutoMacAddress = Boolean.TRUE;
					}
					HypervisorVirtualMachineReconfig.NicInfo nicInfo = new HypervisorVirtualMachineReconfig.NicInfo(nic.getVmDeviceId(),
							networkKey, macAddress, isAutoMacAddress);
					// A true result is logged as the E1000E warning and marks the task PARTIAL;
					// the loop still goes on to the remaining NICs.
					if (reconfigVm.setNic(nicInfo)) {
						// Treat this as a warning instead of an error
						LogUtil.jobLogWarn(logger, LogMessages.ERROR_E1000E,
								nic.getVmDeviceId(), hypervisorVm.getName());
						hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
					}
				}

				// With VM scripts enabled, the NICs are disabled after they have been mapped.
				if (hjc.isVmScripts()) {
					stepLogger.getMessage(LogMessages.INFO_DISABLING_NICS, hypervisorVm.getName()).toLog();
					reconfigVm.enableNics(false);
				}

			}
			// Otherwise test and clone jobs set the nics to dynamic
			else if (hjc.isTestMode() || hjc.isCloneMode()) {
				reconfigVm.setNicsAsDynamic();
			}

			// Encryption runs as its own reconfigure task and may return a different VM object, so
			// updatedVm is replaced before it is registered in hc.
			HypervisorVirtualMachine updatedVm = reconfigVm.reconfig();
			if (hjc.isStreaming() == false) {
				updatedVm = encrypt(vm, updatedVm);
			}
			hc.addVm(updatedVm);
			// Setting the reconfig flag and storing the mount back on the VM is what makes the
			// early return above skip repeat calls.
			mounted.setReconfig(true);
			vm.setMounted(mounted);
			// Tags and custom attributes are applied to the reconfigured VM. A failed tag attach
			// only logs a warning and does not fail this method.
			if (hjc.isRestoreVmTag()) {
				assignTags(vm, updatedVm);
			}
			if (hjc.isRestoreVmCustomAttribute()) {
				setCustomAttributes(vm, updatedVm);
			}
			
			// Get the generated mac addresses for nics and set it to VM Object
			for (VM.Target.Nic nic : target.getNics()) {
				String key = nic.getVmDeviceId();
				Collection<HypervisorVirtualNic> vmNics = updatedVm.getNics();
				for (HypervisorVirtualNic nicInfo : vmNics) {
					if (nicInfo.getVmDeviceId() != null && (key != null)
							&& nicInfo.getVmDeviceId().equalsIgnoreCase(key)) {
						nic.setDstMacAddress(nicInfo.getMacAddress());
						break;
					}
				}
			}
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm),
					e.getServerName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorTagForbiddenException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM_TAG_FORBIDDEN, name)
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM, name)
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}
		// Reached only through one of the catch blocks.
		return false;
	}

	/**
	 * Assigns the tags
	 * 
	 * @param updatedVm
	 *            HypervisorVirtualMachine
	 */
	private void assignTags(VM vm, HypervisorVirtualMachine updatedVm) {
		List<Tag> tags = vm.getTags();
		// A null or empty tag list returns before any call to the server.
		if (tags == null || tags.isEmpty()) {
			return;
		}
		HypervisorManagementServer server = updatedVm.getManagementServer();
		tagUtil.loadTags(server);
		List<String> tagKeys = new ArrayList<>();
		
		for (Tag tag : tags) {
			// The second argument is true only when the VM stays in the same vCenter.
			HypervisorTag hypTag = tagUtil.getOrCreateTag(server, vm.isDifferentVCenter(hjc) == false, tag);
			tagKeys.add(hypTag.getKey());
		}
		logger.info("attachTagsToObject - tagKeys ("
				+ Util.createCommaSeperatedList(tagKeys)
				+ ") updatedVm.getKey() (" + updatedVm.getKey() + ")");
		// Attach errors of any kind are logged and downgraded to a job warning.
		try {
			server.attachTagsToObject(tagKeys, updatedVm.getKey(),
					updatedVm.getClass());
		} catch (Exception e) {
			// These exceptions are not fatal errors
			logger.info("Error", e);
			LogUtil.jobLogWarn(logger, LogMessages.FAILED_TO_ATTACH_TAGS);
		}

	}

	/**
	 * Sets the custom attribute
	 * 
	 * @param updatedVm
	 *            HypervisorVirtualMachine
	 */
	private void setCustomAttributes(VM vm, HypervisorVirtualMachine updatedVm) {
		// Custom attributes are skipped entirely for recoveries to a different vCenter.
		if (vm.isDifferentVCenter(hjc)) {
			return;
		}
		Map<String, String> customAttributes = vm.getCustomAttributes();
		if (customAttributes == null || customAttributes.isEmpty()) {
			return;
		}
		updatedVm.setCustomAttributes(customAttributes);
	}

	/**
	 * 
	 * Attemps to encrypt a vm.
	 */
	public HypervisorVirtualMachine encrypt(VM vm, HypervisorVirtualMachine hypVm) {
		// Returns hypVm unchanged when there is nothing to encrypt, when the VM moves to another
		// vCenter, or when encryption fails. Otherwise it returns the VM from the finished task.
		if (vm.isDifferentVCenter(hjc)) {
			// Can't set encryption on a vm that is in a different vcenter
			return hypVm;
		}
		String profileId = vm.getEncryptProfileId();
		String keyId = vm.getEncryptKeyId();
		String keyProviderId = vm.getEncryptKeyProviderId();
		List<HypervisorVirtualMachineReconfig.EncryptDiskInfo> encryptDisks = new ArrayList<HypervisorVirtualMachineReconfig.EncryptDiskInfo>();
		for (VDisk vdisk : vm.getVDisks(hjc)) {
			// A disk is included only when all three of its encryption ids are non-null; a partly
			// set disk is silently left out.
			if (vdisk.getEncryptProfileId() != null
					&& vdisk.getEncryptKeyId() != null
					&& vdisk.getEncryptKeyProviderId() != null) {
				encryptDisks.add(new HypervisorVirtualMachineReconfig.EncryptDiskInfo(vdisk.getControllerKey(),
						vdisk.getUnitNumber(), vdisk.getEncryptProfileId(),
						vdisk.getEncryptKeyId(), vdisk.getEncryptKeyProviderId()));
			}
		}
		// Encryption runs if the VM-level ids are all set or at least one disk qualifies. In the
		// disk-only case the VM-level ids may be null and are passed on as they are.
		if ((profileId != null && keyId != null && keyProviderId != null)
				|| !encryptDisks.isEmpty()) {
			HypervisorVirtualMachineReconfig reconfigVm = null;
			HypervisorReconfigVmTask task = null;
			try {
				reconfigVm = hypVm.reconfig();
				reconfigVm.encrypt(profileId, keyId, keyProviderId,
						encryptDisks);
				task = reconfigVm.reconfigAsTask();
				stepLogger.getMessage(LogMessages.INFO_ENCRYPT_VM_IN_PROGRESS, hypVm.getName(), 0)
					.toLog().toStatus();
				task.update();
				// The task is polled every 5 seconds, and the status is refreshed on each poll.
				// The log line is written at most once per 5 minutes (300000 ms); for example, a
				// poll six minutes after start logs and resets start.
				Long start = System.currentTimeMillis();
				while (true) {
					Integer progress = task.getProgress();
					StepMessage sm = stepLogger.getMessage(LogMessages.INFO_ENCRYPT_VM_IN_PROGRESS, 
							hypVm.getName(), (progress != null ? progress : 0));
					long now = System.currentTimeMillis();
					// Log the progress every five minutes, otherwise only update the status
					if (now - start > (5 * 60 * 1000)) {
						start = now;
						sm.toLog().toStatus();
					} else {
						sm.toStatus();
					}
					// The running check comes after reporting, so the final progress value is
					// shown before the loop ends.
					if (task.isRunning() == false) {
						break;
					}
					Util.sleep(5000);
					task.update();
				}
			} catch (HypervisorException e) {
				// Treat this exception as a warning and keep going.
				logger.info("Encrypt VM execption", e);
			}
			// A missing or failed task only produces a warning; the caller then keeps using the VM
			// it passed in.
			if ((task == null) || task.isFailed()) {
				stepLogger.getMessage(LogMessages.ERROR_ENCRYPT_VM, hypVm.getName())
					.warning().toLog().toStatus();
			} else {
				return task.getVirtualMachine();
			}
		}
		return hypVm;
	}

	/**
	 * Overwrites an existing vm; test and LDIV jobs don't overwrite.
	 */
	public boolean overwrite(VM vm) {
		// Test and LDIV jobs leave any existing VM in place and report success.
		if (hjc.isTestMode() || hjc.isLDIV()) {
			return true;
		}
		HypervisorVirtualMachine hypervisorVm = vm.getHypervisorVm(hc);
		if (hypervisorVm == null) {
			return true;
		}
		// A VM under a vApp is flagged as already overwritten, so it is never deleted here.
		if (vm.getTarget().getVAppUri() != null) {
			// vm under a vapp is treated as already overwritten
			vm.setOverwritten(true);
		}
		// Once the VM is flagged, repeat calls only drop it from hc and never issue another
		// delete.
		if (vm.isOverwritten()) {
			// already overwritten, so we don't have to re-delete
			hc.removeVm(hypervisorVm);
			return true;
		}
		try {
			stepLogger.getMessage(LogMessages.INFO_OVERWRITE_VM, hypervisorVm.getName())
				.toLog().toStatus();
			// The overwritten flag and the removal from hc follow the delete only when it
			// succeeds.
			hypervisorVm.delete(true);
			vm.setOverwritten(true);
			hc.removeVm(hypervisorVm);
			logger.info("Removed existing VM (" + hypervisorVm.getName()
					+ "). The VM will be re-registered with the same UUID but using the recovery resources");
			return true;

		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_OVERWRITEVM, hypervisorVm.getName(), e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm),
					e.getServerName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorObjectNotFoundException e) {
			// vm was already deleted
			vm.setOverwritten(true);
			hc.removeVm(hypervisorVm);
			return true;
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_OVERWRITEVM, hypervisorVm.getName(), e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_DELETEOBJECT, hypervisorVm.getName())
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}
		return false;
	}

	/**
	 * Marks the given vm as template
	 */
	public boolean markAsTemplate(VM vm, int index, int total) {
		// Non-template VMs need nothing, and non-streaming clone or recovery jobs skip this step
		// as well.
		if (vm.isTemplate() == false) {
			return true;
		}
		if (hjc.isStreaming() == false && (hjc.isCloneMode() || hjc.isRecoveryMode())) {
			return true;
		}
		VM.Mounted mounted = vm.getMounted();
		if (mounted == null) {
			// Nothing mounted - don't treat this as an error
			return true;
		}
		HypervisorVirtualMachine hypervisorVm = mounted.getHypervisorVm(hc);
		if (hypervisorVm == null) {
			return true;
		}
		// A VM that is already a template is left alone, so repeat calls are harmless.
		if (hypervisorVm.isTemplate()) {
			return true;
		}
		String name = hypervisorVm.getName();

		try {
			stepLogger.getMessage(LogMessages.INFO_VM_MARK_AS_TEMPLATE, name, index, total).toLog().toStatus();
			// markAsTemplate returns a new object, which replaces the old one in hc.
			HypervisorVirtualMachine templateVm = hypervisorVm.markAsTemplate();
			hc.removeVm(hypervisorVm);
			hc.addVm(templateVm);
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm),
					e.getServerName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_CREATEVM, name, e.getClass().getSimpleName())
				.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_RECONFIGVM, name)
				.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}
		return false;
	}

	/**
	 * Indicates whether the given subtask is needed or not
	 */
	public boolean isNeeded(boolean isStreaming, List<VM> vms) {
		// This branch applies when the subtask's streaming flag differs from the job's in clone or
		// recovery mode. A streaming subtask is then never needed. A non-streaming one is needed
		// only if every VM has failed or is attachment-only, so an empty list returns true.
		if ((hjc.isCloneMode() || hjc.isRecoveryMode())
				&& isStreaming != hjc.isStreaming()) {
			if (isStreaming) {
				return false;
			}
			// Needed only if every vm has failed or is attachment only
			for (VM vm : vms) {
				if (hjc.isDependencyFailed(vm) || vm.isAttachmentOnly()) {
					continue;
				}
				return false;
			}
			return true;
		}
		// A streaming subtask is not needed for test jobs that are not also clone jobs.
		if (isStreaming == true && hjc.isTestMode() && hjc.isCloneMode() == false) {
			return false;
		}
		// Otherwise the subtask is needed as soon as one VM is not offloaded, not failed, and not
		// already relocated and configured. An empty list returns false.
		for (VM vm : vms) {
			if (vm.getProtectionMethod().equals(HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD)) {
				// Offloaded VMs are skipped
				continue;
			}
			if (hjc.isDependencyFailed(vm)) {
				continue;
			}
			if (vm.isRelocated()
					&& vm.getMounted() != null && vm.getMounted().isConfig()) {
				continue;
			}
			return true;
		}
		return false;
	}
}
