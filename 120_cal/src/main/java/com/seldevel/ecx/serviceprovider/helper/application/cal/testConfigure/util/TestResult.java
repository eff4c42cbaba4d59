/*
 * Mutable carrier of one test outcome. It is filled field by field through its setters, for
 * example by RemoteTestResultResource.translate, and read back through its getters; nothing is
 * validated.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util;

/**
 * One translated test: its display name, description, outcome and the detail of the outcome.
 */
public class TestResult {
	/**
	 * Package-private, so same-package code can bypass the accessors.
	 */
	String name;
	String description;
	TestResultStatus status;
	String statusDetail;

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

	public TestResultStatus getStatus() {
		return status;
	}

	public void setStatus(TestResultStatus status) {
		this.status = status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	public void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}
}
