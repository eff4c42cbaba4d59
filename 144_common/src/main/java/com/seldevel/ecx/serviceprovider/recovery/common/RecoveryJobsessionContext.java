/*
 * Job session context whose update ignores every execution result it receives.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobsessionContext;

public class RecoveryJobsessionContext extends JobsessionContext {

	@Override
	public void update(ExecutionResult result) {
		// updates are intentionally ignored
	}
}
