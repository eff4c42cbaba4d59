/*
 * Defines the contract for running a configuration test from given parameters and then reading its
 * results.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;

public interface TestAndConfigure {
	public void testAndConfigure(TestAndConfigureParams params);
	public TestAndConfigureResults getStatus();
}
