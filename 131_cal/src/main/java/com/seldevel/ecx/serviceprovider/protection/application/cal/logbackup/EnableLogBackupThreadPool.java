/*
 * Runs batches of log-backup job descriptions in parallel on a thread pool and waits for all of
 * them to end. submitLogBackupJob gets a new worker bean from the Spring context, hands it the
 * batch, submits it and keeps its Future. shutdownAndWaitForTermination later blocks on those
 * Futures in submission order. Spring must call setApplicationContext before any submit, and every
 * submit must happen before the shutdown call. LogBackupJobInfo carries the inputs for one job,
 * and the constructor used fixes whether the job enables or disables log backup.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.LogBackupInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class EnableLogBackupThreadPool implements ApplicationContextAware {
	
	private static final Logger logger = LoggerFactory.getLogger(EnableLogBackupThreadPool.class);
    
	/**
	 * A cached pool has no upper bound on threads, so every submitted batch can run at the same
	 * time. An idle thread is reused for the next batch.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	private ApplicationContext applicationContext;
	/**
	 * Filled by submitLogBackupJob and read only by shutdownAndWaitForTermination, so waiting
	 * follows the order in which batches were submitted.
	 */
	private List<Future<Set<LogBackupJobInfo>>> results = new ArrayList<Future<Set<LogBackupJobInfo>>>();

	public EnableLogBackupThreadPool() {
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.applicationContext = appContext;
	}
    
	public void submitLogBackupJob(Set<LogBackupJobInfo> logBackupInfos) {
		// Asking Spring for the bean with explicit constructor arguments builds a fresh worker
		// around this exact set. If the bean under that name is not an EnableLogBackupWorker, the
		// cast throws ClassCastException before anything is submitted.
		EnableLogBackupWorker logBackupWorker = (EnableLogBackupWorker) applicationContext.getBean("appProtectionLogBackupBean",
																					new Object [] {logBackupInfos});        
        // Once shutdown has been called, the executor rejects this submit with
        // RejectedExecutionException.
        Future<Set<LogBackupJobInfo>> result = executorService.submit(logBackupWorker);
        results.add(result);
    }

	/**
	 * shutdown only blocks new submissions and lets running workers finish. get then blocks on
	 * each future in turn, so this returns only after every submitted worker has ended, unless the
	 * waiting thread is interrupted, in which case waiting stops and the interrupt flag is kept. A
	 * failed worker is logged and waiting continues with the rest.
	 */
	public void shutdownAndWaitForTermination() {
		executorService.shutdown();
		for(Future<Set<LogBackupJobInfo>> result : results) {
			Set<LogBackupJobInfo> logBackupInfos = null;
			try {
				logBackupInfos = result.get();
			}
			catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.info(e.getMessage(), e);
				return;
			}
			catch(Exception e) {
				// log exception
            	LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PERFORM_LOGBACKUP.toString(), new Object[] {e.getLocalizedMessage()});            
            	// A worker failure reaches this point as the ExecutionException thrown by get. Its
            	// message goes to the job log, and the full stack trace goes to the normal log.
            	logger.info(e.getMessage(), e);                
			}
		}		
	}

	/**
	 * Holds the inputs for one enable or disable job. Any field that the chosen constructor does
	 * not set stays null.
	 */
	public static class LogBackupJobInfo {
		private LogBackupOperation logBackupOperation;
		private AppServerInfo appServerInfo;
		private TaskContext taskContext;
		private SourceInstanceInfo sourceInstance;
		private SourceDbGroupInfo sourceDbGroup;
		private BliBackupTargetInfo backupTargetInfo;
		private Map<String, Object> mountMetaData;
		private Collection<LogBackupInfo.DatabaseLogBackupInfo> dbsToDisableLogs;
		private Map<LogBackupInfo, Set<String>> dbsLogDisableMap;
		
		public LogBackupJobInfo(TaskContext taskContext, AppServerInfo appServerInfo, Map<LogBackupInfo, Set<String>> dbsLogDisableMap) {
			// A disable job needs only the task context, the app server and the map from
			// log-backup info to its set of strings. The source instance, source group, target and
			// mount data fields stay null.
			this.logBackupOperation = LogBackupOperation.DISABLE_LOGBACKUP;
			this.taskContext = taskContext;
			this.appServerInfo = appServerInfo;
			this.dbsLogDisableMap = dbsLogDisableMap;
		}

		public LogBackupJobInfo(TaskContext taskContext, AppServerInfo appServerInfo, SourceInstanceInfo sourceInstance, SourceDbGroupInfo sourceDbGroup, 
								BliBackupTargetInfo backupTargetInfo, Map<String, Object> mountMetaData) {
			// An enable job carries the source instance, source group, backup target and mount
			// metadata. dbsLogDisableMap stays null.
			this.logBackupOperation = LogBackupOperation.ENABLE_LOGBACKUP;
			this.taskContext = taskContext;
			this.appServerInfo = appServerInfo;
			this.sourceInstance = sourceInstance;
			this.sourceDbGroup = sourceDbGroup;
			this.backupTargetInfo = backupTargetInfo;
			this.mountMetaData = mountMetaData;
		}
		
		public LogBackupOperation getLogBackupOperation() {
			return this.logBackupOperation;
		}

		public AppServerInfo getAppServerInfo() {
			return this.appServerInfo;
		}

		public TaskContext getTaskContext() {
			return taskContext;
		}
		
		public SourceInstanceInfo getSosourceInstance() {
			return this.sourceInstance;
		}
		
		public SourceDbGroupInfo getSourceDbGroup() {
			return this.sourceDbGroup;
		}
		
		public BliBackupTargetInfo getBackupTargetInfo() {
			return this.backupTargetInfo;
		}
		
		public Map<String, Object> getMountMetaData() {
			return this.mountMetaData;
		}
		
		public Collection<LogBackupInfo.DatabaseLogBackupInfo> getDbsToDisableLogs() {
			return this.dbsToDisableLogs;
		}
		
		public Map<LogBackupInfo, Set<String>> getDbsLogDisableMap() {
			return this.dbsLogDisableMap;
		}
	}

	public static enum LogBackupOperation {
		ENABLE_LOGBACKUP,
		DISABLE_LOGBACKUP
	}
}
