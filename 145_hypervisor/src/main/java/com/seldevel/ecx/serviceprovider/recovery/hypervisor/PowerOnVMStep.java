/*
 * Powers on recovered standalone virtual machines as one step of a hypervisor recovery job. run
 * stores its contexts and a step logger in fields, then asks isPowerOnNeeded whether any work is
 * due. It then walks the VMs in the job's order, calls powerOn for each and counts the successes.
 * isPowerOnNeeded can also switch off IP configuration in the shared job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_powerOnVmStep")
@Scope("prototype")
public class PowerOnVMStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(PowerOnVMStep.class);

	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_POWERONVM;
	}

	/**
	 * When IP configuration is requested, any NIC whose boot protocol is not DHCP, such as one set
	 * to static, returns true before the power-on flag is even checked.
	 */
	private boolean isPowerOnNeeded() {
		// check for static IP and NIC config
		if (hjc.isApplyIPConfiguration()) {
			for (VM vm : hjc.getVMs()) {
				List<VM.GuestNicConfiguration> nics = vm.getGuestNicConfigurations();
				for (VM.GuestNicConfiguration nic : nics) {
					logger.info("NIC bootprotocol " + nic.getBootProto());
					if (!nic.getBootProto().equalsIgnoreCase("DHCP")) {
						LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
								LogMessages.POWERING_ON_VM_FOR_IP_CONFIGURATION);
						return true;
					}
				}
			}
			// Reached only when every NIC of every VM uses DHCP or there are no NICs; IP
			// configuration is then switched off in the job context.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NO_NIC_FOUND_STATIC_CONFIG_IP_RECONFIG);
			hjc.setApplyIPConfiguration(false);
		}

		if (!hjc.isPowerOn())
			return false;

		// In disk-replace mode one standalone non-template VM is enough; otherwise that VM must
		// also have a mounted hypervisor VM.
		for (VM vm : hjc.getVMs()) {
			
			//disk replacement
			if (vm.getTarget().getVAppUri() == null && !vm.isTemplate() && hjc.isDiskReplace())
				return true;
			
			// standalone, non-template VM that has been mounted
			if (vm.getTarget().getVAppUri() == null && !vm.isTemplate() && vm.getMounted() != null
					&& vm.getMounted().getHypervisorVm(hc) != null)
				return true;
		}

		return false;
	}

	private boolean powerOn(VM vm) {
		// Templates aren't powered on
		if (vm.isTemplate()) {
			return false;
		}

		// If the VM is part of a vApp, don't power it on individually
		if (vm.getTarget().getVAppUri() != null) {
			return false;
		}

		// In disk-replace mode the mount is not consulted, and the hypervisor VM comes from the VM
		// object itself.
		HypervisorVirtualMachine hypervisorVm = null;

		if (!hjc.isDiskReplace()) {
			VM.Mounted mounted = vm.getMounted();
			if (mounted == null) {
				return false;
			}

			hypervisorVm = mounted.getHypervisorVm(hc);
			if (hypervisorVm == null) {
				return false;
			}
		} else {
			hypervisorVm = vm.getHypervisorVm(hc);
		}

		try {
			// Any state other than ON leads to a power-on call, and a VM that is already on still
			// counts as a success.
			if (hypervisorVm.getPowerState() != HypervisorVirtualMachine.VmPowerState.ON) {
				stepLogger.getMessage(LogMessages.INFO_VM_POWER_ON, hypervisorVm.getName()).toLog().toStatus();
				hypervisorVm.powerOn();
			}
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_POWERONVM, hypervisorVm.getName(), e.getClass().getSimpleName())
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger
					.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVm),
							e.getServerName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_POWERONVM, hypervisorVm.getName(), e.getClass().getSimpleName())
					.error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_VMWARE_POWERON, hypervisorVm.getName()).error()
					.exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vm, new HypervisorJobException(e));
		}

		return false;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());

		int nVMs = 0;

		try {
			if (isPowerOnNeeded()) {
				stepLogger.begin();

				// If the step began only for IP configuration, this loop still powers on every
				// eligible VM even when the job's power-on flag is off.
				for (VM vm : hjc.getVMsInOrder()) {
					if (powerOn(vm)) {
						++nVMs;
					}

					if (hjc.isCancelling())
						break;
				}

				stepLogger.end(nVMs);
			}
		} finally {
			// Called in finally, so the count so far is reported even when an exception escapes,
			// while end runs only after begin.
			stepLogger.exit(nVMs);
		}
	}
}
