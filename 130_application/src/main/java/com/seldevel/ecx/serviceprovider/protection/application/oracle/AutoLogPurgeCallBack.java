package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*****************************************************************************************
≡≡≡ Auto Log Purge Call Back ≡≡≡
    Purpose:  Provide a POJO for reacting to events while the helper performs log purge ops 

    1. Implements:  ApplicationCallBack
    2. statusUpdate
		Status updates are ignored.

    3. isCancelled
		Check inside the task context the status of cancel requests, if 
		true, return, if false, proceed.
*****************************************************************************************/
public class AutoLogPurgeCallBack implements ApplicationCallBack 
{
    private static final Logger logger = LoggerFactory.getLogger(AutoLogPurgeCallBack.class);			
    private TaskContext taskContext;
    
    public AutoLogPurgeCallBack(TaskContext taskContext)
    {
    	this.taskContext = taskContext;
    }

    /**
     * Status updates from the helper are ignored; nothing is logged or forwarded.
     */
    @Override 
    public void statusUpdate(ApplicationStatus appStatus)
    {
    }
 
     /**
      * Only the cancel-requested flag is checked, so a job with just the stop-requested flag set
      * keeps purging.
      */
     @Override
     public boolean isCancelled()
     {
    	
         if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) 
         {
             logger.info("Cancelling discovery operation...");
             return true;
         }
         return false;
     }
 } // AutoLogPurgeCallBack
