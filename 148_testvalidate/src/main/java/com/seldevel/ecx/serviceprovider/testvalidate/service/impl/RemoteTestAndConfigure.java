/*
 * Runs test-and-configure entirely through a remote agent executor, with no local host or socket
 * checks. testAndConfigure checks its input, builds the remote parameter, gets an executor from
 * the Spring context, initializes it and runs the remote agent, then marks the results complete.
 * getStatus polls that executor and merges its groups into the shared results, replacing earlier
 * copies by name.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestAndConfigureRemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestAndConfigureRemoteParam;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestConfigureRemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.InputParameterNullException;
import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own results, executor and flag.
 */
@Component("remoteTestAndConfigure")
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)

public class RemoteTestAndConfigure implements TestAndConfigure,ApplicationContextAware {

	private ApplicationContext appContext;
		
	/**
	 * Looked up from the application context on first use and reused by later calls on this
	 * instance.
	 */
	private TestConfigureRemoteExecutorFactory remoteTestConfigExecutorFactory;
	
	/**
	 * Only getStatus adds groups to this object, taken from the remote executor.
	 */
	TestAndConfigureResults results = new TestAndConfigureResults();
	TestAndConfigureRemoteExecutor remoteTestAndConfigureExecutor = null;
	boolean isInitialized = false ;
	
	@Override
	public void testAndConfigure(TestAndConfigureParams params) {
		results.setTestsComplete(false);
		TestAndConfigureRemoteParam remoteParam = new TestAndConfigureRemoteParam();
		if (params != null && params.getAppServer() != null) {
			remoteParam.setSessionId(params.getSessionId());
			remoteParam.setAppServer(params.getAppServer());
			 remoteParam.setTranslationLocale(params.getTranslationLocale());
			if (this.remoteTestConfigExecutorFactory == null) {
	  	        this.remoteTestConfigExecutorFactory = appContext.getBean(TestConfigureRemoteExecutorFactory.class);
			}
		    // Each call gets a new executor from the factory, replacing the previous one.
		    this.remoteTestAndConfigureExecutor = this.remoteTestConfigExecutorFactory.getTestConfigureRemoteExecutor();
			this.remoteTestAndConfigureExecutor.initTestAndConfigureRemoteExecutor();
			// Set after initialization so that getStatus polls only an initialized executor.
			isInitialized = true;
			this.remoteTestAndConfigureExecutor.testAndConfigureRemoteAgent(remoteParam);
			// Set true once the remote agent call has returned.
			results.setTestsComplete(true);
		} else { 
			throw InputParameterNullException.withParameters("appserver");
		}
	}
	
	@Override
	public TestAndConfigureResults getStatus() {
		// Remote groups are appended on each poll, after removing the earlier copy of each remote
		// group by name.
		if ((this.remoteTestAndConfigureExecutor != null) && isInitialized) {
			
			// Runs only after testAndConfigure has created and initialized an executor; before
			// that the local results are returned unchanged.
			TestAndConfigureResults remoteResults = this.remoteTestAndConfigureExecutor.getStatus();
			if ((remoteResults != null) && (remoteResults.getConfigGroups() != null)) {
				List<TestGroupResults> groupResultsList = results.getConfigGroups();
				for (TestGroupResults remoteGroup : remoteResults.getConfigGroups()) {
					if (remoteGroup != null) {
						removePreviousEntry(groupResultsList, remoteGroup.getName());
					}
				}
				groupResultsList.addAll(remoteResults.getConfigGroups());
			}
			
		}
		return results;
	}
	
	/**
	 * Removes at most the first group whose name matches ignoring case. Null entries are skipped
	 * while the index still counts them, so the index stays correct for remove.
	 */
	private void removePreviousEntry(List<TestGroupResults> groupResults,String groupName) {
		TestGroupResults groupResult;
		int i = 0;
		int index = Integer.MAX_VALUE;
		if (groupResults != null) {
			for (Iterator<TestGroupResults> it = groupResults.iterator(); it.hasNext(); i++) {
				groupResult = it.next();
				if (groupResult == null) {
					continue;
				}
				if (groupResult.getName().equalsIgnoreCase(groupName)) {
					index = i;
					break;
				}
			}
			if (index != Integer.MAX_VALUE) {
				groupResults.remove(index);
			}
		}
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;
		
	}

}
