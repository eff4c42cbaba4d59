/*
 * Declares a keyed object that receives the job session context after execution.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.JobsessionContext;

public interface RecoveryContextObject {
	public String getKey();
	public void afterExecution(JobsessionContext jc);
}
