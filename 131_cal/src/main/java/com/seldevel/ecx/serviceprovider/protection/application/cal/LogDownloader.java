/*
 * Spring service that downloads logs for a set of storage ids in the scope of the current job
 * session. downloadLogs reads the ids from the task context and hands them to
 * downloadLogsByStorageIds. That method opens a storage session as the job's run-as user and
 * passes the ids, the session id and the storage session to the log retriever.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.log.retriever.storage.StorageLogRetriever;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogDownloader {
	private final StorageSessionFactory storageSessionFactory;

	private final StorageLogRetriever storageLogRetriever;

	@Autowired
	public LogDownloader(StorageSessionFactory storageSessionFactory, StorageLogRetriever storageLogRetriever ) {
		this.storageSessionFactory = storageSessionFactory;
		this.storageLogRetriever = storageLogRetriever;
	}

	@SuppressWarnings("unchecked")
	public void downloadLogs(TaskContext taskContext) {
		// The STORAGE_ID task property must hold a set of storage id strings.
		Set<String> storageIds = (Set<String>) taskContext.getProperty("STORAGE_ID");
		downloadLogsByStorageIds(taskContext, storageIds);
	}

	public void downloadLogsByStorageIds(TaskContext taskContext, Set<String> storageIds) {
		long jsSessionId = taskContext.getJobsessionContext().getSessionId();
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		StorageSession storageSession = storageSessionFactory.getStorageSession(userContext);
		storageLogRetriever.downloadLogsFor(storageIds, jsSessionId, storageSession);
 	}
}
