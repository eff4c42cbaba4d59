/*
 * Plain holder, with package-private fields, for the overall completion flag and the list of
 * translated groups, filled by RemoteTestAndConfigureResultsResource.translate.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util;

import java.util.List;

public class TestAndConfigureResults {
	List<TestGroupResults> configGroups;
	boolean testsComplete;

	public List<TestGroupResults> getConfigGroups() {
		return configGroups;
	}
	public void setConfigGroups(List<TestGroupResults> configGroups) {
		this.configGroups = configGroups;
	}
	public boolean isTestsComplete() {
		return testsComplete;
	}
	public void setTestsComplete(boolean testsComplete) {
		this.testsComplete = testsComplete;
	}
}
