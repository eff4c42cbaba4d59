/*
 * Returns the database group repository attached to a job session. On the first call for a session
 * it creates a ContextDatabaseGroupRepository and stores it on the session, so later calls reuse
 * it.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextDatabaseGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class DatabaseGroupRepositoryFactory {
    public static DatabaseGroupRepository get(JobsessionContext jc) {
        ContextDatabaseGroupRepository context =
            RecoveryContextUtil.get(jc, false, ContextDatabaseGroupRepository.class);
        if (context == null) {
            context = new ContextDatabaseGroupRepository();
            RecoveryContextUtil.set(jc, context);
        }

        return context;
    }
}
