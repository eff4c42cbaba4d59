/*
 * Checks whether an application server can be reached for script-based test and configure, then
 * hands the remaining checks to a remote executor. testAndConfigure validates the request and
 * builds one local result group. That group runs host resolution and then a socket connection on a
 * port chosen from preferences. The first failing stage records its failure and ends the run; if
 * both pass, a remote executor runs the script tests. getStatus returns the shared results object
 * and, once the remote stage has started, merges in the executor's groups on every poll.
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
import com.seldevel.ecx.serviceprovider.testvalidate.exception.InputParameterMissingException;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.InputParameterNullException;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.OsTypeNotSpecifiedException;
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
import com.syncsort.dp.xsb.serviceprovider.commons.exception.XSBUnknownHostException;

import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, so the results, executor and flag fields below
 * belong to one test run.
 */
@Component("scriptTestAndConfigure")
@Scope(value = "prototype")
public class ScriptTestAndConfigure extends AbstractTestAndConfigure implements ApplicationContextAware {

	private ApplicationContext appContext;
	
	@Autowired
	private IdentityUserMisc identityUserMisc;

	/**
	 * Not injected; testAndConfigure fetches it from appContext the first time the remote stage is
	 * reached.
	 */
	private TestConfigureRemoteExecutorFactory remoteTestConfigExecutorFactory;
	
	@Autowired
	private Translator translator;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	/**
	 * Set in init and used only to look up the port for the socket test.
	 */
	private PreferenceService prefSvc;

	/**
	 * Filled by testAndConfigure and returned by getStatus, which also appends the remote groups
	 * to it.
	 */
	TestAndConfigureResults results = new TestAndConfigureResults();

	/**
	 * Stays null when a local stage fails, so getStatus then reports only the local group.
	 */
	TestAndConfigureRemoteExecutor remoteTestAndConfigureExecutor = null;
	/**
	 * Set to true only after the executor has been initialised; getStatus needs this and a
	 * non-null executor before it polls.
	 */
	boolean isInitialized = false;

	private static final Logger logger = LoggerFactory.getLogger(ScriptTestAndConfigure.class);

	@PostConstruct
	public void init(){
		// Runs after injection, so preferenceServiceFactory is already set.
		this.prefSvc = preferenceServiceFactory.getService();
	}

	@Override
	public void testAndConfigure(final TestAndConfigureParams params) {

		// Marks the run as in progress; every return path below sets it back to true.
		results.setTestsComplete(false);

		if (params.getAppServer() == null) {
			throw InputParameterNullException.withParameters("appserver object");
		}
		if (params.getAppServer().getHostAddress() == null) {
			throw InputParameterNullException.withParameters("host address");
		}
		// Fails only when both the user and the key are missing; either one is enough.
		if (params.getAppServer().getOsuser() == null && params.getAppServer().getOskey() == null) {
			throw InputParameterMissingException.withParameters("user credentials");
		}
		if (params.getAppServer().getName() == null) {
			throw InputParameterNullException.withParameters("host name");
		}

		String identityUrl = null;
		// The user reference wins when both are present; its href supplies identityUrl.
		if (params.getAppServer().getOsuser() != null) {
			identityUrl = params.getAppServer().getOsuser().getHref();
		} else if (params.getAppServer().getOskey() != null) {
			identityUrl = params.getAppServer().getOskey().getHref();
		}

		String hostName = null;
		String hostAddress = null;
		String ipAddresss = null;

		// Also reached when the chosen credential has a null href.
		if (identityUrl == null) {
			throw new UserIdentityRequiredException();
		}

		List<TestGroupResults> groupResultsList = new ArrayList<>();
		TestGroupResults virtualGroupResults = new TestGroupResults();
		virtualGroupResults.setGroupTestsComplete(false);
		virtualGroupResults.setName(translator.translateByLocale(
				TranslationKey.COMMON_PHYSICAL_GROUP_RESULTS_NAME, params.getTranslationLocale()));
		virtualGroupResults.setDescription(translator.translateByLocale(
				TranslationKey.COMMON_PHYSICAL_GROUP_RESULTS_DESCRIPTION, params.getTranslationLocale()));
		// The group list is attached before any group is added; the group is added to this same
		// list two lines below.
		results.setConfigGroups(groupResultsList);

		List<TestResult> grpTests = new ArrayList<>();
		// grpTests is handed to the group while still empty; every later stage appends its result
		// to grpTests instead of setting the tests again.
		virtualGroupResults.setTests(grpTests);
		groupResultsList.add(virtualGroupResults);

		// Created before the port lookup because getPortFromPreference receives it.
		TestResult socketConnTest = new TestResult();
		socketConnTest.setName(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNTECTION_TEST_NAME,
				params.getTranslationLocale()));

		// add dns resolvable test
		TestResult hostResolvableTest = new TestResult();
		hostResolvableTest.setName(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_NAME,
				params.getTranslationLocale()));
		hostResolvableTest.setDescription(translator.translateByLocale(
				TranslationKey.COMMON_HOST_RESOLVABLE_TEST_DESCRIPTION, params.getTranslationLocale()));

		// connect using java raw socket
		AppServer appServer = params.getAppServer();

		if (appServer == null) {
			throw new AppServerObjectNullException();
		}
		hostAddress = appServer.getHostAddress();
		// hostName holds the host address as well; it is used for log text and for getIpAddress.
		hostName = appServer.getHostAddress();
        
		String osType = appServer.getOsType();
		if (osType == null) {
			throw new OsTypeNotSpecifiedException();
		}
		// The port depends on the OS type stored in the preferences.
		int portNo = TestConfigureUtil.getPortFromPreference(prefSvc, osType, socketConnTest, translator,
				params.getTranslationLocale());

		boolean isIpv4Address = CommonUtil.isIPV4Address(hostAddress);

		// A literal IPv4 address skips the DNS check; a host name such as appserver01 must resolve
		// first.
		if (!isIpv4Address) {
			try {
				String fqdn = hostAddress;
				TestConfigureUtil.checkDnsResolvable(fqdn);
			} catch (XSBUnknownHostException e) {
				logger.info("Could not resolve the host IP address");
				hostResolvableTest.setStatus(TestResultStatus.FAILURE);
				hostResolvableTest.setStatusDetail(translator.translateByLocale(
						TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_UNKNOWN,
						params.getTranslationLocale()));
				grpTests.add(hostResolvableTest);

				// Each failure path marks the group and the whole run complete before returning,
				// so the socket and remote stages never run.
				virtualGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
			} catch (Exception e) {
				logger.info("Host Name " + hostName + " is not resolvable. " + e);

				hostResolvableTest.setStatus(TestResultStatus.FAILURE);
				hostResolvableTest.setStatusDetail(translator.translateByLocale(
						TranslationKey.COMMON_HOST_RESOLVABLE_TEST_STATUS_DETAIL_UNRESOLVABLE,
						params.getTranslationLocale(), e));
				grpTests.add(hostResolvableTest);

				virtualGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
			}
		}
		try {
				// The socket test below connects to this resolved address, not to the host name.
				ipAddresss = CommonUtil.getIpAddress(hostName);
				hostResolvableTest.setStatus(TestResultStatus.SUCCESS);
				grpTests.add(hostResolvableTest);
			
		} catch (XSBUnknownHostException e) {
			logger.info("Could not resolve the host IP address");
			hostResolvableTest.setStatus(TestResultStatus.FAILURE);
			hostResolvableTest.setStatusDetail(translator.translateByLocale(
					TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_UNKNOWN,
					params.getTranslationLocale()));
			grpTests.add(hostResolvableTest);

			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		} catch (Exception e) {
			logger.info("Host Name " + hostName + " is not resolvable. " + e);

			hostResolvableTest.setStatus(TestResultStatus.FAILURE);
			hostResolvableTest.setStatusDetail(translator.translateByLocale(
					TranslationKey.COMMON_HOST_RESOLVABLE_TEST_STATUS_DETAIL_UNRESOLVABLE,
					params.getTranslationLocale(), e));
			grpTests.add(hostResolvableTest);

			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		try {
			// Success records the socket test and moves on to the remote stage.
			TestConfigureUtil.checkCreateSocketTest(ipAddresss, portNo);
			socketConnTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(socketConnTest);

		} catch (NoRouteToHostException e) {
			logger.info("Could not find route to host.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(translator.translateByLocale(
					TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_NO_ROUTE,
					params.getTranslationLocale()));
			grpTests.add(socketConnTest);

			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		} catch (ConnectionTimeoutException e) {
			logger.info("Socket cannot be created on the host address, port closed.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			
			// The detail is built from the OS type, application type, port as text (port 22
			// becomes "22") and the exception message.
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
			logger.info("Socket cannot be created on the host ipAddress ::: " +
					ipAddresss + " reason :::" + e);
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(translator.translateByLocale(
					TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED,
					params.getTranslationLocale(), e));
			grpTests.add(socketConnTest);

			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		// Asks the remote side for the script test only; the file catalog test is turned off.
		TestAndConfigureRemoteParam remoteParam = new TestAndConfigureRemoteParam();
		remoteParam.setAppServer(appServer);
		remoteParam.setFileCatalogTest(false);
		remoteParam.setScriptTest(true);
		remoteParam.setSessionId(params.getSessionId());
		remoteParam.setTranslationLocale(params.getTranslationLocale());

		// The local group is finished here, but the whole run stays incomplete until the remote
		// call returns.
		virtualGroupResults.setGroupTestsComplete(true);

		// The factory is looked up once per instance and reused on later runs.
		if (remoteTestConfigExecutorFactory == null)
			remoteTestConfigExecutorFactory = appContext.getBean(TestConfigureRemoteExecutorFactory.class);

		remoteTestAndConfigureExecutor = remoteTestConfigExecutorFactory.getTestConfigureRemoteExecutor();
		remoteTestAndConfigureExecutor.initTestAndConfigureRemoteExecutor();
		// Set before the remote call, so a getStatus call made while that call runs can already
		// poll the executor.
		isInitialized = true;
		remoteTestAndConfigureExecutor.testAndConfigureRemoteAgent(remoteParam);

		// Reached only when both local stages passed and the remote call returned.
		results.setTestsComplete(true);
	}

	/**
	 * Uses the text after the last slash as the user id; for "/users/1005" that is "1005". A href
	 * without a slash gives index 0 and uses the whole string.
	 */
	public Credential getCred(String userHref) {
		int index = userHref.lastIndexOf('/') + 1;
		String userId = userHref.substring(index);
		return identityUserMisc.getCredential(userId);
	}

	@Override
	public TestAndConfigureResults getStatus() {
		// When a local stage failed, this is skipped and the local results are returned as they
		// are.
		if (remoteTestAndConfigureExecutor != null  &&  isInitialized ) {
			TestAndConfigureResults remoteResults;

			remoteResults = remoteTestAndConfigureExecutor.getStatus();
			if (remoteResults != null && remoteResults.getConfigGroups() != null) {
				List<TestGroupResults> groupResultsList = results.getConfigGroups();

				// Each poll appends the remote groups again. Removing the earlier group named like
				// each remote group stops that group from being listed twice across repeated
				// polls.
				for (TestGroupResults remoteGroup : remoteResults.getConfigGroups()) {
					if (remoteGroup != null) {
						removePreviousEntry(groupResultsList, remoteGroup.getName());
					}
				}
				// Remote groups go after the local group, in the order the executor returns them.
				groupResultsList.addAll(remoteResults.getConfigGroups());
			}
		}
		return results;
	}

	/**
	 * Removes at most one group, the first whose name matches groupName ignoring case.
	 * Integer.MAX_VALUE marks "not found". Example: with [Physical, Remote A] and "remote a",
	 * index 1 is removed. A remote group named like the local group removes the local group too.
	 */
	private void removePreviousEntry(List<TestGroupResults> groupResults, String groupName) {

		int index = Integer.MAX_VALUE;
		int i = 0;

		if(groupResults != null)
		{
			for(final TestGroupResults groupResult : groupResults) {
				if(groupResult != null && groupResult.getName().equalsIgnoreCase(groupName)) {
					index = i;
					break;
				}
				i++;
			}
			// A null list or no match leaves the list unchanged.
			if(index != Integer.MAX_VALUE)
				groupResults.remove(index);
		}
	}

	@Override
	protected Translator getTranslator() {
		return translator;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Stored so the executor factory can be fetched lazily in testAndConfigure.
		appContext = applicationContext;
	}
}
