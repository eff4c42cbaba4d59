package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.executor.JobManager;
import com.syncsort.dp.xsb.job.executor.JobStore;

/**
 * What the recovery maintenance does with the jobs of one recovery service: removes on-demand
 * recovery jobs (policy sub-type "ondemand") whose last run ended more than the retention ago,
 * finds the jobs whose policy is gone, resumes their PENDING sessions with one of the given
 * resume actions (ending or cancelling a recovery left mounted), waits for those runs, and then
 * purges the jobs of deleted policies that have no live session left.
 */
public class ResumePolicyHelper {

	private static final Logger logger = LoggerFactory.getLogger(ResumePolicyHelper.class);

	private static final long WAIT_MILLIS = 5000;

	private final String serviceId;
	private final Set<String> resumeActions;
	private final UserContext userContext;
	private final JobManager jobManager;
	private final JobStore jobStore;

	/** PENDING sessions found, by id, with the name of their job. */
	private final Map<Long, String> pendingSessions = new HashMap<Long, String>();
	private final List<Long> resumedSessions = new ArrayList<Long>();
	private final List<String> resumedPolicyNames = new ArrayList<String>();

	public ResumePolicyHelper(String serviceId, Set<String> resumeActions, UserContext userContext,
			JobManager jobManager, JobStore jobStore) {
		this.serviceId = serviceId;
		this.resumeActions = resumeActions == null ? new HashSet<String>() : resumeActions;
		this.userContext = userContext;
		this.jobManager = jobManager;
		this.jobStore = jobStore;
	}

	private static long id(Object value) {
		return ((Number) value).longValue();
	}

	/** The jobs of the service. */
	private List<Map<String, Object>> jobs() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> job : jobStore.listJobs()) {
			if (serviceId != null && serviceId.equalsIgnoreCase((String) job.get("type"))) {
				result.add(job);
			}
		}
		return result;
	}

	private boolean policyDeleted(Map<String, Object> job) {
		return job.get("policy_id") == null || jobStore.getPolicy(id(job.get("policy_id"))) == null;
	}

	/** Deletes the on-demand recovery jobs (and their policies) idle for more than the days; their ids. */
	public Set<String> deleteOnDemandPolicies(int retentionDays) {
		Set<String> deleted = new HashSet<String>();
		long limit = System.currentTimeMillis() - retentionDays * 24L * 3600L * 1000L;
		for (Map<String, Object> job : jobs()) {
			Map<String, Object> policy = job.get("policy_id") == null ? null : jobManager.getPolicy(id(job.get("policy_id")));
			if (policy == null || !"ondemand".equalsIgnoreCase(String.valueOf(policy.get("subType")))) {
				continue;
			}
			long jobId = id(job.get("id"));
			if (!jobStore.liveSessions(jobId, -1).isEmpty()) {
				continue;
			}
			long lastEnd = 0;
			for (Map<String, Object> session : jobStore.sessionsOfJob(jobId)) {
				Object end = session.get("end_time");
				if (end instanceof java.util.Date) {
					lastEnd = Math.max(lastEnd, ((java.util.Date) end).getTime());
				}
			}
			if (lastEnd > 0 && lastEnd < limit) {
				jobManager.deleteJob(jobId, null);
				jobManager.deletePolicy(id(job.get("policy_id")));
				deleted.add(String.valueOf(jobId));
			}
		}
		return deleted;
	}

	/** The PENDING sessions of the service's jobs whose policy was deleted: "job name (session id)". */
	public List<String> findPendingJobSessions() {
		List<String> names = new ArrayList<String>();
		pendingSessions.clear();
		for (Map<String, Object> job : jobs()) {
			if (!policyDeleted(job)) {
				continue;
			}
			for (Map<String, Object> session : jobStore.liveSessions(id(job.get("id")), -1)) {
				if ("PENDING".equals(session.get("status"))) {
					pendingSessions.put(id(session.get("id")), (String) job.get("name"));
					names.add(job.get("name") + " (" + session.get("id") + ")");
				}
			}
		}
		return names;
	}

	/** The names of the service's jobs whose policy was deleted. */
	public List<String> getDeletedPolicyNames() {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> job : jobs()) {
			if (policyDeleted(job)) {
				names.add((String) job.get("name"));
			}
		}
		return names;
	}

	/**
	 * Resumes each PENDING session found with the first of its actions that is a resume action;
	 * params are "name=value" texts passed to the run.
	 */
	@SuppressWarnings("unchecked")
	public void resumeJobPendingSessions(List<String> params) {
		Map<String, Object> input = new HashMap<String, Object>();
		if (params != null) {
			for (String param : params) {
				int at = param.indexOf('=');
				if (at > 0) {
					input.put(param.substring(0, at), param.substring(at + 1));
				}
			}
		}
		for (Map.Entry<Long, String> pending : pendingSessions.entrySet()) {
			Map<String, Object> session = jobManager.getSession(pending.getKey());
			Object actions = session == null ? null : session.get("actions");
			if (!(actions instanceof List)) {
				continue;
			}
			for (Object action : (List<Object>) actions) {
				Object name = action instanceof Map ? ((Map<String, Object>) action).get("name") : null;
				if (name != null && resumeActions.contains(name.toString())) {
					try {
						jobManager.resumeSession(pending.getKey(), name.toString(), input, userContext);
						resumedSessions.add(pending.getKey());
						resumedPolicyNames.add(pending.getValue());
					} catch (RuntimeException e) {
						logger.warn("Unable to resume job session " + pending.getKey() + ": " + e.getMessage());
					}
					break;
				}
			}
		}
	}

	public List<String> getResumedPolicyNames() {
		return resumedPolicyNames;
	}

	/** Whether the resumed sessions ended; waits a moment first when they did not. */
	public boolean waitForJobSessionsToComplete() {
		for (Long sessionId : resumedSessions) {
			Map<String, Object> session = jobStore.getSession(sessionId);
			if (session != null && session.get("end_time") == null && !"PENDING".equals(session.get("status"))) {
				try {
					Thread.sleep(WAIT_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return false;
			}
		}
		return true;
	}

	/** Deletes the service's jobs whose policy was deleted and that have no live session; their names. */
	public List<String> purgePolicies() {
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> job : jobs()) {
			long jobId = id(job.get("id"));
			if (policyDeleted(job) && jobStore.liveSessions(jobId, -1).isEmpty()) {
				jobManager.deleteJob(jobId, null);
				names.add((String) job.get("name"));
			}
		}
		return names;
	}
}
