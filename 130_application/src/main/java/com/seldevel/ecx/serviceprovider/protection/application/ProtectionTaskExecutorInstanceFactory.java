/*
 * Maps task type strings to task executor beans looked up in the Spring application context.
 * Spring supplies the context through setApplicationContext, and getTaskExecutor needs it before
 * any lookup. getTaskExecutor and acceptType both match type names case-insensitively against the
 * same eight names, so acceptType is true for exactly the types that getTaskExecutor dispatches. A
 * new task type must be added to both methods, or the two will disagree.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.protection.application.datamasking.DataMaskingTaskExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.globalmirror.GlobalMirrorCatalogTaskExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.maintenance.MaintenanceTaskExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.protection.ProtectionCatalogTaskExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.replication.ReplicationCatalogTaskExecutor;
import com.seldevel.ecx.serviceprovider.protection.application.resolve.ResolveTaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.job.executor.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionTaskExecutorInstanceFactory implements
		TaskExecutorInstanceFactory, ApplicationContextAware {

	/**
	 * Stays null until setApplicationContext runs. Any getTaskExecutor call made before that fails
	 * with a NullPointerException.
	 */
	private ApplicationContext appContext;

	@Override
	public TaskExecutor getTaskExecutor(String type) {
		// A type that matches no branch falls through and returns null.
		TaskExecutor taskExecutor = null;
		// The type must not be null, because calling equalsIgnoreCase on null throws. Matching
		// ignores case, so "application_protection_resolve_task" also selects the resolve
		// executor.
		if (type.equalsIgnoreCase("APPLICATION_PROTECTION_RESOLVE_TASK")) {
			taskExecutor = appContext.getBean(
					"appProtectResolveTaskExecutorBean",
					ResolveTaskExecutor.class);
		} else if (type
				.equalsIgnoreCase("APPLICATION_PROTECTION_PROTECTION_TASK")
				|| type.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) {
			// The protection type and the pre/post snap type share one bean. The type string is
			// passed as an explicit creation argument so the instance knows which of the two it
			// runs. The cast is needed because this getBean overload returns Object.
			taskExecutor = (TaskExecutor) appContext.getBean(
					"appProtectProtectionTaskExecutorBean", new Object[] { type });
		} else if(type.equalsIgnoreCase("APPLICATION_DATAMASKING_TASK")){
			taskExecutor = appContext.getBean(
					"appDataMaskingTaskExecutorBean",
					DataMaskingTaskExecutor.class);
		} else if (type.equalsIgnoreCase("APPLICATION_PROTECTION_GLOBALMIRROR_TASK")) {
			taskExecutor = appContext.getBean(
					"appProtectGlobalMirrorTaskExecutorBean",
					GlobalMirrorCatalogTaskExecutor.class);
		} else if (type.equalsIgnoreCase("APPLICATION_PROTECTION_REPL_TASK")) {
			taskExecutor = appContext.getBean(
					"appProtectReplicationTaskExecutorBean",
					ReplicationCatalogTaskExecutor.class);
		} else if (type.equalsIgnoreCase("APPLICATION_MAINTENANCE_TASK")) {
			taskExecutor = appContext.getBean(
					"appMaintenanceTaskExecutor",
					MaintenanceTaskExecutor.class);
		} else if (type.equalsIgnoreCase("APPLICATION_PROTECTION_APPLICATION_CATALOG_TASK")) {
			taskExecutor = appContext.getBean(
					"appProtectCatalogTaskExecutorBean",
					ProtectionCatalogTaskExecutor.class);
		}
		return taskExecutor;
	}

	/**
	 * Must list the same names as getTaskExecutor. A type accepted here but not dispatched there
	 * would get a null executor.
	 */
	@Override
	public boolean acceptType(String type) {
		if (type.equalsIgnoreCase("APPLICATION_PROTECTION_RESOLVE_TASK")) {
			return true;
		} else if (type
				.equalsIgnoreCase("APPLICATION_PROTECTION_PROTECTION_TASK")) {
			return true;
		} else if (type
				.equalsIgnoreCase("APPLICATION_DATAMASKING_TASK")) {
			return true;
		} else if (type.equalsIgnoreCase("APPLICATION_PROTECTION_GLOBALMIRROR_TASK")) {
			return true;
		} else if (type.equalsIgnoreCase("APPLICATION_PROTECTION_REPL_TASK")) {
			return true;
		} else if (type.equalsIgnoreCase("APPLICATION_MAINTENANCE_TASK")) {
			return true;
		} else if (type
				.equalsIgnoreCase("PRE_AND_POST_SNAP_TASK")) {
			return true;
		} else if (type
				.equalsIgnoreCase("APPLICATION_PROTECTION_APPLICATION_CATALOG_TASK")) {
			return true;
		}
		return false;
	}

	/**
	 * Spring calls this when the factory is defined as a bean. It only keeps the reference, which
	 * is then used for every later bean lookup.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		appContext = applicationContext;
	}

}
