/*
 * Carries one policy's id, name, service, spec, raw sub-policy maps and job ids, plus feature
 * flags and cleanup state, in the nested Policy bean. The outer class only groups the bean. Each
 * member is a plain field with accessors, so no value is derived or validated here.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.List;
import java.util.Map;

/**
 * Policies as the maintenance jobs see them: id, name, service, spec and sub-policies, the ids of the
 * policy's jobs, and the flags the maintenance steps set while cleaning up.
 */
public class Policies {

	/**
	 * Static nested, so it is built as new Policies.Policy() with no outer instance; the boolean
	 * flags start false and the object fields start null until they are set.
	 */
	public static class Policy {
		private boolean consistencyGrpEnabled;
		private boolean incrementalFcEnabled;
		private String name;
		private boolean s3Policy;
		private boolean safeGuarded;
		private String serviceId;
		private boolean skipFCtargets;
		private boolean skipGCMVvols;
		private String id;
		/**
		 * Unlike the list fields of JobSessions.JobSession, jobIds and subPolicies have no initial
		 * value, so callers must expect null before a setter runs.
		 */
		private List<String> jobIds;
		private Map<String, Object> spec;
		/**
		 * Each element is one sub-policy as a raw key/value map, kept exactly as it was set.
		 */
		private List<Map<String, Object>> subPolicies;
		private boolean cleanupFailed;
		private boolean logicalDelete;
		private boolean purged;

		public boolean isConsistencyGrpEnabled() {
			return consistencyGrpEnabled;
		}

		public void setConsistencyGrpEnabled(boolean consistencyGrpEnabled) {
			this.consistencyGrpEnabled = consistencyGrpEnabled;
		}

		public boolean isIncrementalFcEnabled() {
			return incrementalFcEnabled;
		}

		public void setIncrementalFcEnabled(boolean incrementalFcEnabled) {
			this.incrementalFcEnabled = incrementalFcEnabled;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setS3Policy(boolean s3Policy) {
			this.s3Policy = s3Policy;
		}

		public void setSafeGuarded(boolean safeGuarded) {
			this.safeGuarded = safeGuarded;
		}

		public String getServiceId() {
			return serviceId;
		}

		public void setServiceId(String serviceId) {
			this.serviceId = serviceId;
		}

		public boolean isSkipFCtargets() {
			return skipFCtargets;
		}

		public void setSkipFCtargets(boolean skipFCtargets) {
			this.skipFCtargets = skipFCtargets;
		}

		public void setSkipGCMVvols(boolean skipGCMVvols) {
			this.skipGCMVvols = skipGCMVvols;
		}

		public String getId() {
			return id;
		}

		public List<String> getJobIds() {
			return jobIds;
		}

		public Map<String, Object> getSpec() {
			return spec;
		}

		/**
		 * Returns the stored list itself, so changes made through it reach this policy.
		 */
		public List<Map<String, Object>> getSubPolicies() {
			return subPolicies;
		}

		public boolean isCleanupFailed() {
			return cleanupFailed;
		}

		public boolean isLogicalDelete() {
			return logicalDelete;
		}

		public boolean isPurged() {
			return purged;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setJobIds(List<String> jobIds) {
			this.jobIds = jobIds;
		}

		public void setSpec(Map<String, Object> spec) {
			this.spec = spec;
		}

		public void setSubPolicies(List<Map<String, Object>> subPolicies) {
			this.subPolicies = subPolicies;
		}

		public boolean isSafeGuarded() {
			return safeGuarded;
		}

		public void setLogicalDelete(boolean logicalDelete) {
			this.logicalDelete = logicalDelete;
		}
	}
}
