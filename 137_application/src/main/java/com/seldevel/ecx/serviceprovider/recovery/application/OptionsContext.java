/*
 * Keeps the application recovery options as a persistent recovery context under a fixed key. The
 * static get fetches the context from the job session, creating and storing a default one when
 * none exists yet.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

/**
 * Persistent recovery context holding the application recovery options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionsContext implements RecoveryContextPersistentObject {

	/**
	 * getKey returns this value.
	 */
	public static String KEY = "APPLICATION_RECOVERY_OPTIONS";

	/**
	 * The annotation lets Jackson read and write this private field. A new context starts with
	 * default Options.
	 */
	@JsonProperty
	private Options options = new Options();

	public OptionsContext() {
	}

	private Options getOptions() {
		return this.options;
	}

	@Override
	public String getKey() {
		return OptionsContext.KEY;
	}

	/**
	 * Both lifecycle hooks are intentionally empty, so the context needs no action after or on
	 * resume of execution.
	 */
	@Override
	public void afterExecution(JobsessionContext jc) {
	}

	@Override
	public void resumeExecution(JobsessionContext jc) {
	}

	/**
	 * Never returns null. When the session has no context, a new one is created and stored through
	 * set before its default options are returned.
	 */
	public static Options get(JobsessionContext jc) {
		OptionsContext context = RecoveryContextUtil.get(jc, false, OptionsContext.class);
		if (context == null) {
			context = new OptionsContext();
			OptionsContext.set(jc, context);
		}

		return context.getOptions();
	}

	public static void set(JobsessionContext jc, OptionsContext context) {
		RecoveryContextUtil.set(jc, context);
	}

}
