package com.seldevel.ecx.serviceprovider.protection.ibmsvc;

import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The IBM SVC protection job (bean ibmSvcJobExecutor, which this part's job factory asks for): 133's storage
 * workflow job executor, which already carries the IBM names, starting with this part's resolve task.
 */
@Component("ibmSvcJobExecutor")
@Scope("prototype")
public class ProtectionJobExecutorSWF extends com.seldevel.ecx.serviceprovider.protection.emcvnx.ProtectionJobExecutorSWF {

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		JobTaskParameters jp = super.createJobTaskParameters(jobContext);
		jp.setTaskExecutorType(ProtectionServiceProviderConstants.TASK_TYPE_RESOLVE);
		return jp;
	}
}
