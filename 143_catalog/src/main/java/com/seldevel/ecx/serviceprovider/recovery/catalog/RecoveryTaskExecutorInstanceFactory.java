/*
 * Resolves task executor type names into Spring beans for catalog recovery jobs. A fixed map pairs
 * each accepted type with a bean name, and the type CATALOG_RECOVERY_RESOLVE_TASK is the one
 * RecoveryJobExecutor sets on its Resolve task. acceptType and getTaskExecutor both look up the
 * same map, so they agree on which types are handled.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RecoveryTaskExecutorInstanceFactory 
		implements TaskExecutorInstanceFactory,ApplicationContextAware {
	
	/**
	 * Filled once when the class loads and shared by every instance; lookups match exactly and are
	 * case-sensitive.
	 */
	private static final Map<String, String> taskNamesToBeanNamesMap = new HashMap<String, String>();
	private ApplicationContext appContext;
	
	static {
		taskNamesToBeanNamesMap.put("CATALOG_RECOVERY_RESOLVE_TASK", "catalogRecoveryResolveTaskExecutor");
		taskNamesToBeanNamesMap.put("CATALOG_RECOVERY_TASK", "catalogRecoveryTaskExecutor");
	}

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		
		TaskExecutor taskExecutor = null;
		// An unknown type yields null instead of an exception.
		String beanName = taskNamesToBeanNamesMap.get(type);
		if(beanName != null){
			// Each call fetches the bean again, so whether a fresh instance is returned depends on
			// that bean's scope.
			taskExecutor = (TaskExecutor) appContext.getBean(beanName);
		}
		
		return taskExecutor;
	}

	@Override
	public boolean acceptType(String type) {
		if(taskNamesToBeanNamesMap.get(type)!= null){
			return true;
		}
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		this.appContext = ctx;
		
	}

}
