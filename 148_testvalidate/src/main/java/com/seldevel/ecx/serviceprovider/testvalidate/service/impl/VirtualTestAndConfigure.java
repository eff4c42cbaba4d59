/*
 * Checks whether a hypervisor virtual machine is ready for protection and records each check as a
 * localized TestResult in a single group, then hands the guest over to a remote agent executor for
 * more tests. testAndConfigure fills the shared results field in a fixed order, and most failing
 * checks add their failure, mark the group and the whole run complete, and return, so later checks
 * never appear. When every stopping check passes, it builds an AppServer description of the guest
 * and starts the remote executor. getStatus then merges the groups the remote executor reports
 * into that same results object, replacing by name any copy an earlier poll added. Prototype scope
 * gives each lookup of the bean a new instance, so each instance carries its own results state.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestAndConfigureRemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestAndConfigureRemoteParam;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.TestConfigureRemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.HypervisorVmNotPresentException;
import com.seldevel.ecx.serviceprovider.testvalidate.exception.UserIdentityRequiredException;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestConfigureUtil;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionRefusedException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionTimeoutException;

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

@Component("virtualTestAndConfigure")
@Scope("prototype")
public class VirtualTestAndConfigure extends AbstractTestAndConfigure implements ApplicationContextAware {

	private static final Logger logger = LoggerFactory.getLogger(VirtualTestAndConfigure.class);
	/**
	 * Set by setApplicationContext and read only to fetch the remote executor factory the first
	 * time it is needed.
	 */
	private ApplicationContext appContext;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	@Autowired
	private IdentityKeyMisc identityKeyMisc;
	
	/**
	 * Not injected: testAndConfigure looks it up from appContext when it is still null.
	 */
	private TestConfigureRemoteExecutorFactory remoteTestConfigExecutorFactory;
	
	@Autowired
	private Translator translator;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	/**
	 * Filled by init after injection and used only for the per-OS port lookup.
	 */
	private PreferenceService prefSvc;
	
	@PostConstruct	
	public void init() {
		// Runs after field injection, so preferenceServiceFactory is already set when the service
		// is taken from it.
		prefSvc = preferenceServiceFactory.getService();
	}
	
	/**
	 * Outcome of the whole run, shared by testAndConfigure and getStatus; getStatus returns this
	 * same object, so a caller sees tests as they are added.
	 */
	TestAndConfigureResults results = new TestAndConfigureResults();
	/**
	 * Stays null until every stopping local check passes; while it is null, getStatus returns only
	 * the local group.
	 */
	TestAndConfigureRemoteExecutor remoteTestAndConfigureExecutor = null;
	/**
	 * Lets getStatus poll the remote executor only after initTestAndConfigureRemoteExecutor has
	 * returned.
	 */
	boolean isInitialized = false;

	/**
	 * Inserted into the key test description to name the credential a Windows guest needs; KEY
	 * plays the same part for other OS types.
	 */
	private static String KEY_FINGERPRINT = "key fingerprint";
	private static String KEY = "key";
	
	@Override
	public void testAndConfigure(TestAndConfigureParams params) {
		
		// The group list is attached to results, and grpTests to the group, before any test runs,
		// so each later grpTests.add is visible through results at once.
		List<TestGroupResults> groupResultsList = new ArrayList<>();
		TestGroupResults virtualGroupResults = new TestGroupResults();
		virtualGroupResults.setName(translator.translateByLocale(TranslationKey.VIRTUAL_VIRTUAL_GROUP_RESULTS_NAME, params.getTranslationLocale()));
		virtualGroupResults.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_VIRTUAL_GROUP_RESULTS_DESCRIPTION, params.getTranslationLocale()));
		results.setConfigGroups(groupResultsList);
		List<TestResult> grpTests = new ArrayList<TestResult>();
		virtualGroupResults.setTests(grpTests);
		groupResultsList.add(virtualGroupResults);

		// Every test entry is created and named up front, but only the ones a run reaches are
		// added to grpTests, so the group lists checks in the order they ran and ends at the first
		// stopping failure.
		TestResult toolsTest = new TestResult();
		toolsTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_HYPERVISOR_GUEST_TOOLS_NAME, params.getTranslationLocale()));
		toolsTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_HYPERVISOR_GUEST_TOOLS_DESCRIPTION, params.getTranslationLocale()));
		
		TestResult diskUuidEnableTest = new TestResult();
		diskUuidEnableTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_VMWARE_DISK_UUID_ENABLE_NAME, params.getTranslationLocale()));
		diskUuidEnableTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_VMWARE_DISK_UUID_ENABLE_DESCRIPTION, params.getTranslationLocale()));		

		TestResult configurationSettingTest = new TestResult();
		configurationSettingTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_NETWORK_CONFIG_NAME, params.getTranslationLocale()));
		configurationSettingTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_NETWORK_CONFIG_DESCRIPTION, params.getTranslationLocale()));

		TestResult configOsTypeNameTest = new TestResult();
		configOsTypeNameTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_OS_NAME_TYPE_TEST_NAME, params.getTranslationLocale()));
		configOsTypeNameTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_OS_NAME_TYPE_TEST_DESCRIPTION, params.getTranslationLocale()));

		TestResult keyFingerPrintTest = new TestResult();
		keyFingerPrintTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_KEY_TYPE_TEST_NAME, params.getTranslationLocale()));

		TestResult powerOnTest = new TestResult();
		powerOnTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_POWER_ON_TEST_NAME, params.getTranslationLocale()));
		powerOnTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_POWER_ON_TEST_DESCRIPTION, params.getTranslationLocale()));

		TestResult ipAddressTest = new TestResult();
		ipAddressTest.setName(translator.translateByLocale(TranslationKey.VIRTUAL_IP_ADDRESS_VALIDITY_TEST_NAME, params.getTranslationLocale()));
		ipAddressTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_IP_ADDRESS_VALIDITY_TEST_DESCRIPTION, params.getTranslationLocale()));

		TestResult socketConnTest = new TestResult();
		socketConnTest.setName(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNTECTION_TEST_NAME, params.getTranslationLocale()));
		
		TestResult hostResolvableTest = new TestResult();
		hostResolvableTest.setName(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_NAME, params.getTranslationLocale()));
		hostResolvableTest.setDescription(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_DESCRIPTION, params.getTranslationLocale()));

		// Both values are checked right below; the identity URL is used again when the AppServer
		// for the remote agent is built.
		HypervisorVirtualMachine vm = params.getHypervisorVirtualMachine();
		String vmUserIdentityUrl = params.getHostUserIdentityUrl();

		HypervisorVirtualMachineConfigInfo.OsType osType = null;
		String vmIpAddress = null;
		String osName = null;
		
		// A missing VM or identity URL throws instead of recording a failed test, so no group is
		// marked complete and testsComplete is not set by this method.
		if (vm == null) {
			throw new HypervisorVmNotPresentException();
		}

		if (vmUserIdentityUrl == null) {
			throw new UserIdentityRequiredException();
		}
		
		String vmName = vm.getName();
		
		// Power state is checked first; a VM that is not ON ends the run with this single failed
		// entry in the group.
		if (vm.getPowerState() != HypervisorVirtualMachine.VmPowerState.ON) {
			logger.info(" Hypervisor virtual machine must be powered on :::: " + vmName);
			powerOnTest.setStatus(TestResultStatus.FAILURE);
			powerOnTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_POWER_ON_TEST_NOT_POWERED_ON, params.getTranslationLocale()));
			grpTests.add(powerOnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}
		logger.info(" Hypervisor virtual machine is powered on :::: " + vmName);
		powerOnTest.setStatus(TestResultStatus.SUCCESS);
		grpTests.add(powerOnTest);

		// Guest tools must be installed before the guest configuration is read; without them the
		// run stops here.
		if (!vm.hasGuestToolsInstalled()) {
			logger.info("Hypervisor guest tools are not installed on the VM to be protected. :::");
			toolsTest.setStatus(TestResultStatus.FAILURE);
			toolsTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_HYPERVISOR_GUEST_TOOLS_NOT_LATEST_VERSION, params.getTranslationLocale()));
			grpTests.add(toolsTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}
		toolsTest.setStatus(TestResultStatus.SUCCESS);
		grpTests.add(toolsTest);

		HypervisorVirtualMachineConfigInfo guest = vm.getConfig();

		// Both the config wrapper and its native object must be present, because OS type, OS name
		// and guest hostname are all read from this config later.
		if (guest == null || guest.getNativeObject() == null) {
			logger.info("Hypervisor configuration settings not available ");
			configurationSettingTest.setStatus(TestResultStatus.FAILURE);
			configurationSettingTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_NETWORK_CONFIG_NOT_AVAILABLE, params.getTranslationLocale()));
			grpTests.add(configurationSettingTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}
		logger.info("Hypervisor configuration setting found");
		configurationSettingTest.setStatus(TestResultStatus.SUCCESS);
		grpTests.add(configurationSettingTest);

		// option_key = disk.EnableUUID
		if (vm.getHypervisorType().equalsIgnoreCase("vmware")) {
			// Checked only when the hypervisor type equals "vmware" ignoring case. A missing
			// disk.EnableUUID=TRUE records a failure but does not return, so the run goes on to
			// the OS check.
			if (vm.hasExtraConfig("disk.EnableUUID", "TRUE")) {
				diskUuidEnableTest.setStatus(TestResultStatus.SUCCESS);
			} else {
				logger.info("Option \"disk.EnableUUID\" is not set to TRUE.");
				diskUuidEnableTest.setStatus(TestResultStatus.FAILURE);
				diskUuidEnableTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_VMWARE_DISK_UUID_NOT_ENABLE, params.getTranslationLocale()));
			}
			grpTests.add(diskUuidEnableTest);
		}

		// An exception while reading OS type or name is caught below and recorded as a failure of
		// the same OS test, with the exception passed as the message argument.
		try {
			osType = guest.getOsType();
			osName = guest.getOsName();
			
			logger.info("Hypervisor virtual machine OS name " + osName + " OS type is  ::: " + osType + "for VM "
					+ vmName);
			
			// Both OS type and name must be present before agent support is checked; the
			// unsupported case passes osName into its message.
			if ((osType == null) || (osName == null)) {
				logger.info("Hypervisor virtual machine OS name and OS type missing ::: " + vmName);
				configOsTypeNameTest.setStatus(TestResultStatus.FAILURE);
				configOsTypeNameTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_OS_NAME_TYPE_TEST_NOT_FOUND_UNKNOWN_OS, params.getTranslationLocale()));
				grpTests.add(configOsTypeNameTest);
				virtualGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
			} else if (!guest.isAgentSupported()) {
				logger.info("Hypervisor virtual machine guest OS not supported ::: " + vmName);
				configOsTypeNameTest.setStatus(TestResultStatus.FAILURE);
				configOsTypeNameTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_OS_NAME_TYPE_TEST_OS_NOT_SUPPORTED, params.getTranslationLocale(), new Object[]{osName}));
				grpTests.add(configOsTypeNameTest);
				virtualGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
			}
			configOsTypeNameTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(configOsTypeNameTest);
		} catch (Exception e) {
			logger.info("Hypervisor virtual machine OS name and OS type missing ::: " + vmName);
			configOsTypeNameTest.setStatus(TestResultStatus.FAILURE);
			configOsTypeNameTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_OS_NAME_TYPE_TEST_MISSING, params.getTranslationLocale(), new Object[]{e}));
			grpTests.add(configOsTypeNameTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		// osType is non-null here, because every path through the block above that leaves it null
		// returns. Its string form picks the port from preferences, and that port is used for both
		// the key check and the socket test.
		int portNo = TestConfigureUtil.getPortFromPreference(prefSvc, osType.toString(), socketConnTest, translator, params.getTranslationLocale());
		
		try {
			// check dns resolvable
			String fqdn = guest.getGuestHostname();
			// Resolves the guest hostname from the config. A failure is recorded but does not stop
			// the run, since the socket test below connects to the IP address rather than the
			// hostname.
			TestConfigureUtil.checkDnsResolvable(fqdn);
			hostResolvableTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(hostResolvableTest);
		} catch (Exception e) {
			logger.info("Host Name " + vmName + " is not resolvable. " + e);
			hostResolvableTest.setStatus(TestResultStatus.FAILURE);
			hostResolvableTest.setStatusDetail(translator.translateByLocale(TranslationKey.COMMON_HOST_RESOLVABLE_TEST_STATUS_DETAIL_UNRESOLVABLE, params.getTranslationLocale(), new Object[]{e}));
			grpTests.add(hostResolvableTest);
		}
		
		// check ipaddress
		try {
			// A null address raises no exception and adds nothing here; that case is handled after
			// the try so it gets its own message without an exception argument.
			vmIpAddress = vm.getIpAddress();
			if (vmIpAddress != null) {
				logger.info("Hypervisor virtual machine IP address is ::: " + vmIpAddress);
				ipAddressTest.setStatus(TestResultStatus.SUCCESS);
				grpTests.add(ipAddressTest);
			}				
		} catch (Exception e) {
			logger.info("Hypervisor virtual machine IP address not available " + e);
			ipAddressTest.setStatus(TestResultStatus.FAILURE);
			ipAddressTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_VM_IP_ADDRESS_NOT_FOUND, params.getTranslationLocale(), new Object[]{e}));
			grpTests.add(ipAddressTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		// Reached only without an exception, so this records the plain "no address" failure and
		// stops.
		if (vmIpAddress == null) {
			logger.info("Hypervisor virtual machine IP address not available, No IPv4 address found");
			ipAddressTest.setStatus(TestResultStatus.FAILURE);
			ipAddressTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_VM_IP_ADDRESS_NOT_FOUND_WITHOUT_EXCEPTION, params.getTranslationLocale()));
			grpTests.add(ipAddressTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		// check appropriate params are set
		if (osType.toString().equalsIgnoreCase("WINDOWS")) {
			// Windows is matched on osType.toString() ignoring case. Only port 5986 needs a
			// fingerprint: with port 5986 and a null fingerprint the run stops, while a null
			// fingerprint on any other port still passes.
			keyFingerPrintTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_KEY_TYPE_TEST_DESCRIPTION, params.getTranslationLocale(), new Object[]{KEY_FINGERPRINT, osType.toString()}));
			if (portNo == 5986 && params.getKeyFingerprint() == null) {
				logger.info("Windows virtual machine secured port 5986 has missing key Fingerprint ::: " + vmName);
				keyFingerPrintTest.setStatus(TestResultStatus.FAILURE);
				keyFingerPrintTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_MACHINE_WINDOWS_SECURED_PORT_MISSING_KEY, params.getTranslationLocale()));
				grpTests.add(keyFingerPrintTest);
				virtualGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
			}
			keyFingerPrintTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(keyFingerPrintTest);
		} else {
			// Any OS type other than Windows needs params.getKey(), whatever the port; a null key
			// stops the run.
			keyFingerPrintTest.setDescription(translator.translateByLocale(TranslationKey.VIRTUAL_KEY_TYPE_TEST_DESCRIPTION, params.getTranslationLocale(), new Object[]{KEY, osType.toString()}));
			if (params.getKey() == null) {
				logger.info("Linux virtual machine secured port 22 has missing key ::: " + vmName);
				keyFingerPrintTest.setStatus(TestResultStatus.FAILURE);
				keyFingerPrintTest.setStatusDetail(translator.translateByLocale(TranslationKey.VIRTUAL_MACHINE_LINUX_SECURED_PORT_MISSING_KEY, params.getTranslationLocale()));
				grpTests.add(keyFingerPrintTest);
				virtualGroupResults.setGroupTestsComplete(true);
				results.setTestsComplete(true);
				return;
			}
			keyFingerPrintTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(keyFingerPrintTest);
		}
		// check port is open
		try {
			// Connects to the IP address on the port chosen above. The specific exceptions are
			// caught before the generic one, so no route, timeout and refusal each get their own
			// message; the timeout and refusal messages come from helpers that take the OS type
			// and port as text.
			TestConfigureUtil.checkCreateSocketTest(vmIpAddress, portNo);
			socketConnTest.setStatus(TestResultStatus.SUCCESS);
			grpTests.add(socketConnTest);
		} catch (NoRouteToHostException e) {
			logger.info("Could not find route to host.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_NO_ROUTE, params.getTranslationLocale()));
			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		} catch (ConnectionTimeoutException e) {
			logger.info("Socket cannot be created on the host address, port closed.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(connectionTimeoutStatusMessage(osType, null, Integer.toString(portNo), e.getMessage()));
			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		} catch (ConnectionRefusedException e) {
			logger.info("Socket cannot be created on the host address, port closed.");
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(connectionRefusedStatusMessage(osType, null, Integer.toString(portNo), e.getMessage()));
			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		} catch (Exception e) {
			logger.info("Socket cannot be created on the host ipAddress ::: " + vmIpAddress + " reason :::" + e);
			socketConnTest.setStatus(TestResultStatus.FAILURE);
			socketConnTest.setStatusDetail(translator.translateByLocale(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED, params.getTranslationLocale(), new Object[]{e}));
			grpTests.add(socketConnTest);
			virtualGroupResults.setGroupTestsComplete(true);
			results.setTestsComplete(true);
			return;
		}

		// Calling remote agent test & configure API

		AppServer appServer = new AppServer();
		// Describes the guest for the remote agent: a fixed guest account, its password passed to
		// the agent already encrypted with AESSimple, the IP address just tested, and the port
		// from preferences.
		appServer.setUsername("sppguest");
		appServer.setHostAddress(vmIpAddress);
		appServer.setPassword(AESSimple.encrypt("<encryption-key>", "<guest-password>"));
		
		// Uses the enum constant's name, lowercased, whereas the checks above compared its
		// toString form.
		appServer.setOsType(osType.name().toLowerCase());
		appServer.setPortNumber(portNo);
		// Creates the properties holder only if AppServer has none, so the three setters below
		// have an object to write to. Key, fingerprint and key type are copied as given and may be
		// null when the OS branch above did not need them.
		if (appServer.getOpProperties() == null)
			appServer.setOpProperties(new AppServer.Properties());

		appServer.getOpProperties().setKey(params.getKey());
		appServer.getOpProperties().setKeyFingerprint(params.getKeyFingerprint());
		appServer.getOpProperties().setKeyType(params.getKeyType());

		// isUserHref chooses between a user reference and a key reference. For a key, only the
		// username from getKeyCred is copied, and key authentication is switched on.
		if (TestConfigureUtil.isUserHref(vmUserIdentityUrl)) {
			AppServer.Osuser osUser = new AppServer.Osuser();
			osUser.setHref(vmUserIdentityUrl);
			appServer.setOsuser(osUser);
			appServer.setIsUseKeyAuthentication(false);
		} else {
			AppServer.Oskey oskey = new AppServer.Oskey();
			Credential cred = getKeyCred(vmUserIdentityUrl);
			oskey.setUsername(cred.getUsername());
			oskey.setHref(vmUserIdentityUrl);
			appServer.setOskey(oskey);
			appServer.setIsUseKeyAuthentication(true);
		}
		TestAndConfigureRemoteParam remoteParam = new TestAndConfigureRemoteParam();
		remoteParam.setAppServer(appServer);
		// Asks the remote agent to include the file catalog test, and passes on the session and
		// locale so its results can be localized.
		remoteParam.setFileCatalogTest(true);
		remoteParam.setSessionId(params.getSessionId());
		remoteParam.setTranslationLocale(params.getTranslationLocale());
		// The local group is marked complete before the remote run starts;
		// results.setTestsComplete is set only after testAndConfigureRemoteAgent returns.
		virtualGroupResults.setGroupTestsComplete(true);
		// Lazy lookup that depends on setApplicationContext having run, which Spring does for
		// ApplicationContextAware beans during creation.
		if(remoteTestConfigExecutorFactory == null){
			remoteTestConfigExecutorFactory = appContext.getBean(TestConfigureRemoteExecutorFactory.class);
		}
		// The executor must be initialized before testAndConfigureRemoteAgent. isInitialized is
		// set between the two calls, so getStatus may merge remote groups from this point on.
		remoteTestAndConfigureExecutor = remoteTestConfigExecutorFactory.getTestConfigureRemoteExecutor();
		remoteTestAndConfigureExecutor.initTestAndConfigureRemoteExecutor();
		isInitialized = true;
		remoteTestAndConfigureExecutor.testAndConfigureRemoteAgent(remoteParam);
		results.setTestsComplete(true);
	}

	/**
	 * Takes the segment after the last '/', e.g. ".../key/1005" gives keyId "1005". With no '/',
	 * lastIndexOf returns -1, the index becomes 0 and the whole string is used. Username and
	 * private key are both fetched, but testAndConfigure reads only the username.
	 */
	public Credential getKeyCred(String href) {
		// the key id is the last path segment of the href
		int index = href.lastIndexOf('/') + 1;
		String keyId = href.substring(index);

		Credential cred = new Credential();
		cred.setUsername(identityKeyMisc.getUsername(keyId));
		cred.setPrivateKey(identityKeyMisc.getPrivateKey(keyId));

		return cred;
	}

	/**
	 * Parses the id in the same way as getKeyCred and returns the credential identityUserMisc
	 * gives for it.
	 */
	public Credential getCred(String userHref) {
		// the user id is the last path segment of the href
		int index = userHref.lastIndexOf('/') + 1;
		String userId = userHref.substring(index);

		return identityUserMisc.getCredential(userId);
	}
	
	/**
	 * Merges the remote agent's groups into the local results on each poll. Until the remote
	 * executor is started, only the local virtual group is returned. Each remote group's name
	 * is used to drop the copy added by an earlier poll, so repeated polls replace those groups
	 * instead of appending them again.
	 */
	@Override
	public TestAndConfigureResults getStatus(){
		if(remoteTestAndConfigureExecutor != null && isInitialized){
			TestAndConfigureResults remoteResults = remoteTestAndConfigureExecutor.getStatus();
			if((remoteResults != null) && (remoteResults.getConfigGroups() != null)){
				List<TestGroupResults> groupResultsList = results.getConfigGroups();
				// All stale copies are removed before addAll, so groups from this poll are not
				// removed by themselves. Example: results holds [virtual, A] and the remote
				// reports [A', B]; A is removed and the list becomes [virtual, A', B]. A remote
				// group whose name matches the local group's name would replace that group too.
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

	@Override
	protected Translator getTranslator() {
		// Gives the superclass the translator it uses for the timeout and refusal messages.
		return translator;
	}
	
	/**
	 * Finds the first entry whose name matches ignoring case and removes only that one;
	 * Integer.MAX_VALUE means no match. Null entries are skipped, a null list is ignored, and
	 * index is an int, so the positional remove(int) overload is the one called.
	 */
	private void removePreviousEntry(List<TestGroupResults> groupResults, String groupName) {
		int index = Integer.MAX_VALUE;
		int i=0;
		if(groupResults != null){
			for(TestGroupResults groupResult : groupResults) {
				if(groupResult != null && groupResult.getName().equalsIgnoreCase(groupName)){
					index = i;
					break;
				}
				i++;
			}
			
			if (index != Integer.MAX_VALUE){
				groupResults.remove(index);
			}
		}
	}

	/**
	 * Spring calls this while creating the bean; the stored context is read only by the lazy
	 * factory lookup in testAndConfigure.
	 */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException{
		appContext = applicationContext;
	}
}
