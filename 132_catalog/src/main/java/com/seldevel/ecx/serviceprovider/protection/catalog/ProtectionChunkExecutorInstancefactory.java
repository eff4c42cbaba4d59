/*
 * Resolves chunk executors for catalog protection by translating a chunk type name into a Spring
 * bean name from a fixed static table. It then fetches that bean from the ApplicationContext that
 * Spring injects through setApplicationContext. acceptType and getChunkExecutor consult the same
 * table, so a type is accepted exactly when a bean name is registered for it.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionChunkExecutorInstancefactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	private static final Map<String, String> chunkNamesToBeanNamesMap = new HashMap<String, String>();

	private ApplicationContext appContext;

	static {
		chunkNamesToBeanNamesMap.put("CATALOG_PROTECTION_RESOLVE_CHUNK", "catalogResolveChunkExecutor");
		chunkNamesToBeanNamesMap.put("CATALOG_PROTECTION__CHUNK", "catalogProtectionChunkExecutor");
		chunkNamesToBeanNamesMap.put("CATALOG_PROTECTION_REPLICATION_CHUNK",
				"catalogProtectionReplicationChunkExecutor");
		chunkNamesToBeanNamesMap.put("CATALOG_PROTECTION_MAINTENANCE_CHUNK",
				"catalogProtectionMaintenanceChunkExecutor");
	}

	/**
	 * Returns null for an unregistered type; for a registered one, appContext must already be set,
	 * and whether a fresh instance comes back depends on the bean's scope.
	 */
	public ChunkExecutor getChunkExecutor(String type) {
		ChunkExecutor chunkExecutor = null;
		String beanName = chunkNamesToBeanNamesMap.get(type);

		if (beanName != null) {
			chunkExecutor = (ChunkExecutor) appContext.getBean(beanName);
		}

		return chunkExecutor;
	}

	public boolean acceptType(String type) {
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
