/*
 * Installs, upgrades and drives a Windows agent service on a VMware guest over WinRM, then runs
 * commands through it. The constructor resolves the port and Kerberos realm, prepares a host
 * temporary directory and calls checkService, so constructing the object already installs or
 * upgrades the guest agent. An install or upgrade runs deliverService, which stages binaries and
 * JSON files on the guest, and then installService, which writes a Ruby and a shell script on the
 * host and runs them with bash. Both execute overloads fill an ExecuteRequest with
 * timestamp-prefixed encrypted credentials before calling executeCommand. cleanup pulls result
 * files back and can remove the service.
 */
package com.seldevel.ecx.deploy.vmware;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ECXAgentConfiguration;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.seldevel.ecx.deploy.messages.LogMessages;
import com.seldevel.ecx.deploy.winrm.WinRM;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VmwareWinRMDeployer deployer implementation specific to WinRM protocol 
 *
 */
public class VmwareWinRMDeployer extends VmwareDeployer {
	private static final Logger logger = LoggerFactory.getLogger(VmwareWinRMDeployer.class);
	protected static final String FMT_NOT_SUPPORTED = "Method %s(%s) is not supported by %s implementation";
	/**
	 * Set only when the user name contains '@'; otherwise it stays null, and checkService and
	 * installService then throw before any script is generated.
	 */
	private String realm;
	private String username;
	private String password;
	/**
	 * Overwritten by every installService or removeService call with a fresh encryption of the
	 * epoch seconds followed by the password; it is handed only to the generated shell script.
	 */
	private String cipherPassword;
	private String guestFQDN;
	/**
	 * Default used when the constructor gets port 0 and no options map; field initializers run
	 * after super() returns, so this value is in place before the constructor body reads it.
	 */
	private int winRMPort = 5985;
	/**
	 * Filled by isLatestServiceInstalled from the guest's .version file.
	 */
	private ECXAgentConfiguration.AgentVersion agentVersion;


	/**
	 * Constructor
	 * @param osType
	 * @param hostname
	 * @param portNumber
	 * @param user
	 * @param password
	 * @param xOpts
	 * @throws Exception
	 */
	public VmwareWinRMDeployer(DeployerFactory.OSType osType, String hostname, int portNumber, String user, String password, Map<String, String> xOpts) throws Exception {
		super(osType, hostname, user, password, xOpts);

		// A port of 0 means none was supplied, so the "winrmPort" option decides, falling back to
		// 5985; a non-zero argument always wins over the option.
		if (portNumber == 0) {
			if (xOpts != null) {
				this.winRMPort = OptionsUtil.getIntOption(new HashMap<String, String>(xOpts), "winrmPort", true, 5985);
			}
		} else {
			this.winRMPort = portNumber;
		}

		//Principal name typically username@realm -- extract realm name	
		if (user.contains("@")) {
			setRealm(user.substring(user.indexOf("@")+1));
		}
				
		// The full principal, realm included, is kept as the user name and goes into both the
		// shell script and the encrypted handle.
		setUsername(user);
		setPassword(password);
		
		setGuestFQDN(hostname);
		setWinRMPort(winRMPort);

		long timestamp = System.currentTimeMillis();
		// The host temporary directory is keyed by timestamp and hostname, and it must exist in
		// the config before checkService runs, because checkService builds all its host paths from
		// it.
		deployerConfig.useDefaultTemporaryWorkingDirectory(xOpts, timestamp, hostname);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ECX_LOG_DIR.toString(), new Object[]{deployerConfig.getTemporaryWorkingDirectoryHost()});
		try {
			// Runs the install-or-upgrade check during construction; any exception propagates and
			// the deployer is never created.
			checkService();
		}

		catch (Exception e) {
			throw e;
		}
	}

	private void installService(ExecuteRequest request) throws Exception {
		// Seconds since the epoch are prefixed to the password before encryption, so epoch 123 and
		// password "pw" encrypt the plaintext "123pw"; a new cipher is produced on every call.
		long epoch = System.currentTimeMillis()/1000;
		String cipher = AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + this.getPassword());
		this.setCipherPassword(cipher);

		// The guest path uses backslashes, so the argument becomes " -i -f <staging>\<id>.json",
		// naming the JSON file that deliverService uploaded when the wrapper option is set.
		String inputFile = request.getInput().getWorkingDirGuestStaging() + "\\" + request.getInput().getUniqueID() + ".json";
		String argument = " -i -f " + inputFile;
		request.getInput().setArgument(argument);

		// Checked after the argument is stored but before any script is written, so a missing
		// realm leaves no script files behind.
		if ( getRealm() == null )
			throw new Exception("No realm specified. User name should be in Principal Name Format e.g. user@REALM.COM");	

		// Host-side paths use forward slashes; both scripts share the request's unique ID, so
		// concurrent requests do not overwrite each other's files.
		String shellPath = request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".sh";
		String rubyPath = request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".rb";

		// The Ruby script receives the realm, guest FQDN, port and argument; the shell script
		// receives the user name and cipher password.
		WinRM.createRubyScript(request, this.getRealm(), this.getGuestFQDN(), Integer.toString(this.getWinRMPort()),  rubyPath, request.getInput().getArgument()); 
		WinRM.createShellScript(request, this.getUsername(), this.getCipherPassword(), shellPath);

		ProcessBuilder procesbuilder = new ProcessBuilder("/bin/bash", shellPath);
		// Merging stderr into stdout lets the single read loop drain all output, so the script
		// cannot stall on a full, unread error pipe.
		procesbuilder.redirectErrorStream(true);
		final Process process;
		final InputStream is;
		final InputStreamReader isr;
		final BufferedReader br;
		
		process = procesbuilder.start();
		is = process.getInputStream();
		isr = new InputStreamReader(is);
		br = new BufferedReader(isr);

		String line = "";
		String lastError = "";
		try {
		// Output is read to the end before waitFor. Each line containing "ecxkinit:" is logged as
		// an error, and the last one is kept for the exit-code-10 message.
		while ((line = br.readLine()) != null ) {
			logger.info("Execute Output.{}",line);
			if  (line.contains("ecxkinit:")) {
				logger.error(line);
				lastError = line;
			}
		}
		} finally {
			br.close();
			process.getOutputStream().close();
		}
		
		int exitValue = -1;
		exitValue = process.waitFor();
		logger.info("Exit value from script {} ",exitValue);

		// 0 succeeded
		// 10 Failed during kerberos setup

		if (exitValue == 0)
			WinRM.rmdir(new File(request.getInput().getWorkingDirHost()));
		else if ( exitValue == 10)
			throw new Exception(String.format("Service installation failed during kerberos setup. %s", lastError));
		else
			throw new Exception(String.format("Service installation failed. %s", WinRM.translateError(exitValue)));

	}

	/**
	 * Removes the guest service by running the same script pair with " -r". It builds its own
	 * request whose guest directory ends in \bin, and it reports the exit code through the
	 * returned status instead of throwing.
	 */
	private OperationStatus removeService() throws Exception {
		ExecuteRequest request = new ExecuteRequest();
		request.getInput().setWorkingDirHost(deployerConfig.getTemporaryWorkingDirectoryHost());
		request.getInput().setWorkingDirGuest(deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + deployerConfig.getEcxToolsPrefix() + "\\bin");
		// The host directory must exist before WinRM writes the two scripts into it.
		new File(request.getInput().getWorkingDirHost()).mkdirs();
		long epoch = System.currentTimeMillis()/1000;

		String cipher = AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) + this.getPassword());
		this.setCipherPassword(cipher);

		String argument = " -r";
		request.getInput().setArgument(argument);

		OperationStatus status = new OperationStatus();
		String shellPath = request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".sh";
		String rubyPath = request.getInput().getWorkingDirHost() + "/" + request.getInput().getUniqueID() + ".rb";

		WinRM.createRubyScript(request, this.getRealm(), this.getGuestFQDN(), Integer.toString(this.getWinRMPort()), rubyPath, request.getInput().getArgument()); 
		WinRM.createShellScript(request, this.getUsername(), this.getCipherPassword(), shellPath);

		ProcessBuilder procesbuilder = new ProcessBuilder("/bin/bash", shellPath);
		procesbuilder.redirectErrorStream(true);
		final Process process;
		final InputStream is;
		final InputStreamReader isr;
		final BufferedReader br;

		process = procesbuilder.start();
		is = process.getInputStream();
		isr = new InputStreamReader(is);
		br = new BufferedReader(isr);

		String line = "";
		try {
		while ((line = br.readLine()) != null ) {
			logger.info("Execute Output.{}",line);
		}
		} finally {
			br.close();
			process.getOutputStream().close();
		}
		
		int exitValue = -1;
		exitValue = process.waitFor();
		// The state is COMPLETED whatever the exit code, so callers must read resultCode to learn
		// whether removal worked.
		status.setResultCode(exitValue);
		status.setState(OperationStatus.OperationState.COMPLETED);

		if (exitValue == 0)
			WinRM.rmdir(new File(request.getInput().getWorkingDirHost()));

		return status;
	}

	/**
	 * Stages the agent on a Windows guest; for any other OS type the method does nothing. The
	 * upload options overwrite existing files, rename after upload and create parent directories.
	 */
	protected void deliverService(ExecuteRequest request) throws Exception {	

		Map<String, String> xOpts = new HashMap<String, String>();
		xOpts.put("overwrite", Boolean.toString(true));  // overwrite if exists
		xOpts.put("renameAfterUpload", Boolean.toString(true));
		xOpts.put("createParentDirectories", "true");
		try {
			if (getVm().getOsType().compareTo(DeployerFactory.OSType.WINDOWS) == 0) {
				String optDir = deployerConfig.getEcxGuestToolsPath() + "/windows/x64/agent";
				// 32-bit guests take binaries from windows/x32 instead of windows/x64/agent.
				if (getVm().is32bit()) {
					optDir = deployerConfig.getEcxGuestToolsPath() + "/windows/x32";
				}
				String stagingDirectory =  request.getInput().getWorkingDirGuestStaging();

				// Make directory for staging
				getVm().makeDirectoryInGuest(request.getInput().getWorkingDirGuestStaging(), xOpts); 
				// The executable is renamed to the configured exe name, while the three DLLs keep
				// their names; the staging directory is created first, so these uploads have a
				// target.
				getVm().deliver(optDir, "sppagent.exe", stagingDirectory, deployerConfig.getExeName(), xOpts);
				getVm().deliver(optDir, "log4cxx.dll", stagingDirectory, "log4cxx.dll", xOpts);
				getVm().deliver(optDir, "libeay32.dll", stagingDirectory, "libeay32.dll", xOpts);
				getVm().deliver(optDir, "ssleay32.dll", stagingDirectory, "ssleay32.dll", xOpts);

				// With the wrapper enabled, two JSON files are written on the host and uploaded:
				// <id>.json, which installService passes with -f, and config.json, carrying the
				// guest working directory with a trailing backslash and the service short name.
				if (request.getInput().isUseECXWrapper()) {
					Map<String, String> xOpt = new HashMap<String, String>(); 
					DeployerHelper.writeJsonConfiguration(request.getInput().getWorkingDirHost() + "/" +request.getInput().getUniqueID() + ".json", request);
					// Goes through this class's own deliver with an empty options map, unlike the
					// VM-level deliver calls above, which use the overwrite options.
					deliver(request.getInput().getWorkingDirHost() + "/" , request.getInput().getUniqueID() + ".json", stagingDirectory, request.getInput().getUniqueID() + ".json", xOpt);
					// Write out part of the json configuration for the agent wrapper
					ECXAgentConfiguration config = new ECXAgentConfiguration();
					config.getGuestSettings().setWorkingDirGuest(request.getInput().getWorkingDirGuest() + "\\");
					config.getGuestSettings().setServiceName(request.getInput().getServiceShortName());
					DeployerHelper.writeConfiguration(request.getInput().getWorkingDirHost() + "/config.json", request, config);
					deliver(request.getInput().getWorkingDirHost() + "/" , "config.json", stagingDirectory, "config.json", xOpt);
				}
			}
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Queries the installed ecx-guestappvm package as "version.release". It waits for rpm to exit
	 * before reading, and takes only the first line.
	 */
	protected String getRPMGuestAppsVersion() {
		String ecxOvaVersion = "";
		try {
			ProcessBuilder procesbuilder = new ProcessBuilder("/bin/rpm", "-qa", "ecx-guestappvm", "--queryformat", "%{version}.%{release}");
			procesbuilder.redirectErrorStream(true);
			final Process process;
			final InputStream is;
			final InputStreamReader isr;
			final BufferedReader br;
			process = procesbuilder.start();
			is = process.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			try {
			int rc = process.waitFor();
			String version;
			// If rc is 0 then we successfully found the package
			if ((rc == 0) && (version = br.readLine()) != null ) {
				ecxOvaVersion = version;
			}
			} finally {
				br.close();
				process.getOutputStream().close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ecxOvaVersion;
	}

	protected boolean isLatestServiceInstalled(ExecuteRequest installRequest, String processName) {

		// The version file lives at installDir\company\product\.version on the guest; it is copied
		// to the host as <id>.version and left on the guest ("deleteOnGuest" false).
		String versionFileDirectory =  installRequest.getInput().getInstallDir() + "\\" + installRequest.getInput().getInstallCompanyName() + "\\" + installRequest.getInput().getInstallProductName();                    
		Map<String, String> xOpts = new HashMap<String, String>(); 
		xOpts.put("deleteOnGuest", "false");
		String version = "";
		try {
			retrieve(versionFileDirectory, ".version", installRequest.getInput().getWorkingDirHost(), installRequest.getInput().getUniqueID() + ".version", xOpts);
			ObjectMapper mapper = new ObjectMapper();
			try {
				agentVersion = mapper.readValue(new File(installRequest.getInput().getWorkingDirHost() + "/" +installRequest.getInput().getUniqueID() + ".version"), ECXAgentConfiguration.AgentVersion.class);
				version = agentVersion.getVersion();
			}
			catch (Exception e) {
				logger.info("Unable to determine guest version");

			} 

		}
		catch (Exception e) {
			logger.info("Guest Service version unknown");
			return false;
		}

		String currentService = getRPMGuestAppsVersion();
		// The comparison ignores case, so "1.2.3.x" and "1.2.3.X" count as equal; an empty guest
		// version always falls through to an update.
		if (!version.isEmpty() && version.equalsIgnoreCase(currentService)) {
			logger.info("Guest agent is at latest version " + version);
			return true;
		} else {
			// Calls rpm a second time just to log the target version.
			logger.info("Updating agent on guest " + this.guestFQDN + " to version " + getRPMGuestAppsVersion());
			return false;
		}
	}

	/**
	 * Chooses between a first install and an upgrade. A first install requires a realm and lets
	 * delivery and install errors propagate. An upgrade of an outdated agent catches every error
	 * and keeps the existing agent.
	 */
	protected void checkService() throws Exception {
		ExecuteRequest installRequest = new ExecuteRequest();
		installRequest.getInput().setWorkingDirHost(deployerConfig.getTemporaryWorkingDirectoryHost());
		installRequest.getInput().setWorkingDirGuest(deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + deployerConfig.getEcxToolsPrefix());
		installRequest.getInput().setInstallDir(deployerConfig.getInstallDir());
		installRequest.getInput().setInstallProductName(deployerConfig.getInstallProductName());
		installRequest.getInput().setServiceShortName(deployerConfig.getServiceShortName());
		installRequest.getInput().setServiceLongName(deployerConfig.getServiceLongName());
		installRequest.getInput().setInstallCompanyName(deployerConfig.getInstallCompanyName());
		installRequest.getInput().setWorkingDirGuestStaging(deployerConfig.getWindowsGuestToolsWorkingDir() + "\\" + deployerConfig.getEcxToolsPrefix() + "\\staging");
		installRequest.getInput().setServiceExeName(deployerConfig.getExeName());
		// Working directory for temporary files Host
		new File(installRequest.getInput().getWorkingDirHost()).mkdirs();

		if (isServiceInstalled(deployerConfig.getExeName()) == false) {
			if ( getRealm() == null )
				throw new Exception("No realm specified. User name should be in Principal Name Format e.g. user@REALM.COM");

			logger.info("ECX Service is not installed...installing now");
			try {
				deliverService(installRequest);
				installService(installRequest);
			}
			catch (Exception e) {
				throw e;
			}
			// Remove the staging directory
			Map<String, String> xOpts = new HashMap<String, String>();
			xOpts.put("removeRecursively", Boolean.TRUE.toString());  	
			try {
				// Removing staging is best effort after a first install: failure only logs a
				// warning, because the service is already installed.
				removeDirectory(installRequest.getInput().getWorkingDirGuestStaging(), xOpts);

			} catch (Exception error) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.GUEST_SERVICE_DATE_UNABLE_INSTALL_UPDATE.toString(), new Object[0]);
				logger.warn(error.getLocalizedMessage());
			}

		} else {
			logger.debug("Service already installed");
			if (!isLatestServiceInstalled(installRequest, deployerConfig.getExeName())) {
				try {
					deliverService(installRequest);
					installService(installRequest);
					// Remove the staging directory
					Map<String, String> xOpts = new HashMap<String, String>();
					xOpts.put("removeRecursively", Boolean.TRUE.toString());  	
					removeDirectory(installRequest.getInput().getWorkingDirGuestStaging(), xOpts);

				} catch (Exception error) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_UPDATE_ECXAGENT_LAST.toString(), new Object[]{error.getLocalizedMessage()});
					logger.info("Using existing exagent on guestOS");
				}
			}
		}
	}

	@Override
	public OperationStatus execute(String command)	throws Exception {
		OperationStatus status = new OperationStatus();
		ExecuteRequest request = new ExecuteRequest();
		// Working directory for temporary files Host
		request.getInput().setWorkingDirHost(deployerConfig.getTemporaryWorkingDirectoryHost());
		new File(request.getInput().getWorkingDirHost()).mkdirs();
		String logDir = request.getInput().getWorkingDirHost();
		status.setLogDir(logDir);
		try {
			//
			// Set up encrypted fields
			//			
			long epoch = System.currentTimeMillis()/1000;

			request.getInput().setService(true);
			request.getInput().setCommand("");
			request.getInput().setArgument(command);
			// The key, handle and phrase are each encrypted with the same epoch-second prefix, so
			// all three in one request share one timestamp.
			request.getInput().setKey(AESSimple.encrypt("<ECX_COMMAND_KEY>", Long.toString(epoch) +  "<ECX_COMMAND_SECRET>"));
			request.getInput().setInstallDir(deployerConfig.getInstallDir());
			request.getInput().setInstallProductName(deployerConfig.getInstallProductName());
			request.getInput().setServiceShortName(deployerConfig.getServiceShortName());
			request.getInput().setServiceLongName(deployerConfig.getServiceLongName());
			request.getInput().setInstallCompanyName(deployerConfig.getInstallCompanyName());
			// For type SYSTEM, fixed "SYSTEM"/"NOPWD" values replace the deployer's credentials;
			// getType must be non-null, or equalsIgnoreCase throws.
			if (request.getInput().getType().equalsIgnoreCase("SYSTEM")) {
				request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  "SYSTEM"));
				request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  "NOPWD"));
			} else {
				request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  this.getUsername()));
				request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  this.getPassword()));
			}

			request.getInput().setServiceExeName(deployerConfig.getExeName());

			this.executeCommand(request);
		}
		catch (Exception e) {
			throw new Exception(String.format("%s : Exception in execute: %s", VmwareWinRMDeployer.class.getName(), e.getMessage()), e);
		}

		if (status.getResultCode() != 0) {
			throw new Exception(String.format("%s : Exception in launching execute command", VmwareWinRMDeployer.class.getName()));
		}

		try {
			logger.debug("Starting executeMonitor for thread {}", request.getOutput().getPid());
			// checkStatus returns its own status object, so the log directory is set again on the
			// returned one.
			status = checkStatus(request);
			status.setLogDir(logDir);
		} catch (Exception e) {
			throw new Exception(String.format("%s : Exception in executeMonitor error: %s", VmwareWinRMDeployer.class.getName(), e.getMessage()), e);
		}

		return status;
	}

	/**
	 * Logs a one-line warning and repeats it at info level with the stack trace attached.
	 */
	private void logWarnMsg (String msg, Exception e) {
		String eMsg = msg+". Error="+e.getMessage();
		logger.warn(eMsg);
		logger.info(eMsg,e);
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getGuestFQDN() {
		return guestFQDN;
	}
	public void setGuestFQDN(String guestFQDN) {
		this.guestFQDN = guestFQDN;
	}
	public int getWinRMPort() {
		return winRMPort;
	}
	public void setWinRMPort(int winRMPort) {
		this.winRMPort = winRMPort;
	}



	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}


	@Override
	protected void executeCleanup(ExecuteRequest request) throws Exception {
		// Service removal happens only when the config asks for it; the status from removeService
		// is not examined, so a non-zero removal exit raises nothing here.
		if (deployerConfig.isCleanupServiceOnGuest()) {
			logger.debug("ExecuteCleanup");
			removeService();
		}
	}

	@Override
	public OperationStatus execute(String workingDirPath, String command, OperationControl opControl) throws Exception {
		OperationStatus status = new OperationStatus();	
		// The control object must be an ExecuteRequest, or the cast throws ClassCastException
		// before anything runs.
		ExecuteRequest request = (ExecuteRequest) opControl;

		request.getInput().setWorkingDirHost(deployerConfig.getTemporaryWorkingDirectoryHost());
		new File(request.getInput().getWorkingDirHost()).mkdirs();
		String logDir = request.getInput().getWorkingDirHost();
		status.setLogDir(logDir);
		try {
			//
			// Set up encrypted fields
			//			
			long epoch = System.currentTimeMillis()/1000;

			request.getInput().setService(true);
			request.getInput().setCommand("");
			request.getInput().setArgument(command);
			request.getInput().setKey(AESSimple.encrypt("<ECX_COMMAND_KEY>", Long.toString(epoch) +  "<ECX_COMMAND_SECRET>"));
			request.getInput().setInstallDir(deployerConfig.getInstallDir());
			request.getInput().setInstallProductName(deployerConfig.getInstallProductName());
			request.getInput().setInstallCompanyName(deployerConfig.getInstallCompanyName());
			request.getInput().setServiceShortName(deployerConfig.getServiceShortName());
			request.getInput().setServiceLongName(deployerConfig.getServiceLongName());
			if (request.getInput().getType().equalsIgnoreCase("SYSTEM")) {
				request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  "SYSTEM"));
				request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  "NOPWD"));

			} else {
				request.getInput().setHandle(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  this.getUsername()));
				request.getInput().setPhrase(AESSimple.encrypt("<ECX_KEY>", Long.toString(epoch) +  this.getPassword()));
			}
			request.getInput().setServiceExeName(deployerConfig.getExeName());

			// Now execute the command
			this.executeCommand(request);
			// Unlike the single-argument overload, this returns right after launch, without
			// checkStatus, so the returned status carries only the log directory.
			return status;
		}
		catch (Exception e) {
			throw new Exception(String.format("%s : Exception in executeCommand: %s", VmwareDeployer.class.getName(), e.getMessage()), e);
		}
	}


	public String getCipherPassword() {
		return cipherPassword;
	}

	public void setCipherPassword(String cipherPassword) {
		this.cipherPassword = cipherPassword;
	}

	@Override
	public void cleanup(OperationControl control) throws Exception {
		try {
			Map<String, String> xOpts = new HashMap<String, String>(); 
			xOpts.put("deleteOnGuest", Boolean.toString(deployerConfig.isCleanUpGuest()));
			ExecuteRequest executeRequest = (ExecuteRequest) control;		
			if (!deployerConfig.isCleanUpHost()) {
				// Only retrieve the log file if the command did not run through the service
				if (!executeRequest.getInput().isService())
					retrieve(executeRequest.getInput().getWorkingDirGuest(), executeRequest.getInput().getUniqueID() + ".log", executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".log", xOpts);
				retrieve(executeRequest.getInput().getWorkingDirGuest(), executeRequest.getInput().getUniqueID() + ".PID", executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".PID", xOpts);
				retrieve(executeRequest.getInput().getWorkingDirGuest(), executeRequest.getInput().getUniqueID() + ".stdout", executeRequest.getInput().getWorkingDirHost(), executeRequest.getInput().getUniqueID() + ".stdout", xOpts);
			} 
			
			try {
				// This has its own catch so that a cleanup failure is logged apart from retrieval
				// errors; a failed retrieve jumps to the outer catch and skips executeCleanup.
				executeCleanup(executeRequest);
			} catch (Exception e) {
				logWarnMsg("executeCleanup failed",e);
			}
		} catch (Exception e) {
			logger.warn("Unable to retrieve temporary files. Error {}",e.getMessage());
		}

	}
}
