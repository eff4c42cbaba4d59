/*
 * Static helpers that fetch a job session's cached hypervisor client from a
 * JobHypervisorClientLoader. Both return null for a null HypervisorInfo instead of throwing.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.syncsort.dp.xsb.job.TaskContext;

public class HypervisorClientLoaderUtils {
	
	public static HypervisorClient getHypervisorClient(JobHypervisorClientLoader jobClientLoader, HypervisorInfo hypervisorInfo, TaskContext taskContext) {
		if (hypervisorInfo == null) {
			return null;
		}
		// The key parts come from the task context: the job id as it is, and the numeric session
		// id turned into its decimal string, the same string form that the second overload takes
		// directly.
		HypervisorClient hypervisorCLient = jobClientLoader.getHypervisorCLientForJobSession(taskContext.getJobsessionContext().getJobId(), Long.toString(taskContext.getJobsessionContext().getSessionId()), hypervisorInfo);
		return hypervisorCLient;
		
	}
	
	public static HypervisorClient getHypervisorClient(JobHypervisorClientLoader jobClientLoader, HypervisorInfo hypervisorInfo, String jobId, String jobSessionId) {
		if (hypervisorInfo == null) {
			return null;
		}
		HypervisorClient hypervisorCLient = jobClientLoader.getHypervisorCLientForJobSession(jobId, jobSessionId, hypervisorInfo);
		return hypervisorCLient;
		
	}
	

}
