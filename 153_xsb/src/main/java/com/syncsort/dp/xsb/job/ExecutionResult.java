/*
 * Carries one step's report: its status, a result text, a progress percent, properties and the
 * actions offered next. All fields start null except percent, which starts at 0.
 */
package com.syncsort.dp.xsb.job;

import java.util.Map;
import java.util.Set;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * What a job, task or chunk step reports back: status, a result text, progress, properties and the
 * actions the job offers next.
 */
public class ExecutionResult {

	private XSBStatus status;
	private String results;
	private int percent;
	private Map<String, Object> properties;
	private Set<JobAction> actions;

	public XSBStatus getStatus() {
		return status;
	}

	public void setStatus(XSBStatus status) {
		this.status = status;
	}

	public String getResults() {
		return results;
	}

	public void setResults(String results) {
		this.results = results;
	}

	/**
	 * Stores the status's toString text, and a null status leaves the result null.
	 */
	public void setResults(XSBStatus results) {
		this.results = results == null ? null : results.toString();
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Set<JobAction> getActions() {
		return actions;
	}

	public void setActions(Set<JobAction> actions) {
		this.actions = actions;
	}
}
