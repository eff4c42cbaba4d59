package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadRecoveryProvider;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/* (non-Javadoc)
 * This Class is responsible to detect TSM provider and fail VM restore of TSM objects in test mode.
 * In other modes it restores the TSM based VMs.
 */

@Component("RECOVERY_TSM_IVTEMP_CmdExecutionStep")
@Scope("prototype")
public class TSMIVCreateCommandExecution extends TSMCommandExecutor {

private static final Logger logger = LoggerFactory.getLogger(TSMIVCreateCommandExecution.class);
	
	private StepLogger stepLogger;
	private Map<String, Map<String, List<SPPOffLoadVmInfo>>> msToVMMap;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_TSM_IV_RECOVERY_CREATE;
	}

	@Override
	public List<String> addExtraSteps() {
		return null;

	}
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf){
		
		// The map is rebuilt on every run; the bean is prototype scoped, so it is not shared
		// between steps.
		msToVMMap =  new HashMap<String, Map<String, List<SPPOffLoadVmInfo>>>();
		stepLogger = slf.createStepLogger(logger, getStepID());
		
		this.setHjc(hjc);
		this.setHc(HypervisorContext.get(jc));
		this.setJc(jc);
		// In test mode nothing is restored; TSM based VMs are only counted and logged.
		if(HypervisorJobContext.Mode.TEST == hjc.getMode()) {
			Collection<VM> vms = hjc.getVMs();
			int tsmblocks = 0;
			for(VM v: vms){
				if(checkifTSMObject(v)){
					//add in log for TSM VM RESTORE Error.
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.VM_RESTORE_NOT_SUPPORTED, v.getName(), hjc.getMode());
						tsmblocks++;
				}
			}
			if(tsmblocks != 0 ) {
				// Equal counts mean every VM is TSM based: 2 of 2 fails, 1 of 2 makes the task
				// PARTIAL. With no VMs, or none TSM based, it returns with the status untouched.
				if(vms.size() == tsmblocks) {
					// The status goes on the current task, not on the job.
					hjc.setCurrentTaskStatus(XSBStatus.FAILED);
					throw new RecoveryJobException();
				}
				else {
					//Only some VMs are TSM based, so the task is PARTIAL.
					hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
					return;
				}
			}
			else {
				return;
			}
		} else {
		//This populate Server to VMMap
		msToVMMap = populateServerToVmMap(false);
		if(msToVMMap.isEmpty()) {
			// An empty map ends the step only for source type 0, without calling exit. Any other
			// source type goes on to restore with the empty map.
			if(hjc.getSourceType() == 0){
				return;
			}
		}
			
		//Pass this to logger, So when TSM Create VM in process, this can be relayed.
		setStepLogger(stepLogger);
		// The VM utility is initialised before restore runs.
		initalizeVmUtil();
		//call restore with corresponding RestoreType
		long success = restore(msToVMMap ,SPPOffLoadRecoveryProvider.RestoreType.noninstant, false);
		
		// The long result of restore is narrowed to int for exit.
		stepLogger.exit((int)success);
		}
	}
}
