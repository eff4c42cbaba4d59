/*
 * Contract for staged remote host tests: initTestAndConfigureRemoteExecutor prepares a results
 * object, testAndConfigureRemoteAgent fills it, and getStatus returns it for polling.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;

public interface TestAndConfigureRemoteExecutor {
    
    void testAndConfigureRemoteAgent(TestAndConfigureRemoteParam param);
    /**
     * Return the results of the tests
     */
    TestAndConfigureResults getStatus();
    void initTestAndConfigureRemoteExecutor();
}
