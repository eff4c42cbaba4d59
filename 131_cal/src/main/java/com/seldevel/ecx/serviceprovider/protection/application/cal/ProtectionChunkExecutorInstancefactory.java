/*
 * Maps five protection chunk type names to Spring bean names and hands out the executor bean for a
 * given type. Spring injects the application context through setApplicationContext, and
 * getChunkExecutor relies on it having been set. acceptType only consults the static table.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionChunkExecutorInstancefactory
		implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	/**
	 * Static map that is filled once when the class loads and only read after that.
	 */
	private static final Map<String, String> chunkNamesToBeanNamesMap = new HashMap<String, String>();
	private ApplicationContext appContext;
	
	static {
		chunkNamesToBeanNamesMap.put("APPLICATION_PROTECTION_CAL_RESOLVE_CHUNK", "appProtectResolveChunkExecutorCal");
		chunkNamesToBeanNamesMap.put("APPLICATION_PROTECTION_CAL_PROTECTION_CHUNK", "appProtectProtectionChunkExecutorCal");
		chunkNamesToBeanNamesMap.put("APPLICATION_PROTECTION_CAL_REPLICATION_CHUNK", "appProtectReplicationChunkExecutorCal");
		chunkNamesToBeanNamesMap.put("APPLICATION_PROTECTION_CAL_MAINTENANCE_CHUNK", "appMaintenanceChunkExecutorCal");
		chunkNamesToBeanNamesMap.put("APPLICATION_PROTECTION_CAL_LOG_BACKUP_CHUNK", "appProtectLogBackupChunkExecutorCal");
	}
	
	/**
	 * Returns null for an unknown type instead of throwing. For a known type, the bean's Spring
	 * scope decides whether each call gets a new instance.
	 */
	public ChunkExecutor getChunkExecutor(final String type) {
		ChunkExecutor chunkExecutor = null;
		final String beanName = chunkNamesToBeanNamesMap.get(type);
		if (beanName != null) {
			chunkExecutor = (ChunkExecutor) appContext.getBean(beanName);
		}
		
		return chunkExecutor;
	}

	/**
	 * A type is accepted exactly when the table holds a bean name for it, which matches the types
	 * getChunkExecutor looks up.
	 */
	public boolean acceptType(final String type) {
		if (chunkNamesToBeanNamesMap.get(type) != null) {
			return true;
		} 
		
		return false;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
	}

}
