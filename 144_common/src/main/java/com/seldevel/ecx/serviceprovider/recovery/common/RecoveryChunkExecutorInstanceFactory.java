/*
 * Resolves chunk executors as Spring beans by matching a chunk type against the table that
 * subclasses return. Matching is case-insensitive and keeps the first entry found, and that
 * entry's chunk name is the bean name. The context set by Spring must be in place before
 * getChunkExecutor runs.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class RecoveryChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {
	
	private ApplicationContext appContext;
	
	public abstract RecoveryTaskChunkType[] getRecoveryTaskChunkTypes(); 
	
	public ChunkExecutor getChunkExecutor(String type) {
		RecoveryTaskChunkType ret = getRecoveryTaskChunkType(type);
		
		// Precondition: the type must pass acceptType, or ret is null.
		ChunkExecutor chunkExecutor = appContext.getBean(ret.getChunkName(), ChunkExecutor.class);
		
		return chunkExecutor;		
	}

	public boolean acceptType(String type) {
		RecoveryTaskChunkType rtct = getRecoveryTaskChunkType(type);
		return (rtct != null);
	}

	private RecoveryTaskChunkType getRecoveryTaskChunkType(String chunkType) {			
		for (RecoveryTaskChunkType rtct : getRecoveryTaskChunkTypes()) {
			// A null chunkType matches nothing, so it yields null.
			if (rtct.getChunkType().equalsIgnoreCase(chunkType))
				return rtct;
		}
		return null;
	}
	
	@Override
	public void setApplicationContext (ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;		
	}
	
}
