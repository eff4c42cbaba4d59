/*
 * Carries one statistics change for a job session: the named resource's outcome flags, a run total
 * and the resource type. A new instance starts with every flag false, a total of 0 and the type
 * vm.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common;

import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

/**
 * One change to a job session's resource statistics: the outcome of one named resource, or the
 * total number of resources of the run.
 */
public class JobStatsParam {

	private String names;
	/**
	 * The three outcome flags are independent, so nothing here stops more than one from being set.
	 */
	private boolean success;
	private boolean failed;
	private boolean skipped;
	private int total;
	/**
	 * Defaults to vm, so callers that report other kinds of resource must set it.
	 */
	private JobSessionResourceStatistics.ResourceType resourceType = JobSessionResourceStatistics.ResourceType.vm;

	public String getNames() {
		return names;
	}

	public void setNames(String names) {
		this.names = names;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isSkipped() {
		return skipped;
	}

	public void setSkipped(boolean skipped) {
		this.skipped = skipped;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public JobSessionResourceStatistics.ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(JobSessionResourceStatistics.ResourceType resourceType) {
		this.resourceType = resourceType;
	}
}
