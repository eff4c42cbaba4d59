/*
 * Base for job actions that switch the recovery context into best-effort cleanup when
 * updateContext runs; subclasses supply everything else.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.JobsessionContext;

public abstract class ForceCleanupJobAction<RecoveryJobContextType extends RecoveryJobContext> extends RecoveryJobAction<RecoveryJobContextType> {
    @Override
    public void updateContext(JobsessionContext jc, RecoveryJobContextType rjc) {
        rjc.setBestEffortCleanup(true);
    }
}
