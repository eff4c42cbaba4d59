/*
 * Gives each job session one shared ContextInstanceRepository, kept in its recovery context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextInstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class InstanceRepositoryFactory {
    public static InstanceRepository get(JobsessionContext jc) {
        ContextInstanceRepository context = RecoveryContextUtil.get(jc, false, ContextInstanceRepository.class);
        // Created and stored only the first time, so later calls in the same session return the
        // same repository.
        if (context == null) {
            context = new ContextInstanceRepository();
            RecoveryContextUtil.set(jc, context);
        }
        return context;
    }
}
