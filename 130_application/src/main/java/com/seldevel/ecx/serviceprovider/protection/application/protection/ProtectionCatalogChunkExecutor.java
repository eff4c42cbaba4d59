/*
 * Runs a single-item chunk that performs the application's post-backup processing and then returns
 * any pending replication task parameters to the job framework. beforeExecution publishes a new
 * TaskStatusUpdater in the job session and picks the backup handler by application type. process
 * runs the handler's post-backup step. consume runs pre-snapshots for the source databases when
 * replication parameters are waiting, then returns them.
 */
package com.seldevel.ecx.serviceprovider.protection.application.protection;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationBackupHandlerFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectCatalogChunkExecutorBean")
@Scope("prototype")
public class ProtectionCatalogChunkExecutor implements ChunkExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionCatalogChunkExecutor.class);

	/**
	 * Makes next() return one placeholder object and then null, so process and consume run once
	 * per execution.
	 */
	private boolean processed = false;
	private TaskContext taskContext;

	@Autowired
	ApplicationBackupHandlerFactory backupHandlerFactory;

	ApplicationBackupHandler handler;

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;

		TaskStatusUpdater statusUpdater = new TaskStatusUpdater(taskContext);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_STATUS_UPDATER", statusUpdater);

		String applicationType = ApplicationProtectionUtils.getApplicationType(taskContext);
		handler = backupHandlerFactory.getBackupHandler(applicationType);
	}

	@Override
	public Object next() {
		if (processed) {
			return null;
		}
		processed = true;
		return new Object();
	}

	@Override
	public Object process(Object item) {
		// A resumed job fails the task before any handler work.
		if (JobAndTaskContextUtils.isJobResumed(taskContext)) {
			logger.error("Resuming the job is not supported");
			taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
			return null;
		}

		String applicationType = ApplicationProtectionUtils.getApplicationType(taskContext);

		// When the factory has no handler for this type, processing ends with only a log entry.
		if (handler == null) {
			logger.error(applicationType + " is not supported");
			return null;
		}
		handler.performPostBackupProcessing(taskContext);
		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {

		Object objParams = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS");
		// An absent or non-list property means no follow-on tasks.
		if (objParams == null) return Collections.emptyList();

		if (!(objParams instanceof List)) return Collections.emptyList();

		List<JobTaskParameters> taskParams = (List<JobTaskParameters>)objParams;
		// Pre-snapshots run on the source-database map stored in the session, through the
		// handler's snapshot handler obtained with argument true. The property is removed
		// afterwards so a later consume does not repeat the pre-snapshot.
		if (taskParams.size() > 0) {
			handler.getSnapshotHandler(true).performPreSnapshots(
				(Map)taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES"),
				taskContext);
			taskContext.getJobsessionContext().removeProperty("JOB_CONTEXT_VMWARE_REPLICATION_TASK_PARAMETERS");
		}
		return taskParams;
	}

	@Override
	public void afterExecution(XSBStatus status) {
	}
}
