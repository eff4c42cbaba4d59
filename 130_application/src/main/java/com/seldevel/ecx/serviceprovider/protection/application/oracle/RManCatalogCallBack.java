/*
 * Callback for an application provider that reports cancellation from the job's cancel-request
 * flag and ignores status updates.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RManCatalogCallBack implements ApplicationCallBack {

    private TaskContext taskContext;
    private static final Logger logger = LoggerFactory.getLogger(RManCatalogCallBack.class);

    public RManCatalogCallBack(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    @Override
    public boolean isCancelled() {
        // Checked on the task context at each call, so it returns true for every call after a
        // cancel is requested and logs on each one.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            logger.info("Cancelling discovery operation...");
            return true;
        }
        return false;
    }

    @Override
    public void statusUpdate(ApplicationStatus status) {
    }
}
