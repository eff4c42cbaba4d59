/*
 * Resolves catalog protection task types to TaskExecutor beans. A static table, filled once at
 * class load, maps each task type string to a bean name. Spring supplies the application context
 * through setApplicationContext, and getTaskExecutor then fetches the named bean from it, so that
 * injection must happen before any lookup.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import static com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionServiceProviderConstants.*;

import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionTaskExecutorInstanceFactory implements
		TaskExecutorInstanceFactory, ApplicationContextAware {

	/**
	 * Static, so it is shared by every instance; holds four entries: resolve, protection,
	 * replication and maintenance.
	 */
	private static final Map<String, String> taskNamesToBeanNamesMap = new HashMap<String, String>();
	private ApplicationContext appContext;

	
	static {
		taskNamesToBeanNamesMap.put(TASK_TYPE_RESOLVE, PROTECT_CATALOG_RESOLVE_TASK_EXECUTOR_BEAN_NAME);
		taskNamesToBeanNamesMap.put(TASK_TYPE_PROTECTION, PROTECT_CATALOG_PROTECTION_TASK_EXECUTOR_BEAN_NAME);
		taskNamesToBeanNamesMap.put(TASK_TYPE_REPLICATION, PROTECT_CATALOG_REPLICATION_TASK_EXECUTOR_BEAN_NAME);
		taskNamesToBeanNamesMap.put(TASK_TYPE_MAINTENANCE, PROTECT_CATALOG_MAINTENANCE_TASK_EXECUTOR_BEAN_NAME);	
	}
	
	@Override
	public TaskExecutor getTaskExecutor(String type) {
		TaskExecutor taskExecutor = null;

		// An unknown or null type finds no bean name, so the method returns null rather than
		// throwing.
		String beanName = taskNamesToBeanNamesMap.get(type);
		if (beanName != null) {
			// Fetched from the context on every call; whether the same instance comes back depends
			// on the bean's scope.
			taskExecutor = (TaskExecutor) appContext.getBean(beanName);
		}
		return taskExecutor;
	}

	@Override
	public boolean acceptType(String taskType) {
		// True exactly when the type is one of the four keys in the static table.
		if (taskNamesToBeanNamesMap.get(taskType) != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext)
			throws BeansException {

		this.appContext = appContext;

	}
}
