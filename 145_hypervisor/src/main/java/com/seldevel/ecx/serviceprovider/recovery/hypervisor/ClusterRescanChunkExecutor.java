/*
 * Defines the cluster rescan chunk of a hypervisor recovery job as a prototype Spring bean, so
 * each use gets its own instance. It names two steps, locating a LUN on the cluster and mounting a
 * VMFS datastore, and no cleanup steps. Result text, post-script state, the summary flag, job
 * actions and the choice of next task are all read from the shared HypervisorJobContext.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_ClusterRescanChunkExecutor")
@Scope(value = "prototype")
public class ClusterRescanChunkExecutor extends HypervisorStepChunkExecutor {
	
	public String getPostScriptState() {
		return (this.getRecoveryJobContext().getPostScriptState());
	}

	
	public boolean isPrintSummary() {
        return (this.getRecoveryJobContext().isPrintSummary());
    }
    
	
	
	public void logStartSummary() {
	}

	public void logEndSummary() {
	}

	public List<String> addSteps() {
		List<String> steps = new ArrayList<String>();
		// Step names use the same RECOVERY_HYPERVISOR_ prefix as this class's own bean name.
		steps.add("RECOVERY_HYPERVISOR_LocateLunClusterStep");
		steps.add("RECOVERY_HYPERVISOR_MountVmfsDatastoreClusterStep");
		
		return steps;
	}

	public List<String> addCleanupSteps() {
		// Returns null rather than an empty list when there are no cleanup steps.
		return null;
	}
   
	
    @Override
    public String getJobResultBeforeExecutionStr() {
        // Formats the cluster-rescan-started message with the context's current after-result text
        // as its argument.
        HypervisorJobContext vnajc =this.getRecoveryJobContext(); 
        String afterResult = vnajc.getAfterResult();
        return LogUtil.getMessage(null, LogMessages.INFO_SESSION_RESULT_CLUSTER_RESCAN_STARTED, new Object[]{afterResult});
    }

    /**
     * The failed, success, stopped and cancelled results all report the same after-result text
     * from the context.
     */
    @Override
    public String getJobResultAfterFailedExecutionStr() {
        return (this.getRecoveryJobContext().getAfterResult());
    }

    
    @Override
    public String getJobResultAfterSuccessExecutionStr() {
        return (this.getRecoveryJobContext().getAfterResult());
    }


    @Override
    public String getJobResultAfterStoppedExecutionStr() {
        return (this.getRecoveryJobContext().getAfterResult());
    }


    @Override
    public String getJobResultAfterCancelledExecutionStr() {
        return (this.getRecoveryJobContext().getAfterResult());
    }


    /**
     * The enum-based result hooks all return null; only the string variants above supply result
     * text.
     */
    @Override
    public LogMessages getJobResultBeforeExecution() {
        return null;
    }

    
    @Override
    public LogMessages getJobResultAfterFailedExecution() {
        return null;
    }

    
    @Override
    public LogMessages getJobResultAfterSuccessExecution() {
        return null;
    }

    
    @Override
    public LogMessages getJobResultAfterStoppedExecution() {
        return null;
    }

    
    @Override
    public LogMessages getJobResultAfterCancelledExecution() {
        return null;
    }

    
    @Override
    public LogMessages getJobResultBeforeCleanup() {
        return null;
    }

    
    @Override
    public LogMessages getJobResultAfterCleanup() {
        return null;
    }
    
	/**
	 * Asks the context to fill in the next task and returns jp when getNextTask reports one, else
	 * null. The failure reason is not consulted, so failure and success lead to the same next
	 * task.
	 */
	public JobTaskParameters getFailedTask(JobTaskParameters jp,
			RecoveryJobException.Reason stepExecutionFailed) {
        if (this.getRecoveryJobContext().getNextTask(jp))
            return jp;
        else    
            return null;
	}

	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
        if (this.getRecoveryJobContext().getNextTask(jp))
            return jp;
        else    
            return null;
	}
	
	    /**
	     * Failure and success return the same action set from the context, whatever the reason.
	     */
	    public Set<JobAction> getFailedActions (RecoveryJobException.Reason reason) {
	        return (this.getRecoveryJobContext().getJobActions());
	    }
	    
	    
    public Set<JobAction> getSuccessActions () {
        return (this.getRecoveryJobContext().getJobActions());
    }
}
