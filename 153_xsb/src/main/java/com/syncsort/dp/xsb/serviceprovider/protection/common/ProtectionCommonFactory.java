package com.syncsort.dp.xsb.serviceprovider.protection.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;

/**
 * Gives the protection jobs' chunk factories the executors they share: the chunk run before and
 * after the array snapshots of a session (quiescing and releasing the applications), a prototype
 * bean named "preAndPostSnapChunkExecutor" that the application protection defines.
 */
@Component
public class ProtectionCommonFactory implements ApplicationContextAware {

	public static final String PRE_AND_POST_SNAP_CHUNK_EXECUTOR = "preAndPostSnapChunkExecutor";

	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public ChunkExecutor getPreAndPostSnapChunkExecutor() {
		return applicationContext.getBean(PRE_AND_POST_SNAP_CHUNK_EXECUTOR, ChunkExecutor.class);
	}
}
