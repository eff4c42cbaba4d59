/*
 * Runs a single-item chunk that performs the application backup, condenses volume snapshots and
 * the catalog, then asks the handler for follow-up task parameters. beforeExecution reads the
 * policy info and the snapshot progress collector from the job session. process and consume each
 * look up the backup handler by application type. afterExecution reports this task's resource as
 * completed to the progress collector when one is present.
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
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("appProtectProtectionChunkExecutorBean")
@Scope("prototype")
public class ProtectionChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionChunkExecutor.class);
	private TaskContext taskContext;
	/**
	 * Makes next() return one placeholder object and then null, so the backup runs once per
	 * execution.
	 */
	private boolean processed = false;
	private SWFPolicyInfo swfPolicyInfo;
	private SnapshotTaskProgressCollector snapshotTaskProgressCollector;
	private TaskStatusUpdater statusUpdater;

	//inject backup handler factory
	@Autowired
	ApplicationBackupHandlerFactory backupHandlerFactory;

	@Override
	public void beforeExecution(TaskContext context) {
		taskContext = context;
		swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		// Can be null when the session holds no collector; afterExecution checks for this.
		snapshotTaskProgressCollector = (SnapshotTaskProgressCollector) taskContext.getJobsessionContext().getProperty("snapshotTaskProgressCollectionObject");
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

		// Runs before the resume check, so the session gets this task's status updater even when
		// the task then fails.
		setupStatusUpdater();

		if (JobAndTaskContextUtils.isJobResumed(taskContext)) {
			logger.error("Resuming the job is not supported");
			taskContext.setProperty("TASK_COMPLETION_STATUS", XSBStatus.FAILED);
			return null;
		}

		// Looked up on every call rather than cached; consume repeats the same lookup.
		ApplicationBackupHandler backupHandler = backupHandlerFactory.getBackupHandler(ApplicationProtectionUtils.getApplicationType(taskContext));;

		backupHandler.performBackup(taskContext, snapshotTaskProgressCollector);
		// A cancel during the backup skips both condense steps and returns null.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return null;
		}

		backupHandler.performVolumeSnapshotsCondense();
		// Volume snapshots are condensed before the catalog.
		backupHandler.performCatalogCondense();

		return item;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {

		ApplicationBackupHandler backupHandler = backupHandlerFactory.getBackupHandler(ApplicationProtectionUtils.getApplicationType(taskContext));
		// Whatever the handler returns goes back to the framework as the follow-on task
		// parameters.
		return backupHandler.getNextTaskParameter(taskContext);
	}

	@Override
	public void afterExecution(XSBStatus status) {
		if (snapshotTaskProgressCollector != null) {
			snapshotTaskProgressCollector.snapshotTaskCompleted(taskContext.getParameters().getResourceId());
		}
	}

	private void setupStatusUpdater() {
		statusUpdater = new TaskStatusUpdater(taskContext);
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_STATUS_UPDATER", statusUpdater);
	}

	private boolean catalogingRequired() {
		return swfPolicyInfo.isPrimarySnapshotBackup() && !ApplicationProtectionUtils.vmProtectionInvolved(taskContext);
	}
}
