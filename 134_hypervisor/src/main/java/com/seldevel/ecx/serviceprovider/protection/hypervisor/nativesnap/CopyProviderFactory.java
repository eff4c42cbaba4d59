/*
 * Picks a CopyProvider bean by name from the Spring application context, which Spring supplies
 * through setApplicationContext.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.syncsort.dp.xsb.job.TaskContext;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class CopyProviderFactory implements ApplicationContextAware {
	private ApplicationContext applicationContext;
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		
	}

	/**
	 * Returns null when the job session has no storageworkflowid property, so callers must handle
	 * null.
	 */
	public CopyProvider getCopyProvider(final TaskContext taskContext, final String type) {
		CopyProvider replicationProvider = null;
		if (taskContext.getJobsessionContext().getProperty("storageworkflowid") != null) {
			// Matching ignores case. Any type other than the two offload task names gets the
			// replicationProviderSWF bean.
			if (type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK")) {
				replicationProvider = applicationContext.getBean("offloadProviderSWF", CopyProvider.class);
			} else if(type.equalsIgnoreCase("HYPERVISOR_PROTECTION_SPPARCHIVE_OFFLOAD_TASK")) {
				replicationProvider = applicationContext.getBean("archiveOffloadProviderSWF", CopyProvider.class);
				
			} else {
				replicationProvider = applicationContext.getBean("replicationProviderSWF", CopyProvider.class);
			}
				
		}
		return replicationProvider;
	}
}
