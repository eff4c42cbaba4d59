/*
 * Hands out the executor bean that Spring injected into this singleton component; the field is set
 * once, so every call returns that same instance and callers share its results.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("testConfigureRemoteExecutorFactoryImpl")
public class TestConfigureRemoteExecutorFactoryImpl implements TestConfigureRemoteExecutorFactory {

	@Autowired
	private TestAndConfigureRemoteExecutorImpl testConfigureRemoteExecutor;
	
	@Override
	public TestAndConfigureRemoteExecutor getTestConfigureRemoteExecutor() {
		
		TestAndConfigureRemoteExecutor remoteExecutorTest = testConfigureRemoteExecutor;
		return remoteExecutorTest;
	}
	
}
