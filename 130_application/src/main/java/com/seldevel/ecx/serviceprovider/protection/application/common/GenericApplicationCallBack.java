/*
 * Lets application helpers poll for cancellation: each isCancelled call checks whether the job
 * owning the stored task context has a cancel request, logging when it does; status updates are
 * accepted and discarded.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericApplicationCallBack implements ApplicationCallBack {

        private static final Logger logger = LoggerFactory.getLogger(GenericApplicationCallBack.class);

        private TaskContext taskContext;

        public GenericApplicationCallBack(TaskContext taskContext)
        {
            this.taskContext = taskContext;
        }

        /**
         * Checks afresh on every call rather than caching, so a cancel requested mid-discovery is
         * seen at the next poll.
         */
        @Override
        public boolean isCancelled()
        {
            if(JobAndTaskContextUtils.isJobCancelRequested(taskContext))
            {
                logger.info("Cancelling discovery operation...");
                return true;
            }

            return false;
        }

        @Override
        public void statusUpdate(ApplicationStatus status)
        {
        }

}
