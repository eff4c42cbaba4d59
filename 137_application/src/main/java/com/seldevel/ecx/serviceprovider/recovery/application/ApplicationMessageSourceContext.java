/*
 * Keeps one EnumMessageSource per job session as a recovery context object: set() wraps the source
 * in a new instance and hands it to RecoveryContextUtil, and the static get() fetches that
 * instance back by class and returns its source.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class ApplicationMessageSourceContext implements RecoveryContextObject {
    private EnumMessageSource ems;

    public EnumMessageSource getEms() {
        return ems;
    }

    public void setEms(EnumMessageSource ems) {
        this.ems = ems;
    }

    /**
     * Constant key, so every instance of this class for a session reports the same key.
     */
    public String getKey() {
        return "APPLICATION_RECOVERY_EMS";
    }

    /**
     * Intentionally empty; nothing is released or reset when the job finishes.
     */
    public void afterExecution(JobsessionContext jc) {
        
    }
    
    public static EnumMessageSource get(JobsessionContext jc) {
        // Expects set() to have been called on this jc already. The result is read with
        // no null check.
        return RecoveryContextUtil.get(jc, false, ApplicationMessageSourceContext.class).getEms();
    }
    
    /**
     * Builds a fresh holder on each call instead of updating an existing one, so a later set()
     * replaces the object given to RecoveryContextUtil.
     */
    public static void set(JobsessionContext jc, EnumMessageSource ems) {
        ApplicationMessageSourceContext ams = new ApplicationMessageSourceContext();
        ams.setEms(ems);
        RecoveryContextUtil.set(jc, ams);
    }

}
