/*
 * Checks that an application server's host can be reached and then hands testing to a remote
 * agent. testAndConfigure validates its input, builds one result group, resolves non-IPv4 host
 * names, and tries a socket connection on a port chosen by application type or by OS preference.
 * Any failure records a failed test and returns with both completion flags set. On success it gets
 * an executor from the Spring context, initializes it and starts the remote agent run. The results
 * object, executor and isInitialized flag are shared with getStatus, which merges the executor's
 * groups into the results on each poll.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestAndConfigureRemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestAndConfigureRemoteParam;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestConfigureRemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.AppServerObjectNullException;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.OsTypeNotSpecifiedException;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.InputParameterNullException;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.UserIdentityRequiredException;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestConfigureUtil;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionRefusedException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionTimeoutException;

import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the results, executor and flag fields
 * belong to a single run.
 */
@Component("physicalTestAndConfigure")
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)

public class PhysicalTestAndConfigure extends AbstractTestAndConfigure implements ApplicationContextAware {
	/**
	 * Set by setApplicationContext and used to look up the executor factory the first time it is
	 * needed.
	 */
	private ApplicationContext appContext;
	private static final Logger logger = LoggerFactory.getLogger(PhysicalTestAndConfigure.class);
	private static int Windows_port = 5985;
	private static int Linux_port = 22;
	@Autowired
	private IdentityUserMisc identityUserMisc;
	/**
	 * Not injected; fetched from the application context on the first run that passes the socket
	 * check, then kept.
	 */
	private TestConfigureRemoteExecutorFactory remoteTestConfigExecutorFactory;
	@Autowired
	private Translator translator;
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	/**
	 * Filled in init, after injection has supplied the factory.
	 */
	private PreferenceService prefSvc;

	/**
	 * The same object is filled by testAndConfigure and returned by getStatus. testsComplete is
	 * false while a run is in progress and is set true on every path that returns normally.
	 */
	TestAndConfigureResults results = new TestAndConfigureResults();
	/**
	 * Stays null until a run passes the socket check, so getStatus returns only local results
	 * before then.
	 */
	TestAndConfigureRemoteExecutor remoteTestAndConfigureExecutor = null;
	/**
	 * Set true only after the executor's init call returns, so getStatus never polls an executor
	 * that is not initialized.
	 */
	boolean isInitialized = false ;


	@PostConstruct
	public void init(){
		this.prefSvc = this.preferenceServiceFactory.getService();
	}


	/**
	 * The three input checks throw at different points. A missing identity URL throws before any
	 * group exists, while a null app server or OS type throws after the empty group is already
	 * attached. In every throwing case testsComplete stays false.
	 */
	@Override
	public void testAndConfigure(TestAndConfigureParams params){

		results.setTestsComplete(false);
		TestResult hostResolvableTest = null;
		TestResult socketConnTest = null;
		int portNo;
		AppServer appServer = params.getAppServer();

		String userIdentityUrl = params.getHostUserIdentityUrl();
		String hostName = null;
		String hostAddress = null;
		String ipAddresss = null;

		// Only the presence of the identity URL is checked; its value is not used later in this
		// method.
		if (userIdentityUrl == null) {
			throw new UserIdentityRequiredException();
		}

		List<TestGroupResults> groupResultsList = new ArrayList<TestGroupResults>();
		TestGroupResults virtualGroupResults = new TestGroupResults();
		virtualGroupResults.setGroupTestsComplete(false);
		virtualGroupResults.setName(translator.translateByLocale(TranslationKey.COMMON_PHYSICAL_GROUP_RESULTS_NAME, params.getTranslationLocale()));
		virtualGroupResults.setDescription(translator.translateByLocale(TranslationKey.COMMON_PHYSICAL_GROUP_RESULTS_DESCRIPTION, params.getTranslationLocale()));
		// The group list is attached before any test is added, so each grpTests.add later in the
		// method is visible through results right away.
		results.setConfigGroups(groupResultsList);

		List<TestResult> grpTests = new ArrayList<TestResult>();
		virtualGroupResults.setTests(grpTests);
		groupResultsList.add(virtualGroupResults);

		socketConnTest = new TestResult();
		socketConnTest.setName(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNTECTION_TEST_NAME, params.getTranslationLocale()));

		hostResolvableTest = new TestResult();
		hostResolvableTest.setName(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_NAME, params.getTranslationLocale()));
		hostResolvableTest.setDescription(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_DESCRIPTION, params.getTranslationLocale()));


		// This runs after the group is attached, so a throw here leaves results holding an empty,
		// incomplete group.
		if (appServer == null) {
			throw new AppServerObjectNullException();
		}

		// Both values come from the host address. hostName is used only in the unresolvable-host
		// log line.
		hostAddress = appServer.getHostAddress();
		hostName = appServer.getHostAddress();
		String osType = appServer.getOsType();
		if (osType == null) {
			throw new OsTypeNotSpecifiedException();
		}


		//kubernetes SSL
		if ((appServer.getApplicationType() != null) && (appServer.getApplicationType().equalsIgnoreCase("k8s") || appServer.getApplicationType().equalsIgnoreCase("openshift"))) {

			// The application-type match ignores case, so "K8S" or "OpenShift" uses the server's
			// own port. Any other type, including null, takes the preference lookup.
			portNo = appServer.getPortNumber();
			socketConnTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_SOCKET_CONNTECTION_TEST_DESCRIPTION_LINUX_SSL, params.getTranslationLocale(), new Object[] { Integer.toString(portNo)}));

		} else {

			// socketConnTest is passed to the helper so that it can fill in test details for the
			// port it picks from the OS type.
			portNo  = TestConfigureUtil.getPortFromPreference(this.prefSvc, osType, socketConnTest, this.translator, params.getTranslationLocale()) ;
		}

		boolean isIpv4Address = CommonUtil.isIPV4Address(hostAddress);
		if (!isIpv4Address) {
			try {
				String fqdn = hostAddress;
				TestConfigureUtil.checkDnsResolvable(fqdn);
				// The name itself, not a resolved address, is what the socket check connects to.
				ipAddresss = fqdn;
			} catch (Exception e) {
				logger.info("Host Name " + hostName + " is not resolvable. "+ e);
				// The host-resolvable test is added to the group only on this failure path; a
				// resolvable name or an IPv4 address leaves it out.
				hostResolvableTest.setStatus(TestResultStatus.FAILURE);
				hostResolvableTest.setStatusDetail(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_STATUS_DETAIL_UNRESOLVABLE, params.getTranslationLocale(), new Object[] { e}));

				grpTests.add(hostResolvableTest);
				virtualGroupResults.setGroupTestsComplete(true);
			
								
				// No executor is created on this path, so later getStatus calls return only this
				// group.
				results.setTestsComplete(true);

				return;
			}

		} else {
			ipAddresss = hostAddress;
		}
		try {

			// Runs only after the host check passes. On success the test is recorded and control
			// falls through to the remote step.
			TestConfigureUtil.checkCreateSocketTest(ipAddresss, portNo);
			socketConnTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(socketConnTest);



		}
		catch(NoRouteToHostException e)
		{
			// NoRouteToHostException is caught before the general Exception handler so that it
			// gets its own no-route message.
			logger.info("Could not find route to host.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_NO_ROUTE, params.getTranslationLocale()));
			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		catch (ConnectionTimeoutException e) {
			logger.info("Socket cannot be created on the host address, port closed.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			// Timeout and refusal messages come from inherited helpers that build them from OS
			// type, application type, port and the exception text.
			socketConnTest.setStatusDetail(connectionTimeoutStatusMessage(osType, appServer.getApplicationType(), Integer.toString(portNo), e.getMessage()));

			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;

		} catch (ConnectionRefusedException e) {
			logger.info("Socket cannot be created on the host address, port closed.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(connectionRefusedStatusMessage(osType, appServer.getApplicationType(), Integer.toString(portNo), e.getMessage()));

			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);

			return;

		} catch (Exception e) {
			// Any other failure gets a generic translated detail that embeds the exception.
			logger.info("Socket cannot be created on the host ipAddress ::: " + ipAddresss + " reason ::: " + e);
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED, params.getTranslationLocale(), new Object[] { e}));
			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);

			return;
		}

		TestAndConfigureRemoteParam remoteParam = new TestAndConfigureRemoteParam();
		if (params != null && params.getAppServer() != null) {
			// The remote parameter carries the session id, app server and locale, and nothing from
			// the local tests.
			remoteParam.setSessionId(params.getSessionId());
			remoteParam.setAppServer(params.getAppServer());
			remoteParam.setTranslationLocale(params.getTranslationLocale());
			// The local group is marked complete before the remote run starts. The overall flag
			// turns true only after testAndConfigureRemoteAgent returns.
			virtualGroupResults.setGroupTestsComplete(true);
			if (this.remoteTestConfigExecutorFactory == null) {
				this.remoteTestConfigExecutorFactory = appContext.getBean(TestConfigureRemoteExecutorFactory.class);
			}
			// Each run gets a new executor from the factory, replacing any earlier one.
			this.remoteTestAndConfigureExecutor = this.remoteTestConfigExecutorFactory.getTestConfigureRemoteExecutor();
			this.remoteTestAndConfigureExecutor.initTestAndConfigureRemoteExecutor();
			// Set after initialization and before the remote run, so getStatus may poll the
			// executor from this point on.
			isInitialized = true;
			this.remoteTestAndConfigureExecutor.testAndConfigureRemoteAgent(remoteParam);
			results.setConfigGroups(groupResultsList);
			results.setTestsComplete(true);

		} else { 
			throw InputParameterNullException.withParameters("appserver");
		}
	}



	/**
	 * Takes the text after the last '/' as the user id. For example, ".../users/1001" gives
	 * "1001"; with no '/', lastIndexOf returns -1, the index becomes 0 and the whole string is
	 * used.
	 */
	public Credential getCred(String userHref) {

		int index = userHref.lastIndexOf('/') +1;
		String userId = userHref.substring(index);
		Credential c =  this.identityUserMisc.getCredential(userId);

		return c;
	}

	@Override
	public TestAndConfigureResults getStatus() {
		// Each call fetches the remote groups and appends them to the local list. A group whose
		// name matches a remote group's name, ignoring case, is removed first, so repeated
		// polling does not duplicate it. For example, [Physical, Remote(old)] plus [Remote(new)]
		// gives [Physical, Remote(new)].
		if ((this.remoteTestAndConfigureExecutor != null) && isInitialized) {

			TestAndConfigureResults remoteResults = this.remoteTestAndConfigureExecutor.getStatus();
			if ((remoteResults != null) && (remoteResults.getConfigGroups() != null)) {
				List<TestGroupResults> groupResultsList = results.getConfigGroups();
				for (TestGroupResults remoteGroup : remoteResults.getConfigGroups()) {
					if (remoteGroup != null) {
						removePreviousEntry(groupResultsList, remoteGroup.getName());
					}
				}
				// Remote groups go after the local ones, in the order the executor returns them.
				groupResultsList.addAll(remoteResults.getConfigGroups());
			}

		}
		return results;
	}
	/**
	 * Removes at most one entry: the first whose name matches ignoring case. Integer.MAX_VALUE
	 * means no match was found. A null entry skips the compare but still increments i through the
	 * loop update, so the index stays aligned with list positions.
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

	/**
	 * Gives the base class the translator its status-message helpers use.
	 */
	@Override
	protected Translator getTranslator() {
		return this.translator;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appContext = applicationContext;

	}

}
