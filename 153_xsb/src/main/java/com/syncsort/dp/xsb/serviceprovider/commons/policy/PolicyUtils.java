package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.executor.JobManager;
import com.syncsort.dp.xsb.job.executor.JobStore;

/**
 * Policies, jobs and job sessions for the maintenance jobs, read from the job engine: the policies of
 * a service, the jobs of a policy, and the sessions whose catalog data expired (and whether their
 * catalog was condensed since).
 */
@Component
public class PolicyUtils {

	@Autowired
	private JobManager jobManager;

	@Autowired
	private JobStore jobStore;

	/** The policies of the service (e.g. serviceprovider.protection.hypervisor). */
	@SuppressWarnings("unchecked")
	public List<Policies.Policy> getAllPolicies(String serviceId, UserContext userContext) {
		List<Policies.Policy> policies = new ArrayList<Policies.Policy>();
		for (Map<String, Object> body : jobManager.listPolicies(serviceId)) {
			Policies.Policy policy = new Policies.Policy();
			policy.setId(str(body.get("id")));
			policy.setName(str(body.get("name")));
			policy.setServiceId(body.get("serviceId") != null ? str(body.get("serviceId")) : serviceId);
			Object spec = body.get("spec");
			if (spec instanceof Map) {
				policy.setSpec((Map<String, Object>) spec);
			}
			policy.setSubPolicies(subPolicies(policy));
			policies.add(policy);
		}
		return policies;
	}

	/**
	 * The sub-policies of the policy's storage workflows ("storageworkflow": [{"subpolicy": […]}]),
	 * else of its spec ("subpolicy"); an empty list when it has none.
	 */
	public List<Map<String, Object>> getSWFSubpolicies(Policies.Policy policy, UserContext userContext) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Object workflows = policy.getSpec() == null ? null : policy.getSpec().get("storageworkflow");
		if (workflows instanceof List) {
			for (Object workflow : (List<?>) workflows) {
				if (workflow instanceof Map && ((Map<?, ?>) workflow).get("subpolicy") instanceof List) {
					for (Object sp : (List<?>) ((Map<?, ?>) workflow).get("subpolicy")) {
						if (sp instanceof Map) {
							@SuppressWarnings("unchecked")
							Map<String, Object> subPolicy = (Map<String, Object>) sp;
							result.add(subPolicy);
						}
					}
				}
			}
		}
		return result.isEmpty() ? subPolicies(policy) : result;
	}

	public List<Map<String, Object>> getSWFSubpolicies(Policies.Policy policy, UserContext userContext, boolean all) {
		return getSWFSubpolicies(policy, userContext);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> subPolicies(Policies.Policy policy) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Object list = policy.getSpec() == null ? null : policy.getSpec().get("subpolicy");
		if (list instanceof List) {
			for (Object o : (List<Object>) list) {
				if (o instanceof Map) {
					result.add((Map<String, Object>) o);
				}
			}
		}
		return result;
	}

	/** The helper of the recovery maintenance for the jobs of the service. */
	public ResumePolicyHelper getResumePolicyHelper(String serviceId, Set<String> resumeActions, UserContext userContext) {
		return new ResumePolicyHelper(serviceId, resumeActions, userContext, jobManager, jobStore);
	}

	/** The ids of all jobs. */
	public List<String> getAllJobIds(UserContext userContext) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> row : jobStore.listJobs()) {
			ids.add(str(row.get("id")));
		}
		return ids;
	}

	/** The ids of the policy's jobs. */
	public Set<String> getJobIds(String policyId, UserContext userContext) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Map<String, Object> row : jobStore.listJobsOfPolicy(Long.parseLong(policyId))) {
			ids.add(str(row.get("id")));
		}
		return ids;
	}

	/** The job's sessions whose catalog data expired and is not cleaned up yet. */
	public List<JobSessions.JobSession> getExpiredJobSessions(String jobId, UserContext userContext) {
		return expiredSessions(jobId);
	}

	/** The job's expired sessions whose catalog was not condensed yet. */
	public List<JobSessions.JobSession> getExpiredNotCondensedJobSessions(String jobId, UserContext userContext) {
		List<JobSessions.JobSession> result = new ArrayList<JobSessions.JobSession>();
		for (JobSessions.JobSession session : expiredSessions(jobId)) {
			if (!session.getHasCondensed()) {
				result.add(session);
			}
		}
		return result;
	}

	/** The ids of the policy's jobs that have expired sessions. */
	public List<String> getExpiredJobSessionsJobIds(String policyId, UserContext userContext) {
		return expiredJobIds(policyId, false);
	}

	/** The ids of the policy's jobs that have expired sessions not condensed yet. */
	public List<String> getExpiredNotCondensedJobSessionsJobIds(String policyId, UserContext userContext) {
		return expiredJobIds(policyId, true);
	}

	private List<String> expiredJobIds(String policyId, boolean notCondensedOnly) {
		List<String> ids = new ArrayList<String>();
		for (Map<String, Object> row : jobStore.expiredCatalogSessions(Long.parseLong(policyId))) {
			String jobId = str(row.get("job_id"));
			if ((!notCondensedOnly || !Boolean.TRUE.equals(row.get("catalog_cleaned"))) && !ids.contains(jobId)) {
				ids.add(jobId);
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private List<JobSessions.JobSession> expiredSessions(String jobId) {
		List<JobSessions.JobSession> sessions = new ArrayList<JobSessions.JobSession>();
		Map<String, Object> job = jobStore.getJob(Long.parseLong(jobId));
		if (job == null || job.get("policy_id") == null) {
			return sessions;
		}
		long policyId = ((Number) job.get("policy_id")).longValue();
		Map<String, Object> policy = jobManager.getPolicy(policyId);
		for (Map<String, Object> row : jobStore.expiredCatalogSessions(policyId)) {
			if (!jobId.equals(str(row.get("job_id")))) {
				continue;
			}
			JobSessions.JobSession session = new JobSessions.JobSession();
			session.setSessionId(str(row.get("id")));
			session.setJobId(jobId);
			session.setJobName(str(row.get("job_name")));
			session.setStatus(str(row.get("status")));
			session.setExpired(true);
			session.setHasCondensed(Boolean.TRUE.equals(row.get("catalog_cleaned")));
			session.setPolicySnapshot(policy);
			Map<String, Object> properties = jobStore.fromJson((String) row.get("properties"));
			session.setContextProperties(properties);
			if (properties.get("subpolicyType") != null) {
				session.setSubPolicyType(str(properties.get("subpolicyType")));
			}
			if (properties.get("subpolicyName") != null) {
				session.setSubPolicyName(str(properties.get("subpolicyName")));
			}
			sessions.add(session);
		}
		return sessions;
	}

	/**
	 * Sets the policy's flags from the options the session ran with (its spec's "option"):
	 * "createconsistencygroup", "skipflashcopytargets", "skipgmcvsourcevolumes" and
	 * "enableincrflashcopy" (else that option of the session's sub-policy in the policy).
	 */
	public void getPolicyOptions(Policies.Policy policy, JobSessions.JobSession session) {
		Map<String, Object> options = session.getSpec() == null ? null : map(session.getSpec().get("option"));
		policy.setConsistencyGrpEnabled(flag(options, "createconsistencygroup"));
		policy.setSkipFCtargets(flag(options, "skipflashcopytargets"));
		policy.setSkipGCMVvols(flag(options, "skipgmcvsourcevolumes"));
		Boolean incremental = options == null ? null : bool(options.get("enableincrflashcopy"));
		if (incremental == null && policy.getSubPolicies() != null && session.getSubPolicyName() != null) {
			for (Map<String, Object> subPolicy : policy.getSubPolicies()) {
				Object name = subPolicy.get("name");
				Map<String, Object> spec = map(subPolicy.get("spec"));
				Map<String, Object> spOptions = spec == null ? null : map(spec.get("option"));
				if (name != null && session.getSubPolicyName().contains(name.toString()) && spOptions != null
						&& bool(spOptions.get("enableincrflashcopy")) != null) {
					incremental = bool(spOptions.get("enableincrflashcopy"));
					break;
				}
			}
		}
		policy.setIncrementalFcEnabled(incremental != null && incremental);
	}

	private static boolean flag(Map<String, Object> options, String key) {
		return options != null && Boolean.TRUE.equals(bool(options.get(key)));
	}

	private static Boolean bool(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value instanceof String ? Boolean.valueOf((String) value) : null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object value) {
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	private static String str(Object value) {
		return value == null ? null : value.toString();
	}
}
