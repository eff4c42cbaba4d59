package com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup;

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

/**
 * Thread pool to run CAL snapshot backup jobs in parallel for the given
 * list of source instances.
 */
@Component
@Scope("prototype")
public class SnapshotBackupThreadPool implements ApplicationContextAware {

	private ApplicationContext applicationContext;
	private static final Logger logger = LoggerFactory.getLogger(SnapshotBackupThreadPool.class);
	/**
	 * A cached pool starts threads as needed with no upper bound, so all submitted sets can run at
	 * once. Being prototype-scoped, each handler gets its own pool.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool(); 
	
	private List<Future<Set<SnapshotBackupJobInfo>>> results = 
			new ArrayList<Future<Set<SnapshotBackupJobInfo>>>();
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Instantiates {@link SnapshotBackupWorker} and submits it to ExecutorService to
	 * perform the snapshot backup. Stores this backup job in the {@link #results}
	 *  
	 * @param snapshotBackupJobInfos {@link SnapshotBackupThreadPool}.{@link SnapshotBackupJobInfo} 
	 */
	public void submitSnapshotBackupJob(Set<SnapshotBackupJobInfo> snapshotBackupJobInfos) {
		// Each call passes its own set as the worker's constructor argument, so every worker
		// handles exactly one set.
		SnapshotBackupWorker snapshotBackupWorker = (SnapshotBackupWorker) applicationContext.
							getBean("appProtectionSnapshotBackupBean", new Object[] {snapshotBackupJobInfos});
		Future<Set<SnapshotBackupJobInfo>> result = executorService.submit(snapshotBackupWorker);
		results.add(result);
	}

	/**
	 * Shuts down the {@link ExecutorService} and waits for the result of every
	 * job that was submitted to it.
	 */
	public void shutdownAndWaitForTermination() {
		// shutdown lets running and queued jobs finish but rejects new submissions, so
		// submitSnapshotBackupJob must not be called after this.
		executorService.shutdown();

		for (Future<Set<SnapshotBackupJobInfo>> result : results) {
			Set<SnapshotBackupJobInfo> snapshotBackupJobInfos = null;
			try {
				// get blocks until the job finishes. A job that throws is logged and the loop
				// moves on, so one failure does not stop waiting for the rest.
				snapshotBackupJobInfos = result.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.info(e.getLocalizedMessage(), e);
				return;
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
					LogMessages.FAILED_TO_PERFORM_BACKUP.toString(), new Object[0]);
				logger.info(e.getLocalizedMessage(),e);
			}
		}
	}

	/**
	 * POJO pertaining to snapshot backup job.
	 */
	public static class SnapshotBackupJobInfo {
		
		private TaskContext taskContext;
		private AppServerInfo appServerInfo;
		private SourceInstanceInfo sourceInstance;
		private boolean honorJobGroup;
		private String jobGroupToBackup;
		
		public SnapshotBackupJobInfo(TaskContext taskContext,
				AppServerInfo appServerInfo, SourceInstanceInfo sourceInstance) {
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
	}
}
