/*
 * Runs post-protection work on a thread pool, one task per submitted set of job descriptions. Each
 * set is handed to a new prototype worker bean, looked up by name in the Spring context, and the
 * resulting future is kept. shutdownAndWaitForTermination then stops new submissions and waits on
 * each future in submission order. The context must be injected through setApplicationContext
 * before any submission, because the worker lookup uses it. PostProtectionJobInfo is the
 * per-instance record of task context, app server and source instance that the workers consume.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.postprotection;

import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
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
@Scope(value = "prototype")
public class PostProtectionThreadPool implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(PostProtectionThreadPool.class);

	private ApplicationContext applicationContext;
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Futures are kept in submission order. Only shutdownAndWaitForTermination reads them, and it
	 * discards the sets they return.
	 */
	private List<Future<Set<PostProtectionJobInfo>>> results = new ArrayList<>();
	

	/**
	 * A positive maxConcurrentThreads gives a fixed pool, so with 4 at most four sets run at once
	 * and later ones queue. Zero or a negative value gives a cached pool, which starts threads as
	 * needed for waiting sets.
	 */
	public PostProtectionThreadPool(int maxConcurrentThreads) {
		if(maxConcurrentThreads > 0)
			executorService = Executors.newFixedThreadPool(maxConcurrentThreads);
		else
			executorService = Executors.newCachedThreadPool();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	
	public void submitPostProtectionJob(Set<PostProtectionJobInfo> postBackupJobInfos){
		// The set is passed as the constructor argument of the prototype bean, so each call gets a
		// new worker that owns only that set.
		PostProtectionWorker postProtectionWorker = (PostProtectionWorker) applicationContext.getBean("appProtectionPostBackupBean", new Object[] {postBackupJobInfos});
		Future<Set<PostProtectionJobInfo>> result = executorService.submit(postProtectionWorker);
		results.add(result);
	}
	
	/**
	 * Blocks with no timeout until every submitted worker ends or the calling thread is interrupted,
	 * in which case waiting stops and the interrupt status is kept. A failed worker is logged and the
	 * remaining ones are still awaited; the returned sets are not used.
	 */
	public void shutdownAndWaitForTermination(){
		// shutdown lets workers already submitted finish but does not wait for them, which is why
		// each future is then awaited in turn. Submitting after this point makes the executor
		// reject the task.
		executorService.shutdown();
		for (Future<Set<PostProtectionJobInfo>> result : results) {
			Set<PostProtectionJobInfo> postBackupJobInfos = null;
			try {
				postBackupJobInfos =  result.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.info(e.getLocalizedMessage(), e);
				return;
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_TO_PERFORM_BACKUP.toString(), new Object[0]);
				logger.info(e.getLocalizedMessage(), e);
			}		
		}
	}
	
	/**
	 * The constructor sets task context, app server and source instance. The href list, job group
	 * flag and job group stay null or false until their setters run.
	 */
	public static class PostProtectionJobInfo{
		private TaskContext taskContext;
		private AppServerInfo appServerInfo;
		private List<String> appServerHrefs;
		private SourceInstanceInfo sourceInstance;
		private boolean honorJobGroup;
		private String jobGroupToBackup;

		public PostProtectionJobInfo(TaskContext taskContext, AppServerInfo appServerInfo, 
				SourceInstanceInfo sourceInstance){
			this.taskContext = taskContext;
			this.appServerInfo = appServerInfo;
			this.sourceInstance = sourceInstance;
		}

		public TaskContext getTaskContext() {
			return taskContext;
		}

		public AppServerInfo getAppServerInfo() {
			return appServerInfo;
		}

		public List<String> getAppServerHrefs() {
			return appServerHrefs;
		}

		public SourceInstanceInfo getSourceInstance() {
			return sourceInstance;
		}

		public boolean isHonorJobGroup() {
			return honorJobGroup;
		}

		public void setHonorJobGroup(boolean honorJobGroup) {
			this.honorJobGroup = honorJobGroup;
		}

		public String getJobGroupToBackup() {
			return jobGroupToBackup;
		}

		public void setJobGroupToBackup(String jobGroup) {
			this.jobGroupToBackup = jobGroup;
		}

		public void setAppServerHrefs(List<String> appServerHrefs) {
			this.appServerHrefs = appServerHrefs;
		}
	}

}
