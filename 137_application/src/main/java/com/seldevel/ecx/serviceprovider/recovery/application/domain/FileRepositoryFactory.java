/*
 * Gives each job session one shared ContextFileRepository, stored in that session's recovery
 * context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextFileRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class FileRepositoryFactory {
    public static FileRepository get(JobsessionContext jc) {
        ContextFileRepository context = RecoveryContextUtil.get(jc, false, ContextFileRepository.class);
        // On first use nothing is stored yet, so one is created and saved, and later calls in the
        // session get the same instance.
        if (context == null) {
            context = new ContextFileRepository();
            RecoveryContextUtil.set(jc, context);
        }
        return context;
    }
}
