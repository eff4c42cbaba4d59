/*
 * Plain holder for one translated test group, filled by RemoteTestGroupResultsResource.translate.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util;

import java.util.List;

public class TestGroupResults {
	/**
	 * The fields are package-private, so classes in this package can read or write them without
	 * going through the accessors.
	 */
	String name;
	String description;
	List<TestResult> tests;
	boolean groupTestsComplete;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<TestResult> getTests() {
		return tests;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTests(List<TestResult> tests) {
		this.tests = tests;
	}

	public boolean isGroupTestsComplete() {
		return groupTestsComplete;
	}

	public void setGroupTestsComplete(boolean groupTestsComplete) {
		this.groupTestsComplete = groupTestsComplete;
	}

}
