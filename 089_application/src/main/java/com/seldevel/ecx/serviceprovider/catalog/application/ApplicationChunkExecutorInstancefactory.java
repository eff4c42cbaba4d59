/*
 * Maps a chunk task type string to the Spring bean that executes chunks of that type, for the
 * resolve, catalog and maintenance chunk types. acceptType and getChunkExecutor compare against
 * the same three constants, ignoring case, so a caller that checks acceptType first gets a bean
 * lookup rather than null. setApplicationContext must run before getChunkExecutor, because the
 * lookup reads the stored context.
 */
package com.seldevel.ecx.serviceprovider.catalog.application;

import com.seldevel.ecx.serviceprovider.catalog.application.catalog.CatalogChunkExecutor;
import com.seldevel.ecx.serviceprovider.catalog.application.resolve.ResolveChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationChunkExecutorInstancefactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

	/**
	 * Set by Spring through setApplicationContext and only read afterwards.
	 */
	private ApplicationContext appContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
	}

	@Override
	public ChunkExecutor getChunkExecutor(String taskType) {
		// Stays null when taskType matches none of the three chunk types. A null taskType throws
		// NullPointerException at the first comparison.
		ChunkExecutor chunkExecutor = null;
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.CHUNK_TYPE_RESOLVE)) {
			chunkExecutor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME,
					ResolveChunkExecutor.class);
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.CHUNK_TYPE_CATALOG)) {
			chunkExecutor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_CATALOG_CHUNK_EXECUTOR_BEAN_NAME,
					CatalogChunkExecutor.class);
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.CHUNK_TYPE_MAINTENANCE)) {
			chunkExecutor = appContext.getBean(ApplicationServiceProviderConstants.CATALOG_APPLICATION_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME,
					MaintenanceChunkExecutor.class);
		}
		return chunkExecutor;
	}


	@Override
	public boolean acceptType(String taskType) {
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.CHUNK_TYPE_RESOLVE)) {
			return true;
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.CHUNK_TYPE_CATALOG)) {
			return true;
		}
		if (taskType.equalsIgnoreCase(ApplicationServiceProviderConstants.CHUNK_TYPE_MAINTENANCE)) {
			return true;
		}
		return false;
	}
}
