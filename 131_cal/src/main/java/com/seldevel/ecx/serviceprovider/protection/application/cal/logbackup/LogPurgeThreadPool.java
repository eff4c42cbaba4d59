/*
 * Runs batches of log-purge job descriptions in parallel on a thread pool and waits for all of
 * them to end. submitLogPurgeJobs wraps each batch in a new worker bean from the Spring context,
 * submits it and keeps its Future. shutdownAndWaitForTermination then blocks on those Futures in
 * submission order. Spring must inject the context before any submit, and every submit must come
 * before the shutdown call. LogPurgeJobInfo carries the task context, source instance, app server
 * and source group for one purge.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.List;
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
public class LogPurgeThreadPool implements ApplicationContextAware {
	
	private static final Logger logger = LoggerFactory.getLogger(LogPurgeThreadPool.class);
    
	/**
	 * The pool is unbounded, so each submitted batch can get its own thread.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	private ApplicationContext applicationContext;
	private List<Future<Set<LogPurgeJobInfo>>> results = new ArrayList<Future<Set<LogPurgeJobInfo>>>();

	public LogPurgeThreadPool() {
	}

	@Override
	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		this.applicationContext = appContext;
	}
    
	public void submitLogPurgeJobs(Set<LogPurgeJobInfo> logPurgeJobInfos) {
		// Passing the set as a constructor argument makes Spring build a new worker for this
		// batch. A bean of another type under that name fails the cast.
		LogPurgeWorker logPurgeWorker = (LogPurgeWorker) applicationContext.getBean("appProtectionLogPurgeBean", 
																							new Object [] {logPurgeJobInfos});
        
        // The executor rejects a submit that comes after shutdown.
        Future<Set<LogPurgeJobInfo>> result = executorService.submit(logPurgeWorker);
        results.add(result);
    }

	/**
	 * shutdown stops new submissions but lets running workers finish. get then waits on each
	 * Future in turn, so the method returns only after every worker has ended. If the waiting
	 * thread is interrupted, the interrupt flag is restored and the remaining Futures are not
	 * waited on. A failed worker is logged and does not stop the wait.
	 */
	public void shutdownAndWaitForTermination() {
		executorService.shutdown();
		for(Future<Set<LogPurgeJobInfo>> result : results) {
			Set<LogPurgeJobInfo> logPurgeInfos = null;
			try {
				logPurgeInfos = result.get();
			}
			catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.info(e.getMessage(), e);
				return;
			}
			catch(Exception e) {
                // Worker failures arrive wrapped in an ExecutionException. Its localized message
                // fills the job log entry, and the stack trace goes to the normal log.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_PURGE_LOGS.toString(), new Object[] {e.getLocalizedMessage()});
                logger.info(e.getMessage(), e);
			}
		}		
	}

	public static class LogPurgeJobInfo {
		private TaskContext taskContext;
		private SourceInstanceInfo sourceInstance;
		private AppServerInfo appServer;
		private SourceDbGroupInfo sourceDbGroup;

		public LogPurgeJobInfo(TaskContext taskContext, 
							   SourceInstanceInfo sourceInstance, 
							   AppServerInfo appServer, 
							   SourceDbGroupInfo sourceDbGroup) {
			this.taskContext = taskContext;
			this.sourceInstance = sourceInstance;
			this.appServer = appServer;
			this.sourceDbGroup = sourceDbGroup; 
		}

		public TaskContext getTaskContext() {
			return taskContext;
		}

		public SourceInstanceInfo getSourceInstance() {
			return sourceInstance;
		}

		public AppServerInfo getAppServer() {
			return appServer;
		}

		public SourceDbGroupInfo getSourceDbGroup() {
			return sourceDbGroup;
		}
	}
}
