/*
 * Resolves a chunk type name to a chunk executor bean from the Spring application context. The
 * type is matched against the AcceptType constant names, ignoring case.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Class responsible for creating chunk executors for the catalog task.
 */
public class StorageChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {
	
	ApplicationContext appContext;
	
	/**
	 * For example, storage_catalog_chunk matches STORAGE_CATALOG_CHUNK and yields the bean
	 * spStorageCatalogChunk. The maintenance bean is prototype-scoped, so each lookup returns a
	 * new executor.
	 */
	public static enum AcceptType {
		STORAGE_CATALOG_RESOLVE_CHUNK("spStorageResolveChunk"),
		STORAGE_CATALOG_CHUNK("spStorageCatalogChunk"),
		STORAGE_CATALOG_MAINTENANCE_CHUNK("spStorageMaintenanceChunk");


		private String executorBeanName;

		private AcceptType(String bean) {
			executorBeanName = bean;
		}

		public String getExecutorBean() {
			return executorBeanName;
		}
	}


	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		for (AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name())) {
				return appContext.getBean(atype.getExecutorBean(), ChunkExecutor.class);
			}
		}
		// Unknown types give null here, and acceptType returns false for the same names.
		return null;
	}

	@Override
	public boolean acceptType(String type) {
		
		for (AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name())) {
				return true;
			}
		}
		
		return false;
	}


	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Stored by Spring through ApplicationContextAware; getChunkExecutor relies on it being
		// set before any lookup.
		appContext = context;
	}

}
