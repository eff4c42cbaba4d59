/*
 * Cancellation callback for Oracle database discovery. It ignores status updates and answers
 * isCancelled from the job's cancel-requested flag in the task context, the same flag the
 * maintenance executor's stop method sets.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Call back handler for database discovery
 *
 */
public class DatabaseDiscoverCallBack implements ApplicationCallBack {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseDiscoverCallBack.class);			
    
    private TaskContext taskContext;
    
    public DatabaseDiscoverCallBack(TaskContext taskContext)
    {
    	this.taskContext = taskContext;
    }

    @Override
     public void statusUpdate(ApplicationStatus appStatus)
     {
    	
     }

	 @Override
     public boolean isCancelled()
     {
    	 
         // The flag is read again on every call, so a stop request made during discovery is seen
         // at the next check.
         if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
             logger.info("Cancelling discovery operation...");
             return true;
         }
         return false;
     }
 }
