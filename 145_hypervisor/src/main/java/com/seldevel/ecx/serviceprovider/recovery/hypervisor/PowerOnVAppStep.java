/*
 * Powers on recovered vApps as one step of a hypervisor recovery job. run stores the job context,
 * the hypervisor context and a step logger in fields, which the two helpers then read.
 * isPowerOnNeeded decides whether the step does any work. powerOn then handles each vApp in the
 * job's order and reports success, and run counts the successes for the step logger.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the per-run fields below are not shared
 * between jobs.
 */
@Component("RECOVERY_HYPERVISOR_powerOnVappStep")
@Scope("prototype")
public class PowerOnVAppStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(PowerOnVAppStep.class);

	/**
	 * Set at the start of run; isPowerOnNeeded and powerOn depend on them being assigned first.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_POWERONVAPP;
	}

	/**
	 * Only the job's power-on flag and at least one top-level vApp with a mounted hypervisor group
	 * make the step begin; otherwise run skips straight to exit with a count of zero.
	 */
	private boolean isPowerOnNeeded() {
		if (!hjc.isPowerOn())
			return false;

		for (VmGroup vapp : hjc.getVmGroups())
			if (vapp.getTarget().getParentVAppUri() == null && vapp.getMounted() != null
					&& vapp.getMounted().getHypervisorVmGroup(hc) != null)
				return true;

		return false;
	}

	/**
	 * True when the vApp is running afterwards; a nested vApp, a missing mount or a missing
	 * hypervisor group returns false and is not counted.
	 */
	private boolean powerOn(VmGroup vapp) {
		if (vapp.getTarget().getParentVAppUri() != null)
			return false;

		VmGroup.Mounted mounted = vapp.getMounted();
		if (mounted == null)
			return false;

		HypervisorVirtualMachineGroup hypervisorVmGroup = mounted.getHypervisorVmGroup(hc);
		if (hypervisorVmGroup == null) {
			return false;
		}

		try {
			// A vApp that is already running counts as a success without a second power-on call.
			if (!hypervisorVmGroup.isPoweredOn()) {
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_VAPP_POWER_ON, hypervisorVmGroup),
						hypervisorVmGroup.getName()).toLog().toStatus();
				hypervisorVmGroup.powerOn();
			}
			return true;
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_POWERONVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger
					.getMessage(
							HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVmGroup),
							e.getServerName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_POWERONVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName(), e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(
					HypervisorMessage.get(LogMessages.ERROR_VMWARE_POWERONVAPP, hypervisorVmGroup),
					hypervisorVmGroup.getName()).error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, vapp, new HypervisorJobException(e));
		}

		return false;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.hc = HypervisorContext.get(jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID());

		int nVApps = 0;

		try {
			if (isPowerOnNeeded()) {
				stepLogger.begin();

				// Cancellation is checked after each vApp, so the vApp being handled always
				// finishes before the loop stops.
				for (VmGroup vapp : hjc.getVmGroupsInOrder()) {
					if (powerOn(vapp)) {
						++nVApps;
					}

					if (hjc.isCancelling())
						break;
				}

				stepLogger.end(nVApps);
			}
		} finally {
			// exit runs even when an exception escapes, and end runs only when begin did.
			stepLogger.exit(nVApps);
		}
	}
}
