/*
 * Runs an application instant access recovery. It builds the ordered step list from the hypervisor
 * IA executor's step groups, replaces one of their load steps with an application storage step,
 * and adds database, cluster rescan and volume mount steps. The make-permanent flags in the job
 * context choose the post-script state, the follow-up task and the success actions. When a delayed
 * cluster rescan is needed, getSuccessTask runs the rescan first and stores the make-permanent
 * task as the context's next task. The end summary counts successes across the OS volumes in the
 * repository.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.NoNullArrayList;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException.Reason;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobAction;
import com.syncsort.dp.xsb.job.JobTaskParameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IArecoveryChunkExecutor")
@Scope("prototype")
public class IARecoveryChunkExecutor extends ApplicationStepChunkExecutor {
    
    private static final Logger logger = LoggerFactory.getLogger(IARecoveryChunkExecutor.class);
    
	/**
	 * Make-permanent sessions report a separate post-script state. All other sessions report "IA".
	 */
	public String getPostScriptState() {
		HypervisorJobContext rjc = getRecoveryJobContext();

		if ( rjc.isMakePermanentEnabled() )
			return "IA_PERMANENT";
		else
			return "IA";
	}

	/**
	 * Order matters here. The steps are: wait for the session, catalog data, hypervisor load
	 * steps, database data, proxy run, proxy cleanup, post-proxy steps, rescan, mount, and the
	 * optional post script. The rescan and mount steps come after the proxy groups.
	 */
	public List<String> addSteps() {
		HypervisorJobContext rjc = getRecoveryJobContext();

		List<String> steps = new NoNullArrayList<String>(); 
		// first wait until proxy available
		steps.add("waitForSessionStep");
		// load the application catalog data
		steps.add("RECOVERY_APPLICATION_loadAppCatalogDataStep");
		// load steps of the hypervisor counterpart
		List<String> subSteps = com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getLoadSteps();

		// use the Application counterparts for specialized behavior
		for ( int i = 0; i < subSteps.size(); i++ ) {
			// Matching entries are replaced in place at the same index, so the hypervisor load
			// order is preserved. All other load steps pass through unchanged.
			if ( subSteps.get(i).equals("RECOVERY_HYPERVISOR_loadNetAppDataStep"))
				subSteps.set(i, "RECOVERY_APPLICATION_loadAppStorageDataStep");
		}


		steps.addAll(subSteps);

		// load the database data
		steps.add("RECOVERY_APPLICATION_DatabaseLoadDataStep" );


		// run the proxies
		steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getProxyRunSteps());
		
		// then cleanup proxies
		steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getProxyCleanupSteps());

		// perform post-proxy steps
		steps.addAll(com.seldevel.ecx.serviceprovider.recovery.hypervisor.IARecoveryChunkExecutor.getPostProxyRunSteps());

		// cluster rescan after proxy run
		steps.add("RECOVERY_APPLICATION_OsVolumeClusterRescanStep");
		
		// os volume operations
		steps.add("RECOVERY_APPLICATION_OsVolumeMountStep");
		
		// The post-script run step is added only when make-permanent is off.
		if ( rjc.isMakePermanentEnabled() == false )
			steps.add("RECOVERY_SCRIPT_POST_RunExecutionStep");
		
		return steps;
	}
	
	/**
	 * With auto-cleanup on, a failed start is cleaned up with IAEndChunkExecutor's run steps.
	 * Otherwise null is returned and no cleanup steps are added.
	 */
	public List<String> addCleanupSteps() {
		HypervisorJobContext vnajc = getRecoveryJobContext();

		if ( vnajc.isAutoCleanup() ) {
			return IAEndChunkExecutor.getRunSteps();
		}

		return null;
	}
	
	@Override
	public LogMessages getJobResultBeforeExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_START;
	}

	@Override
	public LogMessages getJobResultAfterFailedExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_STARTFAILED;
	}
	
	@Override
	public LogMessages getJobResultAfterSuccessExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_STARTED;
	}
	
	@Override
	public LogMessages getJobResultAfterStoppedExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_STARTSTOPPED;
	}
	
	@Override
	public LogMessages getJobResultAfterCancelledExecution() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_CANCELLED;
	}
	
	@Override
	public LogMessages getJobResultBeforeCleanup() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_STARTFAILED_AUTOCLEAN;
	}

	@Override
	public LogMessages getJobResultAfterCleanup() {
		return LogMessages.INFO_SESSION_RESULT_APP_IA_STARTFAILED_AUTOCLEANED;
	}

	public JobTaskParameters getFailedTask(JobTaskParameters jp, Reason reason) {
		return null;
	}
	
	/**
	 * There are four cases. With make-permanent and a rescan, jp becomes the rescan task and the
	 * make-permanent task is stored as the next task. With make-permanent alone, jp becomes the
	 * make-permanent task. With a rescan alone, jp becomes the rescan task and nothing is chained.
	 * With neither, null is returned.
	 */
	public JobTaskParameters getSuccessTask(JobTaskParameters jp) {
		HypervisorJobContext vnajc = getRecoveryJobContext();

		String taskName = null;
		String taskType = null;

		if ( vnajc.isMakePermanentEnabled() ) {
			taskName = LogUtil.getMessage(null,LogMessages.INFO_TASK_NAME_APP_IA_IR, new Object[0]);
			taskType = "RECOVERY_APPLICATION_IA_IR_TASK";
		}

		HypervisorContext hc = HypervisorContext.get(getJobsessionContext());
		

		if ( vnajc.isDelayedClusterRescanNeeded(hc)) {
			// chain together cluster rescan plus end step
			if ( taskName != null && taskType != null ) {
				// taskName and taskType are only ever set together, so checking both is the same
				// as checking that make-permanent is enabled.
				vnajc.setNextTask(taskName, taskType);
			}
			jp.setTaskType(LogUtil.getMessage(null,LogMessages.INFO_TASK_NAME_RESCAN_CLUSTER, new Object[0]));
			jp.setTaskExecutorType("RECOVERY_HYPERVISOR_CLUSTER_RESCAN_TASK");

			return jp;
		}

		if ( taskName != null && taskType != null ) {
			jp.setTaskType(taskName);
			jp.setTaskExecutorType(taskType);

			return jp;
		}
		// no further tasks
		return null;
	}
	
	
	/**
	 * Without auto-cleanup, NO_SOURCES gives an empty set and any other reason gives start and
	 * cancel. With auto-cleanup, only CLEANUP_FAILED gives a cancel, and other reasons give null.
	 */
	public Set<JobAction> getFailedActions(Reason reason) {
		if (!getRecoveryJobContext().isAutoCleanup()) {
			Set<JobAction> jobActions = new HashSet<JobAction>();
			if (reason != Reason.NO_SOURCES) {
				jobActions.add(ApplicationJobAction.startIA(getJobsessionContext()));
				jobActions.add(ApplicationJobAction.cancelIA(getJobsessionContext()));
			}
			return jobActions;
		} else {
			if (Reason.CLEANUP_FAILED == reason) {
				Set<JobAction> jobActions = new HashSet<JobAction>();
				jobActions.add(ApplicationJobAction.cancelIA(getJobsessionContext()));
				return jobActions;
			}
			return null;
		}
	}

	/**
	 * There are three branches. If make-permanent was requested by the user, irIA is added unless
	 * volume split is never supported and there are no vmdks, in which case a warning is logged
	 * instead; endIA is always added. If make-permanent is only enabled, endIA is added only when
	 * volume split is unsupported, so the set can be empty. Otherwise endIA is added.
	 */
	public Set<JobAction> getSuccessActions() {
		Set<JobAction> jobActions = new HashSet<JobAction>();
		
		StorageContext sc = StorageContext.get(getJobsessionContext());
		
		
		if (getRecoveryJobContext().isMakePermanentUser()) {
			if (!getRecoveryJobContext().isVolumeSplitSupportedAnyTime(sc) && getRecoveryJobContext().getVmdks().isEmpty()) {
				LogUtil.jobLogWarn(logger, com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages.NO_MAKE_PERMANENT_ACTION);
			} else {
				jobActions.add(ApplicationJobAction.irIA(getJobsessionContext()));
			}
			jobActions.add(ApplicationJobAction.endIA(getJobsessionContext()));
		} else if ( getRecoveryJobContext().isMakePermanentEnabled()) {
			if (!getRecoveryJobContext().isVolumeSplitSupported(sc)){
				jobActions.add(ApplicationJobAction.endIA(getJobsessionContext()));
			}
		} else {
			jobActions.add(ApplicationJobAction.endIA(getJobsessionContext()));
		}

		return jobActions;
	}

	public void logStartSummary() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		if (rjc.isResuming()) {
			LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_APP_IA_RESUME);
		} else {
			LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_APP_IA_START);
		}
	}

	public void logEndSummary() {
		HypervisorJobContext rjc = getRecoveryJobContext();
		
		// total counts every repository volume and success counts those that Util reports as
		// succeeded. For example, 3 volumes with 2 successes log the summary with 2 and 3, in that
		// order.
		Collection<OsVolume> volumes = OsVolumeRepositoryFactory.get(getJobsessionContext()).getOsVolumes();
		
		int total = volumes.size();
		int success = Util.getSuccessCount(rjc,volumes);
		
		LogUtil.jobLogSummary(logger, LogMessages.SUMMARY_APP_IA_END, success, total);
		
	}
}
