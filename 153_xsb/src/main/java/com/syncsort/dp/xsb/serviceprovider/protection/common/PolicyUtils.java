package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

/**
 * How a protection job session was started: from the policy's schedule, as a re-run of the failed
 * objects of the last run (session input "rerun"), or ad hoc on objects chosen in the policy's
 * "source" (session input "adhoc"); and those chosen objects.
 */
public class PolicyUtils {

	/** Session input: run again only what failed in the last run. */
	public static final String RERUN = "rerun";
	/** Session input / property: run on the objects chosen for this run. */
	public static final String ADHOC = "adhoc";
	/** Set once the re-run's objects were taken, so they are not taken again in the session. */
	public static final String ALREADY_RERUN = "jobAlreadyReRun";

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static boolean isJobReRun(TaskContext taskContext) {
		return isJobReRunFromSessionContext(taskContext.getJobsessionContext());
	}

	public static boolean isJobReRunFromSessionContext(JobsessionContext sessionContext) {
		return isTrue(sessionContext.getProperty(RERUN)) && !isTrue(sessionContext.getProperty(ALREADY_RERUN));
	}

	public static void setJobAlreadyReRun(JobsessionContext sessionContext) {
		sessionContext.setProperty(ALREADY_RERUN, Boolean.TRUE);
	}

	public static boolean isJobAdhocRun(TaskContext taskContext) {
		return isJobAdhocRunFromSessionContext(taskContext.getJobsessionContext());
	}

	public static boolean isJobAdhocRunFromSessionContext(JobsessionContext sessionContext) {
		return isTrue(sessionContext.getProperty(ADHOC));
	}

	public static void setJobAdhocRun(TaskContext taskContext, boolean adhoc) {
		taskContext.getJobsessionContext().setProperty(ADHOC, adhoc);
	}

	/**
	 * The sub-policy a manual start ("actionname" of the session) runs: the sub-policy of that name,
	 * else the first of that type (e.g. "SNAPSHOT"), both ignoring case; null when none matches.
	 * allSubPolicies maps sub-policy names to their types.
	 */
	public static String getSubPolicyNameFromActionName(JobsessionContext sessionContext,
			Map<String, String> allSubPolicies) {
		Object action = sessionContext.getProperty("actionname");
		if (action == null || allSubPolicies == null) {
			return null;
		}
		String actionName = action.toString();
		for (String name : allSubPolicies.keySet()) {
			if (actionName.equalsIgnoreCase(name)) {
				return name;
			}
		}
		for (Map.Entry<String, String> subPolicy : allSubPolicies.entrySet()) {
			if (actionName.equalsIgnoreCase(subPolicy.getValue())) {
				return subPolicy.getKey();
			}
		}
		return null;
	}

	/** The objects listed in the "source" of the session's policy; empty when there are none. */
	public static List<PolicySelection> getSourceSelections(TaskContext taskContext) {
		List<PolicySelection> selections = new ArrayList<PolicySelection>();
		EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
		Map<String, Object> spec = policy == null ? null : policy.getSpec();
		Object source = spec == null ? null : spec.get("source");
		if (source instanceof List) {
			for (Object sourceObj : (List<?>) source) {
				selections.add(MAPPER.convertValue(sourceObj, PolicySelection.class));
			}
		}
		return selections;
	}

	private static boolean isTrue(Object value) {
		return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
	}

	/** One object chosen in a policy's source. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PolicySelection {

		@JsonProperty
		private String href;
		@JsonProperty
		private String resourceType;
		@JsonProperty
		private boolean include;
		@JsonProperty
		private String name;
		@JsonProperty
		private String id;

		public String getHref() {
			return href;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public String getResourceType() {
			return resourceType;
		}

		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}

		public boolean getInclude() {
			return include;
		}

		public void setInclude(boolean include) {
			this.include = include;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
