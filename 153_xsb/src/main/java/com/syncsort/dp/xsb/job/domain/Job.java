package com.syncsort.dp.xsb.job.domain;

import java.util.List;

/**
 * A job as posted to /api/endeavour/job: a name, a description, the policy it runs and its triggers.
 */
public class Job {

	private String name;
	private String description;
	private String policyId;
	private List<String> triggerIds;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public List<String> getTriggerIds() {
		return triggerIds;
	}

	public void setTriggerIds(List<String> triggerIds) {
		this.triggerIds = triggerIds;
	}
}
