/*
 * Returns the OsVolumeContext held in the job session context as the repository; when
 * RecoveryContextUtil.get finds none, it creates a new one and stores it with
 * RecoveryContextUtil.set.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class OsVolumeRepositoryFactory {
    public static OsVolumeRepository get(JobsessionContext jc) {
    	OsVolumeContext context = RecoveryContextUtil.get(
    			jc, 
    			false, 
    			OsVolumeContext.class);
        
        if (context == null) {
        	context = new OsVolumeContext();
            RecoveryContextUtil.set(jc, context);
        }
        
        return context;
    }
}
