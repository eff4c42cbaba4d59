/*
 * Returns the OS volume repository held in a job session context, creating and storing an empty
 * ContextOsVolumeRepository when the lookup finds none. Because the new repository is stored,
 * OsVolume.remove and other callers reach the repository registered in that session.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.application.context.ContextOsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

/**
 * A repository factory for OS volumes based on a job session context.
 *
 */
public class OsVolumeRepositoryFactory {

    public static OsVolumeRepository get(JobsessionContext jc) {
        ContextOsVolumeRepository context = RecoveryContextUtil.get(jc, false, ContextOsVolumeRepository.class);
        if (context == null) {
            // Registering the fresh repository here lets later lookups in the same session find it
            // instead of creating another.
            context = new ContextOsVolumeRepository();
            RecoveryContextUtil.set(jc, context);
        }
        return context;
    }
}
