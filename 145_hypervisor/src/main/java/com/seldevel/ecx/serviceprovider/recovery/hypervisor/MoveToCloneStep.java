/*
 * Renames each mounted VM group and VM on the hypervisor to its clone name and records that it has
 * been moved to clone, as one step of a recovery job. run stores the job context, hypervisor
 * context and step logger in fields that isMoveNeeded and both move overloads read, so run must
 * set them before anything else. Groups are processed before VMs, and an object that fails is
 * marked dependency-failed on the job context. After each reconfiguration, the old hypervisor
 * object in the hypervisor context is replaced by the updated one. The number of objects moved is
 * reported to the step logger.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMPowerOnException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, which matters because the fields below hold
 * per-run state.
 */
@Component("RECOVERY_HYPERVISOR_moveToCloneStep")
@Scope(value = "prototype")
public class MoveToCloneStep extends HypervisorJobStep {

	private static final Logger logger = LoggerFactory
			.getLogger(MoveToCloneStep.class);

	/**
	 * Assigned in run; the private helpers depend on it being set.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOVETOCLONE;
	}

	/**
	 * Return true if any VM group or VM in the job should be moved to its clone
	 * and that move hasn't already been completed.
	 */
	private boolean isMoveNeeded() {
		// When the job does not ask for move to clone, nothing is scanned and run skips the begin
		// and end logging entirely.
		if (!hjc.isMoveToClone()) {
			return false;
		}
		for (VmGroup vapp : hjc.getVmGroups()) {
			VmGroup.Mounted mounted = vapp
					.getMounted();
			// A null mounted value means the group was never mounted, so it can never make a move
			// necessary.
			if (mounted != null && !mounted.isMovedToClone()) {
				return true;
			}
		}
		for (VM vm : hjc.getVMs()) {
			VM.Mounted mounted = vm
					.getMounted();
			if (mounted != null && !mounted.isMovedToClone()) {
				return true;
			}
		}
		return false;
	}

	private boolean move(VmGroup vapp) {
		VmGroup.Target target = vapp.getTarget();
		VmGroup.Mounted mounted = vapp.getMounted();
		// Returning false here keeps unmounted or already moved groups out of the count, so
		// running the step again does nothing for groups already moved.
		if (mounted == null || mounted.isMovedToClone()) {
			return false;
		}
		HypervisorVirtualMachineGroup hypervisorVmGroup = mounted.getHypervisorVmGroup(hc);
		// A group that cannot be found in the hypervisor context is skipped without being marked
		// as failed.
		if (hypervisorVmGroup == null) {
			return false;
		}
		try {
			String cloneName = target.getNewName(hjc);
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.INFO_RENAME_VAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(), cloneName).toLog().toStatus();
			HypervisorVirtualMachineGroupReconfig reconfigVmGroup = hypervisorVmGroup.reconfig();
			reconfigVmGroup.setName(cloneName);
			HypervisorVirtualMachineGroup updatedVmGroup = reconfigVmGroup.reconfig();
			// Swapping the stale object for the reconfigured one means later lookups through the
			// context return the group under its new name.
			hc.removeVmGroup(hypervisorVmGroup);
			hc.addVmGroup(updatedVmGroup);
			mounted.setMovedToClone(true);
			vapp.setMounted(mounted);
			return true;
		} catch (HypervisorConnectionException e) {
			// Move to clone fails on connection exception
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_MOVEVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(),
					e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(
					HypervisorMessage.get(
							LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
							hypervisorVmGroup), e.getServerName())
					.error().exception(e).toLog();
			// Marking the group as failed lets run and later steps skip it; execution then falls
			// through to return false.
			hjc.setDependencyFailed(stepLogger, vapp,
					new HypervisorJobException(e));
		} catch (HypervisorException e) {
			// Move to clone fails on exceptions except connection exception
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_MOVEVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(),
					e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(
					HypervisorMessage.get(
							LogMessages.ERROR_VMWARE_RECONFIGVAPP,
							hypervisorVmGroup), hypervisorVmGroup.getName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vapp,
					new HypervisorJobException(e));
		}
		return false;
	}

	private boolean move(VM vm) {
		VM.Target target = vm.getTarget();
		VM.Mounted mounted = vm.getMounted();
		if (mounted == null || mounted.isMovedToClone()) {
			return false;
		}
		HypervisorVirtualMachine hypervisorVm = mounted.getHypervisorVm(hc);
		if (hypervisorVm == null) {
			return false;
		}
		// Captured before the try so the power-on handler can log a name; it is updated to the
		// reconfigured name once reconfiguration succeeds.
		String name = hypervisorVm.getName();
		try {
			String cloneName = target.getNewName(hjc, false);
			// The comparison ignores case, so a clone name of "DB01" for a VM called "db01" logs
			// the move message rather than the rename message.
			if (!cloneName.equalsIgnoreCase(hypervisorVm.getName())) {
				stepLogger.getMessage(LogMessages.INFO_RENAME_VM,
						hypervisorVm.getName(), cloneName).toLog().toStatus();
			} else {
				stepLogger.getMessage(LogMessages.INFO_MOVE_TO_CLONE_VM,
						cloneName).toLog().toStatus();
			}
			if (hypervisorVm.isTemplate()) {
				// We need to mark the template as a vm before we can reconfigure it, so do that first.
				HypervisorVirtualMachine notTemplateVm = hypervisorVm.markAsVirtualMachine((String)null);
				// Replacing the template in the context ensures that the removal after
				// reconfiguration targets the converted VM, not the template.
				hc.removeVm(hypervisorVm);
				hc.addVm(notTemplateVm);
				hypervisorVm = notTemplateVm;
			}
			HypervisorVirtualMachineReconfig reconfigVm = hypervisorVm.reconfig();
			reconfigVm.setName(cloneName);
			// Tags the reconfigured VM with a "clone" mode in its extra configuration.
			reconfigVm.setExtraConfig("spp.vm.mode", "clone");
			// NICs are remapped only in this mode; a NIC without a test network is given a null
			// network key.
			if (hjc.isLDIV()) {
				for (VM.Target.Nic nic : target.getNics()) {
					Network network = nic.getTestNetwork(hjc);
					String networkKey = null;
					if (network != null) {
						networkKey = network.getHypKey();
					}
					String macAddress = null;
					Boolean isAutoMacAddress = null;
					// Keep the source macAddress on the clone only if the VM
					// stays in the same vCenter.
					if (!vm.isDifferentVCenter(hjc)) {
						macAddress = nic.getSrcMacAddress();
						isAutoMacAddress = nic.isAutoMacAddress();
					}
					// A true result from setNic logs a warning and marks the task as partial, but
					// the move of this VM still continues.
					if (reconfigVm.setNic(new HypervisorVirtualMachineReconfig.NicInfo(nic.getVmDeviceId(), networkKey, macAddress,
							isAutoMacAddress))) {
						LogUtil.jobLogWarn(logger, LogMessages.ERROR_E1000E,
								nic.getVmDeviceId(), hypervisorVm.getName());
						hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
					}
				}
			}

			HypervisorVirtualMachine updatedVm = reconfigVm.reconfig();
			hc.removeVm(hypervisorVm);
			hc.addVm(updatedVm);
			// The moved flag is set before power-on, so a failed power-on leaves the VM recorded
			// as moved while it is also marked dependency-failed.
			mounted.setMovedToClone(true);
			name = updatedVm.getName();
			mounted.setName(name);

			if (hjc.isLDIV() && hjc.isPowerOn()){
				stepLogger.getMessage(LogMessages.INFO_VM_POWER_ON, name).toLog().toStatus();
				updatedVm.powerOn();
			}
			return true;
		}  catch (HypervisorConnectionException e) {
			// Move to clone fails on connection exception
			stepLogger
			.getMessage(LogMessages.ERROR_MOVEVM,
					hypervisorVm.getName(), e.getClass().getSimpleName())
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger
			.getMessage(
					HypervisorMessage.get(
							LogMessages.ERROR_HYPERVISOR_CREATESESSSION,
							hypervisorVm), e.getServerName())
							.error().exception(e).toLog();
			// Both the connection failure and the general failure messages use the name from
			// before reconfiguration, because reconfiguration never completed.
			hjc.setDependencyFailed(stepLogger, vm,
					new HypervisorJobException(e));
		} catch (HypervisorVMPowerOnException e) {
			// Move to clone fails on power on exception
			stepLogger
			.getMessage(LogMessages.ERROR_MOVEVM, name,
					e.getClass().getSimpleName()).error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger
			.getMessage(
					LogMessages.ERROR_VMWARE_POWERON, name)
					.error().exception(e).toLog();
			// At this point the VM has already been renamed, and the logged name is its new name.
			hjc.setDependencyFailed(stepLogger, vm,
					new HypervisorJobException(e));
		} catch (HypervisorException e) {
			// Move to clone fails on exceptions except connection exception
			stepLogger
			.getMessage(LogMessages.ERROR_MOVEVM,
					hypervisorVm.getName(), e.getClass().getSimpleName())
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger
			.getMessage(
					LogMessages.ERROR_VMWARE_RECONFIGVM,
					hypervisorVm.getName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm,
					new HypervisorJobException(e));
		}
		return false;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		hc = HypervisorContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID());
		// Counts only successful moves; the same total goes to both end and exit.
		int nObjects = 0;
		try {
			// begin and end are logged only when at least one object still needs moving.
			if (isMoveNeeded()) {
				stepLogger.begin();
				for (VmGroup vapp : hjc.getVmGroups()) {
					// Cancellation is checked before each object; breaking leaves the rest
					// unmoved, and end still reports the partial count.
					if (hjc.isCancelling()) {
						break;
					}
					// Objects that failed in an earlier step, or in a group move above, are
					// skipped here.
					if (hjc.isDependencyFailed(vapp)) {
						continue;
					}
					if (move(vapp)) {
						nObjects++;
					}
				}
				// VMs are processed after every group has been handled.
				for (VM vm : hjc.getVMs()) {
					if (hjc.isCancelling()) {
						break;
					}
					if (hjc.isDependencyFailed(vm)) {
						continue;
					}
					if (move(vm)) {
						nObjects++;
					}
				}
				stepLogger.end(nObjects);
			}
		} finally {
			// The finally block ensures exit is logged even when the step ends with an unchecked
			// exception.
			stepLogger.exit(nObjects);
		}
	}
}
