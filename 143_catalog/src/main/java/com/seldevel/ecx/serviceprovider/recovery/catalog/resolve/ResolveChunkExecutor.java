/*
 * Resolves the catalog recovery job into its work. A single placeholder item passes unchanged
 * through process. consume then builds one Recovery task description and hands it to
 * JobAndTaskContextUtils under a temporary native admin session, which adds pre- and post-snapshot
 * tasks around it.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog.resolve;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("catalogRecoveryResolveChunkExecutor")
@Scope(value = "prototype")
public class ResolveChunkExecutor implements ChunkExecutor {

    private TaskContext taskContext;
    /**
     * Set on the first next call and never cleared, so consume runs for one item per instance.
     */
    private boolean processed = false;

    @Autowired
    private AuthService authService;

    @Override
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
    }

    @Override
    public Object next() {
        if(!processed) {
            processed = true;
            return new Object();
        }
        return null;
    }

    @Override
    public Object process(Object item) {
        return item;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {
        List<JobTaskParameters> jobParams = new ArrayList<>();
        JobTaskParameters jp = getTaskParameters();
        jp.setTaskType("Recovery");
        jp.setTaskExecutorType("CATALOG_RECOVERY_TASK");
        jobParams.add(jp);
        List<JobTaskParameters> jtp = null;
        // The login sits outside the try, so if it fails there is no session to delete and the
        // exception propagates.
        String sId = authService.loginAsNativeAdminUser().getID();
        try {
            jtp = JobAndTaskContextUtils.addPreAndPostSnapJobTask(taskContext.getJobsessionContext(), jobParams, sId);
        } finally {
            // Runs even when task expansion throws, so a session that was opened is removed.
            authService.deleteSession(sId);
        }        

        // Returns the list built by the utility, not jobParams itself.
        return jtp;
    }

    @Override
    public void afterExecution(XSBStatus status) {

    }

    private JobTaskParameters
    getTaskParameters() {
        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(this.taskContext.getSessionId());
        jp.setTaskName("basicOneStepJob");

        // For session id abc this gives abc_10.
        String resourceId = taskContext.getSessionId() + "_" + 10;
        jp.setResourceId(resourceId);
        jp.setWeight(1);

        return jp;
    }

}
