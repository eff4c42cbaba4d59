/*
 * Supplies a TestAndConfigureRemoteExecutor to callers that do not build one themselves.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

public interface TestConfigureRemoteExecutorFactory {
    public TestAndConfigureRemoteExecutor getTestConfigureRemoteExecutor();
}
