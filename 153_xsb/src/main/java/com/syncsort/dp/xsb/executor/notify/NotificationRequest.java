package com.syncsort.dp.xsb.executor.notify;

import java.util.List;

import com.syncsort.dp.xsb.commons.MessageContent;

/**
 * A job status mail: the session and policy it reports on, its status, subject, body parts,
 * attachments (e.g. the job log) and the addresses it goes to (set from the policy's notification spec).
 */
public class NotificationRequest {

	private Long jobsessionId;
	private String policyName;
	private String status;
	private String subject;
	private List<String> recipients;
	private List<MessageContent> body;
	private List<MessageContent> attachment;

	public Long getJobsessionId() {
		return jobsessionId;
	}

	public void setJobsessionId(Long jobsessionId) {
		this.jobsessionId = jobsessionId;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<String> recipients) {
		this.recipients = recipients;
	}

	public List<MessageContent> getBody() {
		return body;
	}

	public void setBody(List<MessageContent> body) {
		this.body = body;
	}

	public List<MessageContent> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<MessageContent> attachment) {
		this.attachment = attachment;
	}
}
