/*
 * Holds the fields read for one job session in the nested JobSession bean: ids, job, status,
 * policy spec and snapshot, context properties, sub-policy, and the flags for expiry, condensing
 * and safeguarding. The outer class has no members of its own and only groups the bean. Values
 * move in and out only through plain getters and setters, so nothing is computed or checked here.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.ArrayList;
import java.util.List;

import java.util.Map;

/**
 * Job sessions as the maintenance jobs see them: ids, job, status, retention, whether the session's
 * catalog data expired or was condensed, the policy it ran with, and the hosts and volumes it touched.
 */
public class JobSessions {

	/**
	 * Static, so it can be built without an outer JobSessions instance, as new
	 * JobSessions.JobSession().
	 */
	public static class JobSession {
		private boolean fC20;
		private Map<String, Object> spec;
		private String subPolicyName;
		private String subPolicyType;
		private Map<String, Object> contextProperties;
		private boolean expired;
		private boolean hasCondensed;
		/**
		 * Starts as an empty list rather than null, so callers can read it or add to it without a
		 * null check.
		 */
		private List<String> hosts = new ArrayList<String>();
		private String jobId;
		private String jobName;
		private Map<String, Object> policySnapshot;
		/**
		 * A boxed Long, so it stays null when no retention was given, unlike the primitive flags,
		 * which default to false.
		 */
		private Long retention;
		private String retentionUnit;
		private String sessionId;
		private String status;
		private List<String> volumes = new ArrayList<String>();
		private boolean safeGuarded;

		public boolean isFC20() {
			return fC20;
		}

		public void setFC20(boolean fC20) {
			this.fC20 = fC20;
		}

		public Map<String, Object> getSpec() {
			return spec;
		}

		public void setSpec(Map<String, Object> spec) {
			this.spec = spec;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getSubPolicyType() {
			return subPolicyType;
		}

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}

		public Map<String, Object> getContextProperties() {
			return contextProperties;
		}

		public boolean getExpired() {
			return expired;
		}

		public boolean getHasCondensed() {
			return hasCondensed;
		}

		/**
		 * Returns the list itself, not a copy, so hosts added through it change this session;
		 * getVolumes works the same way.
		 */
		public List<String> getHosts() {
			return hosts;
		}

		public String getJobId() {
			return jobId;
		}

		public String getJobName() {
			return jobName;
		}

		public Map<String, Object> getPolicySnapshot() {
			return policySnapshot;
		}

		public Long getRetention() {
			return retention;
		}

		public String getRetentionUnit() {
			return retentionUnit;
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getStatus() {
			return status;
		}

		public List<String> getVolumes() {
			return volumes;
		}

		public boolean isSafeGuarded() {
			return safeGuarded;
		}
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public void setJobId(String jobId) {
			this.jobId = jobId;
		}

		public void setJobName(String jobName) {
			this.jobName = jobName;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setExpired(boolean expired) {
			this.expired = expired;
		}

		public void setHasCondensed(boolean hasCondensed) {
			this.hasCondensed = hasCondensed;
		}

		public void setPolicySnapshot(Map<String, Object> policySnapshot) {
			this.policySnapshot = policySnapshot;
		}

		public void setContextProperties(Map<String, Object> contextProperties) {
			this.contextProperties = contextProperties;
		}
	}
}
