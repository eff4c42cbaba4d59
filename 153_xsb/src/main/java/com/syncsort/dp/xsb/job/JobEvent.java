package com.syncsort.dp.xsb.job;

import com.syncsort.dp.xsb.persistence.dto.EndeavourJobDTO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;

/**
 * A change of a job told to its executor: "CREATE" (before the job is saved, to set its actions),
 * "CREATED" (after it is saved), "UPDATE" or "DELETE"; with the job, its policy and the sessions to
 * call back with.
 */
public class JobEvent {

	private String event;
	private EndeavourJobDTO job;
	private EndeavourPolicyDTO policy;
	private String sessionId;
	private String adminSessionId;
	private String jobUrl;

	public JobEvent() {
	}

	public JobEvent(String event, EndeavourJobDTO job, EndeavourPolicyDTO policy, String sessionId) {
		this.event = event;
		this.job = job;
		this.policy = policy;
		this.sessionId = sessionId;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public EndeavourJobDTO getJob() {
		return job;
	}

	public void setJob(EndeavourJobDTO job) {
		this.job = job;
	}

	public EndeavourPolicyDTO getPolicy() {
		return policy;
	}

	public void setPolicy(EndeavourPolicyDTO policy) {
		this.policy = policy;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAdminSessionId() {
		return adminSessionId;
	}

	public void setAdminSessionId(String adminSessionId) {
		this.adminSessionId = adminSessionId;
	}

	public String getJobUrl() {
		return jobUrl;
	}

	public void setJobUrl(String jobUrl) {
		this.jobUrl = jobUrl;
	}
}
