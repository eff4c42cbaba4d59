package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextOsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class OsVolumeRepositoryFactory {
    /**
     * Reuses the repository stored in the job session context. On first use it creates an empty
     * one and stores it, so later calls share it.
     */
    public static OsVolumeRepository get(JobsessionContext jc) {
    	ContextOsVolumeRepository context = (ContextOsVolumeRepository) RecoveryContextUtil.get(
    			jc, 
    			false, 
    			ContextOsVolumeRepository.class);
        
        if (context == null) {
        	context = new ContextOsVolumeRepository();
            RecoveryContextUtil.set(jc, context);
        }
        
        return context;
    }
}
