/*
 * The callback the remote executor queries while running remote commands, for cancellation,
 * termination timing and progress. isCancelled checks whether the job has a cancel request and
 * records when cancellation was first seen. canBeTerminated then answers true only after the
 * configured grace period has passed since that moment, so the two share cancelStartTime.
 * statusUpdate converts database, instance and folder progress records into resource summaries on
 * the job observer, keyed by the job's observer PK.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.type.DatabaseProgress;
import com.seldevel.ecx.remoteexecutor.type.FolderProgress;
import com.seldevel.ecx.remoteexecutor.type.InstanceProgress;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationCallBack implements RemoteExecutorCallBack {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationCallBack.class);
	private TaskContext taskContext;
	private EnumMessageSource messageSource;
	/**
	 * Zero means no cancellation has been seen yet. It is set once by updateCancelStartTime and
	 * never reset.
	 */
	private long cancelStartTime = 0;
	private long waitBeforeTerminateInMinutes = 0;
	private JobObserverHandler jobObserverHandler;
	private AppServer appServer;
	private Map<String, String> locationMap;
	private boolean progressUpdateSupported;

	/**
	 * Leaves every field at its default. With a null taskContext, isCancelled always returns
	 * false.
	 */
	protected ApplicationCallBack() {
	};

	public ApplicationCallBack(TaskContext taskContext, EnumMessageSource msgSource) {
		this.taskContext = taskContext;
		this.messageSource = msgSource;
		if (this.taskContext == null) {
			// Logged because, without a task context, isCancelled can never report cancellation.
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CONTEXT_CANCELLATION_WORK));
		}
	}

	public ApplicationCallBack(TaskContext taskContext, EnumMessageSource msgSource, JobObserverHandler jobObserverHandler, AppServer appServer,
			Map<String, String> locationMap, boolean progressUpdateSupported) {
		this.taskContext = taskContext;
		this.messageSource = msgSource;
		if (this.taskContext == null) {
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.TASK_CONTEXT_CANCELLATION_WORK));
		}
		this.jobObserverHandler = jobObserverHandler;
		this.appServer = appServer;
		this.locationMap = locationMap;
		this.progressUpdateSupported = progressUpdateSupported;
	}

	protected void updateCancelStartTime() {
		// Only the first detection is recorded, so repeated isCancelled polls do not push the
		// termination deadline later.
		if (cancelStartTime == 0) {
			cancelStartTime = System.currentTimeMillis();
			logger.info("Setting cancel start time : " + cancelStartTime);
		}
	}

	@Override
	public boolean isCancelled() {
		// Without a task context there is no job to check, so the work is treated as not cancelled
		// and cancelStartTime stays zero.
		if (this.taskContext == null) {
			return false;
		}

		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			updateCancelStartTime();
			return true;
		}
		return false;
	}

	@Override
	public boolean canBeTerminated() {

		// Termination is refused until cancellation has been observed through isCancelled.
		if (cancelStartTime == 0) {
			logger.info("Termination query without cancellation is invoked.");
			return false;
		}

		// Example: cancel seen at 1,000,000 ms with a 5-minute wait gives 1,000,000 + 5*60*1000 =
		// 1,300,000. The result becomes true once the clock is strictly past that. With a wait of
		// 0 it becomes true as soon as the clock moves past the cancel time.
		long terminateTime = cancelStartTime + (waitBeforeTerminateInMinutes * 60 * 1000);
		long currentTime = System.currentTimeMillis();
		if (currentTime > terminateTime) {
			logger.info("Remote commands can be terminated:" + terminateTime + ":" + currentTime);
			return true;
		}

		return false;
	}

	@Override
	public void updateWaitBeforeTerminateInMinutes(Long terminateWaitTimeInMinutes) {
		this.waitBeforeTerminateInMinutes = terminateWaitTimeInMinutes;
	}

	@Override
	public void statusUpdate(RemoteExecutionStatus status) {

		// Callers built with the two-argument constructor have no observer, so progress updates
		// are silently dropped.
		if (jobObserverHandler == null) {
			return;
		}

		String jobId = taskContext.getJobsessionContext().getJobId();
		String jobSessionId = taskContext.getJobsessionContext().getSessionId().toString();
		String jobPk = jobObserverHandler.getJobPKForObserverService(jobId, jobSessionId);

		// The job is registered on first use, so later updates find its summary observer.
		if (jobObserverHandler.isJobRegisteredOnResourceSummaryObserver(jobPk) == false) {
			jobObserverHandler.registerJobOnResourceSummaryObserver(jobPk);
		}

		ResourceSummaryObserver jobSummaryObserver = jobObserverHandler.getResourcesSummaryByJobId(jobPk);

		for (DatabaseProgress dp : status.getDatabaseLevelProgress()) {
			ResourceSummaryInfo vs = createResourceSummaryFromProgress(dp);
			vs.setType(JobObserverConstants.SUMMARY_TYPE_DATABASE);
			vs.setResourceName(dp.getDatabaseName());
			if(dp.getPartitionId() == null) {
				// Without a partition id, the PK is the database PK.
				vs.setResourcePk(dp.getDatabasePrimaryKey());
			} else {
				// With a partition id, the PK combines the database PK and the partition id.
				vs.setResourcePk(dp.getDatabasePrimaryKey()+"_"+dp.getPartitionId());
			}
			vs.setPartitionId(dp.getPartitionId());
			// The location lookup uses the plain database PK, not the partition-combined key, and
			// defaults to an empty string. Without a map, location is not set.
			if(locationMap != null) {
				vs.setLocation(locationMap.getOrDefault(dp.getDatabasePrimaryKey(), ""));
			}
			vs.setHost(appServer.getHostAddress());
			// Each resource is registered before its first update. Later updates for the same PK
			// overwrite the stored summary.
			if (jobSummaryObserver.isResourceSummaryInfoRegistered(vs.getResourcePk()) == false) {
				jobSummaryObserver.registerResourceSummaryInfo(vs.getResourcePk());
			}
			logger.info("DB APP UPDATE FOR: " +vs.getResourcePk());
			jobSummaryObserver.updateResourceSummaryInfo(vs.getResourcePk(), vs);
		}

		for (InstanceProgress ip : status.getInstanceLevelProgress()) {
			ResourceSummaryInfo vs = createResourceSummaryFromProgress(ip);
			vs.setType(JobObserverConstants.SUMMARY_TYPE_INSTANCE);
			vs.setResourceName(ip.getInstanceName());
			vs.setResourcePk(ip.getInstancePrimaryKey());
			if (jobSummaryObserver.isResourceSummaryInfoRegistered(vs.getResourcePk()) == false) {
				jobSummaryObserver.registerResourceSummaryInfo(vs.getResourcePk());
			}
			logger.info("INST APP UPDATE FOR: " +vs.getResourcePk());
			jobSummaryObserver.updateResourceSummaryInfo(vs.getResourcePk(), vs);

		}

		for (FolderProgress fp : status.getFolderLevelProgress()) {
			ResourceSummaryInfo vs = createResourceSummaryFromProgress(fp);			
			vs.setType(JobObserverConstants.SUMMARY_TYPE_FOLDER);
			vs.setResourceName(fp.getFolderName());
			vs.setResourcePk(fp.getFolderPrimaryKey());
			if (jobSummaryObserver.isResourceSummaryInfoRegistered(vs.getResourcePk()) == false) {
				jobSummaryObserver.registerResourceSummaryInfo(vs.getResourcePk());
			}
			logger.info("FOLDER APP UPDATE FOR: " +vs.getResourcePk());
			jobSummaryObserver.updateResourceSummaryInfo(vs.getResourcePk(), vs);
		}
	}

	/**
	 * Also receives DatabaseProgress and FolderProgress, which the calls above show are assignable
	 * to InstanceProgress. It fills only the shared progress fields; type, name and PK are set by
	 * each caller.
	 */
	private ResourceSummaryInfo createResourceSummaryFromProgress(InstanceProgress ip) {
		ResourceSummaryInfo vs = new ResourceSummaryInfo();
		vs.setSummaryStatus(ResourceSummaryInfo.ResourceStatusType.getEnum(ip.getStatus()));
		vs.setTotalDataTransferred(String.valueOf(ip.getTransferredSize()));
		vs.setTotal(ip.getBackupSize());
		vs.setPercentageCompleted(ip.getOverallProgress());
		vs.setResourcePhaseName(ip.getCurrentPhase());
		vs.setResourcePhaseProgressPercentage(ip.getCurrentPhaseProgress());
		vs.setStartTime(ip.getStartTime());
		vs.setEndTime(ip.getEndTime());
		vs.setMessage(ip.getMessage());
		vs.setElapsedTime(ip.getElapsedTime());
		return vs;
	}

	@Override
	public boolean isCheckStatusFile() {
		// Always true, for every job.
		return true;
	}
	
	@Override
	public boolean isStatusUpdateSupported() {
		// Fixed at construction; false when built with the two-argument constructor.
		return this.progressUpdateSupported;
	}

	@Override
	public boolean isCatalogSuccessfulItems() {
		return JobAndTaskContextUtils.catalogAlreadyProtectedResources(taskContext);
	}
}
