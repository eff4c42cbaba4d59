/*
 * Resolves chunk type names to executors. The three AcceptType names map to Spring beans fetched
 * from the application context, DEFAULT_CATALOG_DONOTHING yields a new do-nothing executor, and
 * any other name gets null. acceptType applies the same case-insensitive matching, so every type
 * it accepts can be resolved by getChunkExecutor.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.DoNothingChunkExecutor;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HypervisorChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware, HypervisorIndexChunkExecutorFactory {
	/**
	 * Set by Spring through setApplicationContext and needed by getChunkExecutor for bean lookups.
	 */
	ApplicationContext appContext;

	/**
	 * Chunk types accepted by this factory, matched case-insensitively against AcceptType.name(),
	 * each mapped to the name of its executor bean.
	 */
	public enum AcceptType {
		HYPERVISOR_RESOLVE_CHUNK("spHypervisorXResolveChunk"),
		HYPERVISOR_CATALOG_CHUNK("spHypervisorCatalogChunk"),
		HYPERVISOR_MAINTENANCE_CHUNK("spHypervisorMaintenanceChunk");
		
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
				return appContext.getBean(atype.getExecutorBean(),ChunkExecutor.class);
			}
		}
		if(type.equalsIgnoreCase("DEFAULT_CATALOG_DONOTHING")) {
			return new DoNothingChunkExecutor();
		}else {
			return null;
		}
	}

	@Override
	public boolean acceptType(String type) {
		for (AcceptType atype : AcceptType.values()) {
			if (type.equalsIgnoreCase(atype.name())) {
				return true;
			}
		}
		if(type.equalsIgnoreCase("DEFAULT_CATALOG_DONOTHING")) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		appContext = context;
	}

}
