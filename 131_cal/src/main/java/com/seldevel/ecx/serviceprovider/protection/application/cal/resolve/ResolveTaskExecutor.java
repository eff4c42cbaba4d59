/*
 * Runs the resolve task at task level and reports its outcome. beforeExecution stores the context,
 * creates a summary record for the task and sets the step executor type for the resolve chunk.
 * afterExecution turns the step status into an ExecutionResult and adds the summary to the job
 * session. A cancel request then forces STOPPED, and a TASK_COMPLETION_STATUS property set on the
 * task context has the last word.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.resolve;

import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectResolveTaskExecutorCal")
@Scope("prototype")
public class ResolveTaskExecutor implements TaskExecutor {

    @Autowired
    private EnumMessageSource messageSource;
    private TaskContext taskContext;
    /**
     * Created in beforeExecution and used in afterExecution, so beforeExecution must be called
     * first.
     */
    private SummaryTaskInfo sti;
    private static final Logger logger = LoggerFactory.getLogger(ResolveTaskExecutor.class);

    @Override
    public ExecutionResult beforeExecution(TaskContext taskContext) {
        this.taskContext = taskContext;
        sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
        taskContext.setStepExecutorType("APPLICATION_PROTECTION_CAL_RESOLVE_CHUNK");
        ExecutionResult result = new ExecutionResult();
        result.setResults("Started");
        return result;
    }

    @Override
    public TaskContext getTaskContext() {
        return this.taskContext;
    }

    @Override
    public void stop(Map<String, Object> params) {
    }

    @Override
    public void cancel(Map<String, Object> params) {
    }

    @Override
    public void customAction(String actionName, Map<String, Object> params) {
    }

    @Override
    public ExecutionResult afterExecution(XSBStatus status) {
	// A null status becomes UNKNOWN, so the toString and setters below always get a value.
	status = (status == null) ? XSBStatus.UNKNOWN : status;
	ExecutionResult result = new ExecutionResult();
	result.setStatus(status);
	result.setResults(status.toString());
	sti.setExecutionResult(status);
	try {
	    // If the summary cannot be added to the job session, only a warning is logged and the
	    // result is still returned.
	    taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
	} catch (Exception e) {
	    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SUMMARYTASKINFO_UPDATE.toString(), new Object[] {this.getClass()
		    .getName(), e.getLocalizedMessage()});
	}

        // A cancel request replaces both the status and the results text with STOPPED.
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            sti.setExecutionResult(XSBStatus.STOPPED);
            result.setStatus(XSBStatus.STOPPED);
            result.setResults(result.getStatus().toString());
        }

        // This check runs last, so it wins over STOPPED but leaves the results text unchanged. For
        // example, a cancel plus a FAILED property gives status FAILED with results "STOPPED".
        Object objStatus = taskContext.getProperty("TASK_COMPLETION_STATUS");
        if (objStatus != null && objStatus instanceof XSBStatus) {
            result.setStatus((XSBStatus) objStatus);
        }
	return result;
    }

    /**
     * Returns true only when the task context has a non-null, non-empty list of source selections.
     */
    private boolean isAdhocBackupBackup() {
        List<PolicyUtils.PolicySelection> policySelections = PolicyUtils.getSourceSelections(taskContext);
        if (policySelections != null && !policySelections.isEmpty()) {
            return true;
        }
        return false;
    }
}
