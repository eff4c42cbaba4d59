/*
 * Keeps an Options object in the job session context under the fixed key
 * APPLICATION_RECOVERY_OPTIONS. get asks RecoveryContextUtil for a stored context and, when none
 * comes back, creates one holding default Options and stores it through set before returning its
 * Options. The afterExecution and resumeExecution hooks do nothing.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionsContext implements RecoveryContextPersistentObject {
	public static String KEY = "APPLICATION_RECOVERY_OPTIONS";
	
	@JsonProperty
	private  Options options = new Options();

	
	private  Options getOptions() {
		return options;
	}
	
	public String getKey()
	{
		 return KEY;
	}
	
	@Override
	public void afterExecution(JobsessionContext jc)
	{}
	
	@Override
	public void resumeExecution(JobsessionContext jc)
	{}
	

	public static Options get(JobsessionContext jc) {
        OptionsContext context = RecoveryContextUtil.get(jc, false, OptionsContext.class);
        if (context == null) {
        	context = new OptionsContext();
        	set(jc, context);
        }
        return context.getOptions();
    }

    public static void set(JobsessionContext jc, OptionsContext context) {
        RecoveryContextUtil.set(jc , context);
    }
}
