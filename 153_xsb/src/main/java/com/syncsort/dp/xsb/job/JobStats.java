/*
 * Pairs a job id with the statistics map an executor reports for it; both start null and are set
 * through the setters.
 */
package com.syncsort.dp.xsb.job;

import java.util.Map;

/**
 * Statistics a job executor reports for a job.
 */
public class JobStats {

	private Long jobId;
	private Map<String, Object> statistics;

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public Map<String, Object> getStatistics() {
		return statistics;
	}

	public void setStatistics(Map<String, Object> statistics) {
		this.statistics = statistics;
	}
}
