/*
 * Builds recovery job executors by fetching a named bean from the Spring application context and
 * configuring it for the requested job type. Subclasses supply the bean name and the job types
 * they accept. The context must be set through setApplicationContext before getJobExecutor runs,
 * or the lookup fails with a NullPointerException.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class RecoveryJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware {

	private static final Logger logger =
		LoggerFactory.getLogger(RecoveryJobExecutorInstanceFactory.class);

	private ApplicationContext appContext;

	@Autowired
	public ResourceLocker resourceLocker;

	abstract public String getExecutorBeanName();
	abstract public String[] getJobTypes();

	public JobExecutor getJobExecutor(String type, String version) {
		// The bean is looked up on every call, so each caller gets its own executor only if the
		// bean is prototype-scoped; otherwise setType overwrites the type for every holder.
		RecoveryJobExecutor<?> rje =
			appContext.getBean(getExecutorBeanName(), RecoveryJobExecutor.class);
		rje.setType(type);
		rje.setResourceLocker(resourceLocker);
		return rje;
	}

	public boolean acceptType(String type) {
		for (String jobType: getJobTypes()) {
			// The match ignores case, so "Restore" accepts "restore"; a null type throws here, and
			// an empty type array accepts nothing.
			if (type.equalsIgnoreCase(jobType)) {
				return true;
			}
		}
		return false;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
		throws BeansException {
		appContext = applicationContext;
	}
}
