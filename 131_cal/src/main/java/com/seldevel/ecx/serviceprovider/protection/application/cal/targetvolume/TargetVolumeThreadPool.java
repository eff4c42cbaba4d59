package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
 * Prototype scope gives each injection its own executor and results list, so one pool serves one
 * batch of requests.
 */
@Component
@Scope("prototype")
public class TargetVolumeThreadPool implements ApplicationContextAware {

	private ApplicationContext applicationContext;	

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;		
	}

	private static final Logger logger = LoggerFactory.getLogger(TargetVolumeThreadPool.class);	

	private ExecutorService executorService;	
	/**
	 * This list is unsynchronized, so submitting and waiting are done from the same thread.
	 */
	private List<Future<TargetVolumeInfo>> results = new ArrayList<Future<TargetVolumeInfo>>();

	public TargetVolumeThreadPool(int maxConcurrentThreads) {
		// A positive value caps concurrent workers. Zero or a negative value gives an unbounded
		// cached pool, where every pending request can get its own thread.
		if (maxConcurrentThreads > 0) {
			this.executorService = Executors.newFixedThreadPool(maxConcurrentThreads);
		} else {
			this.executorService = Executors.newCachedThreadPool();
		}
	}

	/**
	 * Submit the targetVolumeInfo to the threadPoolWorker for processing the
	 * target volume creation within a thread.
	 * 
	 * @param targetVolumeInfo
	 */
	public void submitTargetVolumeSetupRequest(TargetVolumeInfo targetVolumeInfo) {		
		// Each request gets a new prototype worker built with this info as its constructor
		// argument, so Spring autowires it and no worker is shared.
		TargetVolumeThreadPoolWorker targetVolumeThreadPoolWorker = (TargetVolumeThreadPoolWorker) applicationContext.getBean("appProtectionTargetVolumeWorkerBean", targetVolumeInfo);		
		Future<TargetVolumeInfo> result = this.executorService.submit(targetVolumeThreadPoolWorker);
		this.results.add(result);
	}

	/**
	 * Shutdown the threadpool service and wait for all the worker threads to
	 * complete their operation.
	 * 
	 */
	public void shutdownAndWaitForTermination() {
		// Shutdown rejects later submissions but still runs tasks already queued.
		this.executorService.shutdown();
		for (Future<TargetVolumeInfo> result : this.results) {
			try {
				// Wait until Future results are received. This method won't return
				// until all the workers complete their processing
				result.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				logger.info(e.getLocalizedMessage(), e);
				return;
			} catch (Exception e) {
				// A failed worker is logged and the loop moves on, so every future is still
				// awaited unless this thread is interrupted, and this method never throws. Callers
				// read results from the TargetVolumeInfo objects they submitted.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_SETUP_TARGET_VOLUME_BACKUP.toString(), new Object[]{e.getLocalizedMessage()});
				logger.info(e.getLocalizedMessage(), e);
			}
		}
	}

	/*
	 * 
	 * Value object that holds the required target volume information.
	 * 
	 */
	public static class TargetVolumeInfo {
		private TaskContext taskContext;
		private SourceInstanceInfo sourceInstance;
		private Collection<String> allowedIps;
		private int count;
		private String jobGroupName;

		// To store the setup target volume details
		private BackupTargetVolumeHandler backupTargetVolumeHandler;
		private String targetVolumePk;

		public TargetVolumeInfo(TaskContext taskContext, SourceInstanceInfo sourceInstance,
				Collection<String> allowedIps, int count, String jobGroupName) {
			this.taskContext = taskContext;
			this.sourceInstance = sourceInstance;
			this.allowedIps = allowedIps;
			this.count = count;
			this.jobGroupName = jobGroupName;
		}

		public SourceInstanceInfo getSourceInstance() {
			return sourceInstance;
		}

		public Collection<String> getAllowedIps() {
			return allowedIps;
		}

		public int getCount() {
			return count;
		}

		public String getJobGroupName() {
			return jobGroupName;
		}

		public BackupTargetVolumeHandler getBackupTargetVolumeHandler() {
			return backupTargetVolumeHandler;
		}

		public void setBackupTargetVolumeHandler(BackupTargetVolumeHandler backupTargetVolumeHandler) {
			this.backupTargetVolumeHandler = backupTargetVolumeHandler;
		}

		public TaskContext getTaskContext() {
			return taskContext;
		}

		public String getTargetVolumePk() {
			return targetVolumePk;
		}

		public void setTargetVolumePk(String targetVolumePk) {
			this.targetVolumePk = targetVolumePk;
		}
	}
}
