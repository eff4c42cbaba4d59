/*
 * A prototype-scoped JobExecutor, obtained through its nested Factory for the maintenance job
 * type. Its session setup puts summary and catalog-stats holders and a run-as user session into
 * the job context. When it is asked for tasks in the post-processing action and none exist yet, it
 * makes one Maintenance task per configured executor type. afterExecution ends the user session,
 * and the other callbacks return null or do nothing.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.JobEvent;
import com.syncsort.dp.xsb.job.JobOptions;
import com.syncsort.dp.xsb.job.JobStats;
import com.syncsort.dp.xsb.job.JobStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.executor.JobExecutor;
import com.syncsort.dp.xsb.job.executor.JobExecutorInstanceFactory;
import com.syncsort.dp.xsb.job.executor.JobManager;
import com.syncsort.dp.xsb.service.authentication.AuthService;

/**
 * The maintenance job (type "maintenance"): one session runs the maintenance task of each protection
 * and recovery service named in job.maintenance.tasks (task executor types, in that order). It has no
 * planning task: the maintenance tasks are the tasks the engine asks for after the first step.
 */
@Component("maintenanceJobExecutor")
@Scope("prototype")
public class MaintenanceJobExecutor implements JobExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceJobExecutor.class);

	public static final String JOB_TYPE = "maintenance";

	/**
	 * Each entry is trimmed when used as the executor type, but it is used as given in the
	 * resource id.
	 */
	@Value("${job.maintenance.tasks}")
	private String[] taskTypes;

	@Autowired
	private AuthService authService;

	/**
	 * Set by createJobTaskParameters or resumeExecution. createJobTasks and afterExecution read
	 * it, so one of those two must run first.
	 */
	private JobsessionContext sessionContext;

	/** Makes the maintenance job executors. */
	@Component("maintenanceJobExecutorInstanceFactory")
	public static class Factory implements JobExecutorInstanceFactory {

		@Autowired
		private ApplicationContext appContext;

		@Override
		public boolean acceptType(String type) {
			// The match ignores case, so "Maintenance" and "MAINTENANCE" both match.
			return JOB_TYPE.equalsIgnoreCase(type);
		}

		@Override
		public JobExecutor getJobExecutor(String type, String version) {
			// Asking Spring for this prototype bean gives a new executor on each call, so sessions
			// do not share sessionContext. The type and version play no part in the choice.
			return appContext.getBean("maintenanceJobExecutor", JobExecutor.class);
		}
	}

	@Override
	public JobTaskParameters createJobTaskParameters(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		// Puts a new, empty summary list and a new stats totals object into the context under
		// these property keys.
		jobContext.setProperty("SUMMARY_TASK_INFO", new ArrayList<Object>(0));
		jobContext.setProperty("JOB_CATALOG_STATS", new JobCatalogStats());
		// the maintenance tasks call this server's API with the session of the run-as user
		jobContext.setProperty("userSessionId", authService.loginAsUser(jobContext.getRunAsUserContext()));
		return null;
	}

	@Override
	public ExecutionResult beforeExecution(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public ExecutionResult resumeExecution(JobsessionContext jobContext) {
		this.sessionContext = jobContext;
		return null;
	}

	@Override
	public List<JobTaskParameters> createJobTasks(String actionName, int existingTaskCount) {
		List<JobTaskParameters> tasks = new ArrayList<JobTaskParameters>();
		// Tasks are made only once: for the post-processing action while the session has no tasks.
		// Any other action, or a repeat call, gets an empty list.
		if (!JobManager.POST_PROCESSING_ACTION.equals(actionName) || existingTaskCount > 0) {
			return tasks;
		}
		for (String taskType : taskTypes) {
			JobTaskParameters jp = new JobTaskParameters();
			jp.setJobsessionId(sessionContext.getSessionId());
			jp.setTaskType("Maintenance");
			jp.setTaskName("basicOneStepJob");
			// The resource id joins the session id and the type, so session 88 and type catalog
			// give "88_catalog".
			jp.setResourceId(sessionContext.getSessionId() + "_" + taskType);
			jp.setWeight(1);
			jp.setTaskExecutorType(taskType.trim());
			tasks.add(jp);
		}
		logger.info("Maintenance job session {}: {} maintenance tasks", sessionContext.getSessionId(), tasks.size());
		return tasks;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// Ends the user session opened in createJobTaskParameters whatever the status. The stored
		// value must be a SessionIdentifier.
		authService.deleteSession((SessionIdentifier) sessionContext.getProperty("userSessionId"));
		return null;
	}

	@Override
	public JobsessionContext getJobsessionContext() {
		return sessionContext;
	}

	@Override
	public JobOptions getJobOptions() {
		return null;
	}

	@Override
	public JobStatus inquiry(Long jobId) {
		return null;
	}

	@Override
	public JobStats getJobStatistics(JobsessionContext jobContext) {
		return null;
	}

	@Override
	public void notify(JobEvent jobEvent) {
	}
}
