/*
 * Runs the delete form of the inherited mount command for the disks of a disk recovery, grouped by
 * target VM. The step logger is created first and the three contexts are stored on the inherited
 * executor. The disk lists are then reshaped by getVmDisks into the nested map that mount takes.
 * The step logger is handed to the executor just before mount, and exit is called only after mount
 * returns.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadRecoveryProvider;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmDiskInfo;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/* (non-Javadoc)
 * This Class runs the TSM delete mount command for the disks of disk recovery.
 * If there are no disks to handle, no mount command is run at all.
 */

@Component("RECOVERY_TSM_IA_DELETE_DISK_CmdExecutionStep")
@Scope("prototype")
public class TSMIADeleteDiskCommandExecutionStep extends TSMCommandExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(TSMIADeleteDiskCommandExecutionStep.class);
	
	private StepLogger stepLogger;
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_TSM_IA_RECOVERY_DELETE;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc,StepLoggerFactory slf) {
		
		// Created before the early return, so on the path with no disks the step ends without
		// calling exit.
		stepLogger = slf.createStepLogger(logger, getStepID());
		
		// Set before getVmDisks and mount, which are both inherited from the executor that holds
		// these contexts.
		this.setHjc(hjc);
		this.setHc(HypervisorContext.get(jc));
		this.setJc(jc);
		Map<String, List<VmDisk>> mapVmVDisks = hjc.getVmDiskListsByTargetVM(false);
		Map<String, Map<String, List<SPPOffLoadVmDiskInfo>>> vmDisksWithTargetNames = getVmDisks(mapVmVDisks);
		
		if(vmDisksWithTargetNames.isEmpty()) return;
		// Handed over only when there is work, so mount can report progress through this step's
		// logger.
		setStepLogger(stepLogger);
		mount(vmDisksWithTargetNames, SPPOffLoadRecoveryProvider.MountCommandType.del);
		stepLogger.exit();
		
	}

}
