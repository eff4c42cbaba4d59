/*
 * Holds the tallies for one kind of resource in one job session: total, successful, failed and
 * skipped counts, with the resource names, the session id, the policy id and the start time. Every
 * field is set one by one through its setter, with no checks; the session id, policy id and start
 * time have setters but no getters here.
 */
package com.syncsort.dp.xsb.serviceprovider.commons.type;

import java.util.List;

/**
 * Counts of one kind of resource a job session worked on: total, successful, failed and skipped, with
 * their names.
 */
public class JobSessionResourceStatistics {

	/**
	 * Null until set; the count fields are primitive ints, so they read 0 until set rather than
	 * null.
	 */
	private ResourceType resourceType;
	private int failed;
	private long jobSessionId;
	private List<String> names;
	private String policyId;
	private int skipped;
	private long startTime;
	private int success;
	private int total;

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public void setJobSessionId(long jobSessionId) {
		this.jobSessionId = jobSessionId;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public int getFailed() {
		return failed;
	}

	public int getSkipped() {
		return skipped;
	}

	public int getSuccess() {
		return success;
	}

	public int getTotal() {
		return total;
	}

	public List<String> getNames() {
		return names;
	}

	/** Kind of resource the statistics count. */
	public enum ResourceType {
		/**
		 * The constants are lower case, so name() and valueOf() use exactly these spellings, and
		 * any text matched against them must be lower case too.
		 */
		vm, datastore, database
	}
}
