/*
 * Supplies chunk executors for the resolve and recovery chunk types. Each type name is mapped to a
 * Spring bean name, and the bean is fetched from the ApplicationContext that Spring injects
 * through setApplicationContext. acceptType reports whether a type is mapped, and getChunkExecutor
 * returns null for unmapped types.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RecoveryChunkExecutorInstancefactory implements ChunkExecutorInstanceFactory, ApplicationContextAware{
	
	private static final Map<String, String> chunkNamesToBeanNamesMap;
	
	static {
		chunkNamesToBeanNamesMap = new HashMap<String, String>();
		chunkNamesToBeanNamesMap.put(CatalogRecoveryProviderConstants.CHUNK_TYPE_RESOLVE, CatalogRecoveryProviderConstants.PROTECT_CATALOG_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME);
		chunkNamesToBeanNamesMap.put(CatalogRecoveryProviderConstants.CHUNK_TYPE_PROTECTION, CatalogRecoveryProviderConstants.PROTECT_CATALOG_PROTECTION_CHUNK_EXECUTOR_BEAN_NAME);
	}
	
	private ApplicationContext appContext;

	@Override
	public ChunkExecutor getChunkExecutor(String type) {
		ChunkExecutor chunkExecutor = null;
		String beanName = chunkNamesToBeanNamesMap.get(type);
		if (beanName != null) {
			chunkExecutor = (ChunkExecutor)appContext.getBean(beanName);
		}
		return chunkExecutor;
	}

	@Override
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
