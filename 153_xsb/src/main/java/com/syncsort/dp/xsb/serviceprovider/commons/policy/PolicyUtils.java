package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.persistence.dao.IBMSVCDAO;
import com.syncsort.dp.xsb.persistence.dto.IBMSVCDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.SourceNode;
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

	/** The job's sessions whose catalog data has not expired, oldest first. */
	public List<JobSessions.JobSession> getUnexpiredJobSessions(String jobId, UserContext userContext) {
		List<JobSessions.JobSession> sessions = new ArrayList<JobSessions.JobSession>();
		Map<String, Object> job = jobStore.getJob(Long.parseLong(jobId));
		Map<String, Object> policy = job == null || job.get("policy_id") == null ? null
				: jobManager.getPolicy(((Number) job.get("policy_id")).longValue());
		for (Map<String, Object> row : jobStore.sessionsOfJob(Long.parseLong(jobId))) {
			if (!Boolean.TRUE.equals(row.get("catalog_expired"))) {
				sessions.add(session(row, jobId, policy, false));
			}
		}
		return sessions;
	}

	@Autowired
	private IBMSVCDAO ibmsvcDAO;

	/** The registered IBM Spectrum Virtualize arrays, each with its href in the IBM SVC API. */
	public List<IBMProviderNode> getIBMNodes(UserContext userContext) {
		List<IBMProviderNode> nodes = new ArrayList<IBMProviderNode>();
		for (IBMSVCDTO dto : ibmsvcDAO.listAll()) {
			IBMProviderNode node = ibmNode(new IBMProviderNode(), dto);
			node.setHref(IBM_SVC_API + dto.getId());
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * The arrays a second-generation (FlashCopy 2.0) workflow runs on: the registered IBM Spectrum Virtualize
	 * arrays, which both generations reach over the same API.
	 */
	public List<IBM2ProviderNode> getIBM2Nodes(UserContext userContext) {
		List<IBM2ProviderNode> nodes = new ArrayList<IBM2ProviderNode>();
		for (IBMSVCDTO dto : ibmsvcDAO.listAll()) {
			IBM2ProviderNode node = ibmNode(new IBM2ProviderNode(), dto);
			node.setHref(IBM_SVC_API + dto.getId());
			nodes.add(node);
		}
		return nodes;
	}

	private static final String IBM_SVC_API = "http://localhost:8082/api/ibmsvc/";

	private static <T extends SourceNode> T ibmNode(T node, IBMSVCDTO dto) {
		node.setId(dto.getId());
		node.setName(dto.getName());
		node.setSiteId(dto.getSiteId());
		node.setHostAddress(dto.getHostAddress());
		return node;
	}

	/**
	 * Marks a deleted policy whose cleanup failed as maintained ("maintained" in its stored body), so that the
	 * mark shows that maintenance has handled it.
	 */
	public void policyMaintained(Policies.Policy policy, UserContext userContext) {
		Map<String, Object> row = jobStore.getPolicy(Long.parseLong(policy.getId()));
		if (row != null) {
			Map<String, Object> body = jobStore.fromJson((String) row.get("body"));
			body.put("maintained", true);
			jobStore.updatePolicy(Long.parseLong(policy.getId()), str(row.get("name")), str(row.get("type")), body);
		}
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
			sessions.add(session(row, jobId, policy, true));
		}
		return sessions;
	}

	private JobSessions.JobSession session(Map<String, Object> row, String jobId, Map<String, Object> policy, boolean expired) {
		JobSessions.JobSession session = new JobSessions.JobSession();
		session.setSessionId(str(row.get("id")));
		session.setJobId(jobId);
		session.setJobName(str(row.get("job_name")));
		session.setStatus(str(row.get("status")));
		session.setExpired(expired);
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
		return session;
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
