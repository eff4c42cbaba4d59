/*
 * Hands out job storage servers: each call asks the Spring context for the bean
 * "jobStorageServerImpl", which is declared with prototype scope, and initializes it with the
 * given job arguments before returning it. Any failure in lookup or initialization is logged and
 * rethrown unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class JobStorageServerFactory {

	@Autowired
	private ApplicationContext appContext;

	private static final Logger logger = LoggerFactory.getLogger(JobStorageServerFactory.class);

	public JobStorageServer getJobStorageServer(TaskContext taskContext, List<String> storageTypes, String storageId, String storageServerId) {
		try {
			JobStorageServer jobStorageServer = (JobStorageServer) appContext.getBean("jobStorageServerImpl");
			jobStorageServer.initializeJobStorageServer(taskContext, storageTypes, storageId, storageServerId);
			return jobStorageServer;
		} catch (Exception e) {
			logger.info("Error occured while getting storageLoader bean "+e);
			throw e;
    	}
	}

}
