package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/* (non-Javadoc)
 * This Class is responsible to detect TSM provider and report errors if any.
 */

@Component("RECOVERY_TSM_IA_CREATE_DISK_CmdExecutionStep")
@Scope("prototype")
public class TSMIACreateDiskCommandExecutionStep extends TSMCommandExecutor {

	/**
	 * The step logger is built from this class logger; each run creates a new one.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(TSMIACreateDiskCommandExecutionStep.class);
	
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_TSM_IA_RECOVERY_CREATE;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf){
		
		stepLogger = slf.createStepLogger(logger, getStepID());
		this.setHjc(hjc);
		this.setHc(HypervisorContext.get(jc));
		this.setJc(jc);

		//Each TSM based disk is logged as not supported.
		//When all disks are TSM based the restore fails, when only some are the status is PARTIAL.
		
		int tsmblocks = 0;
		Collection<VDisk> vDisks = hjc.getVmdks();
		for(VDisk d: vDisks){
			if(checkifTSMObject(d)){
				// Only the first VM URI of a disk names the VM in the error; a disk with an empty
				// URI list makes get(0) throw.
				VM vm = hjc.getVM(d.getVmUris().get(0));
				//add in log for TSM disk restore error.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.DISK_RESTORE_NOT_SUPPORTED, d.getName(), vm.getName());
					tsmblocks++;
			}
		}
		if(tsmblocks != 0 ) {
			// Equal counts mean every disk is TSM based: 3 of 3 fails the job, 1 of 3 makes it
			// PARTIAL. With no disks, or none TSM based, it returns with the status untouched.
			if(vDisks.size() == tsmblocks) {
				// The status is set before the throw so that FAILED is recorded.
				hjc.setStatus(XSBStatus.FAILED);
				throw new RecoveryJobException();
			}
			else {
				//Only some disks are TSM based, so the job is PARTIAL.
				hjc.setStatus(XSBStatus.PARTIAL);
				return;
			}
		}
		else {
			return;
		}
	}

}
