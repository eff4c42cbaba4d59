package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.JobsessionContext;

/**
 * These objects are kept in the persistent properties instead of the ordinary ones.
 */
public interface RecoveryContextPersistentObject extends RecoveryContextObject {
    // Called after the object has been rebuilt from the persistent properties
    public void resumeExecution(JobsessionContext jc);
}
