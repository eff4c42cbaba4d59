/*
 * Cleans up the VMs of a TSM restore by storing the job contexts and step logger on the inherited
 * executor, then building the server-to-VM map in cleanup mode. That map goes to restore with the
 * vmfullcleanup type. A MessageThread built from the in-progress message is created before restore
 * and joined after it. The restore result becomes the step logger's exit value.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.recovery.common.MessageThread;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadRecoveryProvider;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmInfo;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/* (non-Javadoc)
 * This Class is responsible to detect TSM provider and cleanup VMs of TSM.
 */

@Component("RECOVERY_TSM_IVDEL_CmdExecutionStep")
@Scope("prototype")
public class TSMIVDeleteCommandExecution extends TSMCommandExecutor {
	
private static final Logger logger = LoggerFactory.getLogger(TSMIVDeleteCommandExecution.class);
	
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_TSM_IV_RECOVERY_DELETE;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf){
		
		stepLogger = slf.createStepLogger(logger, getStepID());
		
		this.setHjc(hjc);
		this.setHc(HypervisorContext.get(jc));
		// Unlike the create step, there is no empty-map check, so restore is called even when
		// populateServerToVmMap finds nothing.
		this.setJc(jc);
	
		//Pass this to logger, So when TSM Create VM in process, this can be relayed.
		setStepLogger(stepLogger);
		//This populate Server to VMMap
		Map<String, Map<String, List<SPPOffLoadVmInfo>>> cleanupVms = populateServerToVmMap(true);
		StepMessage m = stepLogger.getMessage(LogMessages.INFO_TSM_CREATE_VM_IN_PROGRESS);
		// 5*60*1000L is five minutes in milliseconds, and the thread is built before the cleanup
		// restore starts.
		MessageThread mt= new MessageThread(m, 5*60*1000L);
		//call restore with corresponding RestoreType
		long success = restore(cleanupVms, SPPOffLoadRecoveryProvider.RestoreType.vmfullcleanup, true);
		// Reached only after restore has returned.
		mt.join();
		// restore returns a long, and the cast keeps only its low 32 bits if the value is outside
		// int range.
		stepLogger.exit((int)success);
	}
}
