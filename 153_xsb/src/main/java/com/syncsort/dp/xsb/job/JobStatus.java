package com.syncsort.dp.xsb.job;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * Answer of a job executor to a status inquiry.
 */
public class JobStatus {

	private Long jobId;
	private XSBStatus status;

	public Long getJobId() {
		return jobId;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public XSBStatus getStatus() {
		return status;
	}

	public void setStatus(XSBStatus status) {
		this.status = status;
	}
}
