/*
 * Persistent recovery context that keeps the granular restore results of an application recovery
 * in the job session under a fixed key. Jackson serializes the results field and ignores unknown
 * properties on read. get looks the context up and, when none is found, creates an empty one and
 * registers it through set.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

/**
 * Persistent recovery context holding the {@link GranularRestoreResults}
 * of an application recovery.
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ResultsContext implements RecoveryContextPersistentObject {

    /**
     * getKey returns this key, which identifies the object among the session's persisted contexts.
     */
    public static String KEY = "APPLICATION_RECOVERY_RESULTS";

    @JsonProperty
    private GranularRestoreResults grr;

    public GranularRestoreResults getGranularRestoreResults() {
        return grr;
    }

    public void setGranularRestoreResults(GranularRestoreResults grr) {
        this.grr = grr;
    }

    public String getKey() {
        return KEY;
    }

    /**
     * No work is done after execution or on resume; the object only carries the results.
     */
    public void afterExecution(JobsessionContext jc) {
    }

    public void resumeExecution(JobsessionContext jc) {
    }

    public static ResultsContext get(JobsessionContext jc) {
        ResultsContext context = RecoveryContextUtil.get(jc, false, ResultsContext.class);
        // On a miss the results start as null until setGranularRestoreResults is called.
        if (context == null) {
            context = new ResultsContext();
            ResultsContext.set(jc, context);
        }
        return context;
    }

    public static void set(JobsessionContext jc, ResultsContext context) {
        RecoveryContextUtil.set(jc, context);
    }
}
