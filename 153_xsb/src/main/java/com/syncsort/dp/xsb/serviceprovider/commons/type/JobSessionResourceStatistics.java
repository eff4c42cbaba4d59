package com.syncsort.dp.xsb.serviceprovider.commons.type;

import java.util.List;

public class JobSessionResourceStatistics {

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
}
