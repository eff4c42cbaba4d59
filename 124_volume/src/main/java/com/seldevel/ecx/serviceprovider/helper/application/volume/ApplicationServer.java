/*
 * Tests whether a file-system application server can be reached and logged into, choosing the path
 * by OS type. Non-Windows hosts are probed over SSH with JSch by opening a session and then a
 * shell channel. Windows hosts run a trivial command through a WinRM deployer, either directly or
 * through vCenter when VM details are supplied. Each failure surfaces as AppServerTestException
 * carrying the host address and a shortened message, while success sets the result's success flag.
 * validate never passes VM data, so its Windows path always goes the physical-host way.
 */
package com.seldevel.ecx.serviceprovider.helper.application.volume;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerObject;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationVmObject;
import com.seldevel.ecx.serviceprovider.common.application.exception.AppServerTestException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.vmware.vim25.VirtualMachineConfigSummary;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationServer implements ApplicationServerConfig {

	/**
	 * Compared case-insensitively in acceptsType but returned unchanged by getSupportedType.
	 */
	protected static final String SUPPORTED_TYPE = "osvolume";

	private static final Logger logger = LoggerFactory.getLogger(ApplicationServer.class);
	private static final String DISPLAY_NAME = "File System";

	@Override
	public boolean acceptsType(String applicationType) {
		if (SUPPORTED_TYPE.equalsIgnoreCase(applicationType)) {
			return true;
		}
		return false;
	}

	@Override
	public ApplicationServerTestResult validate(ApplicationServerObject createParams) {
		// The osType test is case-sensitive, so "Windows" falls to the SSH path; no VM object is
		// passed, so a Windows target is reached by its DNS name rather than through vCenter.
		if (createParams.getOsType() != null && createParams.getOsType().equals("windows")) {
			return connectAndValidateWindows(createParams, null);
		} else {
			return connectAndValidateNonWindows(createParams);
		}		
	}

	private ApplicationServerTestResult connectAndValidateNonWindows(ApplicationServerObject params) {
		String hostAddress = params.getHostAddress();
		String userName = null;
		String password = null;
		String keyName = null;
		String privateKey = null;

		ApplicationServerTestResult result = new ApplicationServerTestResult();

		// First get the password/key-pair for application server
		CredentialWithHRef cred = params.getOsuser();
		// A user/password credential wins when present, and the key credential is read only
		// otherwise; if that is also absent, getUsername throws a NullPointerException that the
		// catch turns into the same credential error.
		if (cred != null) {
			try {
				userName = cred.getUsername();
				password = cred.getPassword();
			} catch (Exception e) {
				throw new AppServerTestException(hostAddress, "Could not get credential for server");
			}
		} else {
			CredentialWithHRef key = params.getOskey();
			try {
				userName = key.getUsername();
				// The key credential's private-key field becomes the identity name, and its
				// password field supplies the key material passed to addIdentity below.
				keyName = key.getPrivateKey();
				privateKey = key.getPassword();
			} catch (Exception e) {
				throw new AppServerTestException(hostAddress, "Could not get credential for server");
			}

		}
		//
		// Establish an SSH connection to check our access to server
		//
		com.jcraft.jsch.Session session = null;
		com.jcraft.jsch.Channel channel = null;
		try {
			JSch jsch = new JSch();

			// A configured port above zero is used; otherwise the default applies, which is 22
			// here because this path only runs for non-Windows OS types.
			session = jsch.getSession(userName, hostAddress, params.getPortNumber() > 0 ? params.getPortNumber() : getDefaultPort(params));
			// Skips host-key verification, so a host missing from any known-hosts list can still
			// be tested.
			session.setConfig("StrictHostKeyChecking", "no");
			if (password != null) {
				session.setPassword(password);
			} else {
				// Without a password, the key bytes are loaded as an identity with no separate
				// public key and no passphrase.
				jsch.addIdentity(keyName, privateKey.getBytes(), null, null);
			}

			// Waits up to 5000 ms for the handshake and login; a timeout or a rejected login
			// raises JSchException, which is handled below.
			session.connect(5000);
			if (!session.isConnected()) {
				throw new AppServerTestException(hostAddress, "Could not connect to server");
			}

			// Opening a shell shows the account can get an interactive session, not merely
			// authenticate; the channel is closed at once because only its success matters.
			channel = session.openChannel("shell");
			channel.connect(3000);
			if (!channel.isConnected()) {
				throw new AppServerTestException(hostAddress, "Could not open SHELL");
			}
			channel.disconnect();
			result.setSuccess(true);

		} catch (JSchException e) {
			// Only JSchException is translated here; AppServerTestException thrown in the try
			// propagates unchanged, and the finally block disconnects the session on every path.
			String msg = getJschErrMsg(e);
			throw new AppServerTestException(hostAddress, msg);
		} finally {
			if (session != null && session.isConnected()) {
				session.disconnect();
			}
		}

		return result;
	}

	private ApplicationServerTestResult connectAndValidateWindows(ApplicationServerObject serverObject, ApplicationVmObject vmObject) {
		ApplicationServerTestResult result = new ApplicationServerTestResult();
		String hostAddress = serverObject.getHostAddress();

		try {
			String deployType;
			Map<String, String> xOpts = new HashMap<String, String>();
			String hostName = null;
			// vCenter options are used only for a non-physical server that has VM data; a null
			// serverType makes equalsIgnoreCase throw, which the outer catch reports as a test
			// failure.
			if (!serverObject.getServerType().equalsIgnoreCase("physical") && vmObject != null) {
				// The server is a VM and vCenter data exists
				xOpts.put("vCenterURL", vmObject.getVsphereUrl());
				xOpts.put("vCenterUsername", vmObject.getVsphereUser());
				xOpts.put("vCenterPassword", vmObject.getVspherePassword());
				
				VsphereVM vm = (VsphereVM) vmObject.getVm();
				hostName = vm.getGuestInfo().getHostName();
				VirtualMachineConfigSummary vmConfig = vm.getConfig();
				xOpts.put("uuid", vmConfig.getUuid());
				xOpts.put("instanceUuid", vmConfig.getInstanceUuid());
				deployType = DeployerFactory.DeployerType.VMWAREWINRM.toString();
			} else {
				// The server is a physical machine
				InetAddress addr = InetAddress.getByName(hostAddress);
				hostName = addr.getCanonicalHostName();
				deployType = DeployerFactory.DeployerType.WINRM.toString();
			}

			// The same option map configures the deployer and is passed again to the retrieve call
			// below.
			xOpts.put("maxTries", "120");
			xOpts.put("retryDelay", "10000");
			xOpts.put("deleteOnGuest", "true");
			xOpts.put("createParentDirectories", "true");
			xOpts.put("removeRecursively", "true");
			xOpts.put("deleteServiceOnGuest", "false");

			Deployer dep = null;

			ExecuteRequest request = new ExecuteRequest();
			request.getInput().setType("SYSTEM");

			CredentialWithHRef cred = serverObject.getOsuser();
			dep = DeployerFactory.getDeployer(deployType, DeployerFactory.OSType.WINDOWS, hostName, 0, cred.getUsername(), cred.getPassword(), xOpts);

			OperationStatus status;
			try {
				// Runs cmd.exe /c cd, which only prints the current directory, so a zero result
				// code shows that login and remote execution both work.
				status = dep.execute("", "cmd.exe /c cd", request);

				// Polls every five seconds until the operation leaves ACTIVE, then keeps the final
				// status for the result-code check.
				do {
					Thread.sleep(5000);
					status = dep.checkStatus(request);
				} while (status.getState().equals(OperationStatus.OperationState.ACTIVE));

				try {
					// Copies the operation's JSON output from the guest working directory to the
					// host; any error here is swallowed, so the outcome rests on the status code
					// alone.
					dep.retrieve(request.getInput().getWorkingDirGuest(), request.getInput().getUniqueID() + ".json",
							request.getInput().getWorkingDirHost(), request.getInput().getUniqueID() + ".json", xOpts);
				} catch (Exception e) {
				}
			} finally {
				try {
					// The nested finally makes close run even when cleanup throws.
					dep.cleanup(request);
				} finally {
					dep.close();
				}
			}
			if (status.getResultCode() != 0) {
				// This exception is caught just below and its message trimmed like any other
				// failure.
				throw new AppServerTestException(hostAddress, status.getResultData());
			}
			result.setSuccess(true);
			return result;
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = e.toString();
			}
			// Strips a leading exception class name and cuts trailing cause text:
			// "com.seldevel.x.DeployException: Access denied. Exception: 401" loses everything up
			// to the first colon, giving "Access denied. Exception: 401", then is cut to "Access
			// denied". A match at position 0 is kept by the index > 0 test.
			if (msg.startsWith("com.seldevel")) {
				int index = msg.indexOf(':') + 1;
				msg = msg.substring(index).trim();
			}
			int index = msg.indexOf(". Exception");
			if (index > 0) {
				msg = msg.substring(0, index);
			}
			throw new AppServerTestException(hostAddress, msg);
		}
	}

	/**
	 * Replaces JSch's terse authentication messages with readable text and passes any other
	 * message through unchanged.
	 */
	private String getJschErrMsg(JSchException e) {
		if (e.getMessage().equals("Auth fail")) {
			return "Authentication failed";
		} else if (e.getMessage().equals("Auth cancel")) {
			return "Authentication was canceled";
		} else {
			return e.getMessage();
		}
	}

	@Override
	public String getSupportedType() {
		return SUPPORTED_TYPE;
	}

	@Override
	public Integer getDefaultPort(ApplicationServerObject serverObject) {
		// Uses WinRM's standard HTTP port for Windows and the SSH port for every other OS type,
		// including null.
		if ("windows".equals(serverObject.getOsType())) {
			return 5985;
		} else
			return 22;
	}

	@Override
	public String getTypeInformation() {
		return null;
	}

	@Override
	public String getConfigurationSchema() {
		return null;
	}

	@Override
	public ApplicationServerTestResult connectAndValidate(ApplicationServerObject serverObject, ApplicationVmObject vmObject) {
		if ("windows".equals(serverObject.getOsType())) {
			return connectAndValidateWindows(serverObject, vmObject);
		} else {
			return connectAndValidateNonWindows(serverObject);
		}
	}


	@Override
	public String getDisplayName() {
		return DISPLAY_NAME;
	}
}
