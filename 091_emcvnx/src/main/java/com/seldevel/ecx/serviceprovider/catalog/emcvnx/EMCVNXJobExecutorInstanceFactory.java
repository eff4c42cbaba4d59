/*
 * Picks the job executor for EMC VNX catalog policies. acceptType matches a policy type string,
 * ignoring case, against either of the two policy type constants. getJobExecutor looks the
 * executor bean up by name in the Spring application context that setApplicationContext stored, so
 * that call must come first.
 */
package com.seldevel.ecx.serviceprovider.catalog.emcvnx;

import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/*
 * EMC VNX Service provider JobExecutorInstanceFactory implementation.
 */
public class EMCVNXJobExecutorInstanceFactory implements JobExecutorInstanceFactory, ApplicationContextAware{

	private static final Logger logger =
		LoggerFactory.getLogger(EMCVNXJobExecutorInstanceFactory.class);
	
	private ApplicationContext appContext;
	
public JobExecutor getJobExecutor(String type, String version)
{
	// The type and version arguments are not used. The executor bean is prototype-scoped, so each
	// call returns a new executor with its own session state.
	return this.appContext.getBean(EMCVNXServiceProviderConstants.JOB_EXECUTER_BEAN_NAME,
				JobExecutor.class);
}

public boolean acceptType(String type)
{

boolean byNewType = type.equalsIgnoreCase(EMCVNXServiceProviderConstants.POLICY_TYPE);
boolean byLegacyType = type.equalsIgnoreCase(EMCVNXServiceProviderConstants.POLICY_TYPE_1_2);

// Both comparisons always run because of the non-short-circuit `|`; the result is the same as
// `||`.
return (byNewType | byLegacyType);
}

	@Override
	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		appContext = context;
	}
}
