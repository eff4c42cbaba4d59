/*
 * Holds the settings and data for running one command on a remote target and recording its result.
 * The outer object keeps connection settings: login and guest credentials, host, port, security
 * protocol, realm, timeouts and error-retry values. The nested Input holds the command and the
 * host and guest paths, and the nested Output holds the result fields. The configuration-based
 * constructors fill Input paths from DeployerConfiguration and create the host working directory,
 * so building one touches the local filesystem.
 */
package com.seldevel.ecx.deploy.common;

import com.seldevel.ecx.deploy.OperationControl;
import com.seldevel.ecx.deploy.OperationStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ExecuteRequest implements OperationControl {
	
	/**
	 * Reachable both directly and through getInput/getOutput; every constructor creates fresh
	 * instances, and setInput/setOutput can swap them later.
	 */
	public Input			input;
	public Output			output;
	
	@JsonIgnore
	private String 			username;
	
	@JsonIgnore
	private String 			password;
	
	@JsonIgnore
	private String			guestUser;
	
	@JsonIgnore
	private String			guestPassword;
	
	@JsonIgnore
	private SecurityProtocolConst.SecurityProtocol	securityProtocol;
	/**
	 * Stays 0 unless a port-taking constructor or setTargetPort sets it.
	 */
	private int	targetPort;
	
	private long				transferTimeout;
	
	private long				uploadTimeout;
	
	private String				targetHostname;
	/**
	 * Set only from the text after the first '@' of the username in the configuration
	 * constructors, or through setTargetRealm; otherwise null.
	 */
	private String				targetRealm;
	private String				rubyPath;
	private boolean				retryFailure;
	private boolean				usePSUnzip;
	private String				fingerPrint;
	
	/**
	 * The no-argument constructor defaults these to 5 retries at 1-second intervals; the
	 * configuration constructors copy them from DeployerConfiguration instead.
	 */
	private int					winRMErrorRetryCount;
	private int					winRMErrorRetryIntervalSec;
	
	
	/**
	 * Describes what to run and where: the command line, the host-side and guest-side working
	 * directories, install and service names, and an identifier unique to this request.
	 */
	public static class Input {
		
		private String command;
		private String argument;
		private String workingDirGuest;
		private String workingDirGuestStaging;
		private String workingDirHost;
		private String temporaryWorkingDir;
		/**
		 * Built as "ecxCommand_" + local timestamp (yyyy.MM.dd_HH.mm.ss.SSS) + "_" + random UUID,
		 * so two requests created in the same millisecond still differ.
		 */
		private String uniqueID;
		private String key;
		private boolean service;
		private boolean useECXWrapper;
		private String installDir;
		private String installCompanyName;
		private String installProductName;
		private String serviceShortName;
		private String serviceLongName;
		private String serviceExeName;
		private String handle;
		private String phrase;
		private String type;
		private String agentVersion;
		private String ecxAddress;

		
		/**
		 * Package-private, used by the no-argument ExecuteRequest constructor. Most strings start
		 * as "", but workingDirGuestStaging, the install and service names, handle and phrase stay
		 * null until set.
		 */
		Input()
		{
			this.useECXWrapper = true;
			this.service = false;
			this.command = "";
			this.argument = "";
			this.workingDirGuest = "";
			this.workingDirHost = "";
			this.temporaryWorkingDir = "";
			this.type = "";
			this.agentVersion = "";
			this.ecxAddress="";
			this.key = "";
			Date dNow = new Date( );
			SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd_HH.mm.ss.SSS");
			this.uniqueID = "ecxCommand_" + ft.format(dNow) + "_" +UUID.randomUUID().toString();
		}
	
		/**
		 * Derives the host and guest paths from the configuration, and creates the host working
		 * directory on disk. Fields not assigned here, such as agentVersion, handle and phrase,
		 * stay null.
		 */
		Input(DeployerConfiguration config, String target, long unique, String ecxAdress)
		{
			this.useECXWrapper = true;
			this.service = false;
			this.command = "";
			this.argument = "";
			this.workingDirGuest = "";
			this.workingDirHost = "";
			this.key = "";
			// Unlike the no-argument constructor, which leaves type as "", requests built from a
			// configuration start as "SYSTEM".
			this.type = "SYSTEM";
			this.temporaryWorkingDir = "";
			
			Date now = new Date();
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
			// Only the day, not the time, goes into the host path, so requests on the same day
			// share the dated folder and are split by unique and target.
			String sDate = "/" + dateFormatter.format(now);
			
			// For example, datalog path "/data/logs", unique 42 and target "host1" give
			// "/data/logs/<yyyy-MM-dd>/42/host1".
			setWorkingDirHost(config.getDatalogpath() + sDate + "/" + unique + "/" + target);
			
			// Guest paths are joined with backslashes; with a tools directory of "C:\tools" and
			// prefix "ecx" this yields "C:\tools\ecx", and the staging line below yields
			// "C:\tools\ecx\staging".
			setWorkingDirGuest(config.getWindowsGuestToolsWorkingDir() + "\\" + config.getEcxToolsPrefix());
			setInstallDir(config.getInstallDir());
			setInstallProductName(config.getInstallProductName());
			setServiceShortName(config.getServiceShortName());
			setServiceLongName(config.getServiceLongName());
			setInstallCompanyName(config.getInstallCompanyName());
			
			setWorkingDirGuestStaging(config.getWindowsGuestToolsWorkingDir() + "\\" + config.getEcxToolsPrefix() + "\\staging");
			
			setServiceExeName(config.getExeName());
			setECXAddress(ecxAdress);
			// create the working directory if it does not exist
			(new File(getWorkingDirHost())).mkdirs();
			
			Date dNow = new Date( );
			SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd_HH.mm.ss.SSS");
			this.uniqueID = "ecxCommand_" + ft.format(dNow) + "_" +UUID.randomUUID().toString();
		}

		public String getCommand() {
			return command;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getArgument() {
			return argument;
		}

		public void setArgument(String argument) {
			this.argument = argument;
		}

		public String getWorkingDirGuest() {
			return workingDirGuest;
		}

		public void setWorkingDirGuest(String workingDir) {
			this.workingDirGuest = workingDir;
		}

		public String getWorkingDirHost() {
			return workingDirHost;
		}

		public void setWorkingDirHost(String workingDirHost) {
			this.workingDirHost = workingDirHost;
		}

		public String getUniqueID() {
			return uniqueID;
		}

		public void setUniqueID(String uniqueID) {
			this.uniqueID = uniqueID;
		}

		public boolean isService() {
			return service;
		}

		public void setService(boolean service) {
			this.service = service;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public boolean isUseECXWrapper() {
			return useECXWrapper;
		}

		public void setUseECXWrapper(boolean useECXWrapper) {
			this.useECXWrapper = useECXWrapper;
		}

		public String getInstallDir() {
			return installDir;
		}

		public void setInstallDir(String installDir) {
			this.installDir = installDir;
		}

		public String getInstallProductName() {
			return installProductName;
		}

		public void setInstallProductName(String installProductDir) {
			this.installProductName = installProductDir;
		}
		
		public String getServiceShortName() {
			return serviceShortName;
		}

		public void setServiceShortName(String serviceShortName) {
			this.serviceShortName = serviceShortName;
		}
		
		public String getServiceLongName() {
			return serviceLongName;
		}

		public void setServiceLongName(String serviceLongName) {
			this.serviceLongName = serviceLongName;
		}		

		public String getHandle() {
			return handle;
		}

		public void setHandle(String handle) {
			this.handle = handle;
		}

		public String getPhrase() {
			return phrase;
		}

		public void setPhrase(String phrase) {
			this.phrase = phrase;
		}

		public String getInstallCompanyName() {
			return installCompanyName;
		}

		public void setInstallCompanyName(String installCompanyName) {
			this.installCompanyName = installCompanyName;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getWorkingDirGuestStaging() {
			return workingDirGuestStaging;
		}

		public void setWorkingDirGuestStaging(String workingDirGuestStaging) {
			this.workingDirGuestStaging = workingDirGuestStaging;
		}

		public String getServiceExeName() {
			return serviceExeName;
		}

		public void setServiceExeName(String serviceExeName) {
			this.serviceExeName = serviceExeName;
		}

		public String getTemporaryWorkingDir() {
			return temporaryWorkingDir;
		}

		public void setTemporaryWorkingDir(String temporaryWorkingDir) {
			this.temporaryWorkingDir = temporaryWorkingDir;
		}

		public String getAgentVersion() {
			return agentVersion;
		}

		public void setAgentVersion(String agentVersion) {
			this.agentVersion = agentVersion;
		}

		public String getECXAddress() {
			return ecxAddress;
		}

		public void setECXAddress(String ecxAddress) {
			this.ecxAddress = ecxAddress;
		}

		
	}
	
	/**
	 * Filled in after the command runs; a fresh Output has empty status, description and stdout,
	 * pid 0, and a null imageName.
	 */
	public static class Output {
		private String status;
		private String description;
		private String stdout;
		private String imageName;
		private long pid;
		private long resultCode;
		Output()
		{
			this.status = "";
			this.description = "";
			this.stdout = "";
			this.pid = 0;
			// Starts at -1 rather than 0, so a new Output never reports a result code of zero
			// before one is set.
			this.resultCode = -1;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public String getStdout() {
			return stdout;
		}
		public void setStdout(String stdout) {
			this.stdout = stdout;
		}
		public long getPid() {
			return pid;
		}
		public void setPid(long pid) {
			this.pid = pid;
		}
		public String getImageName() {
			return imageName;
		}
		public void setImageName(String imageName) {
			this.imageName = imageName;
		}
		public long getResultCode() {
			return resultCode;
		}
		public void setResultCode(long resultCode) {
			this.resultCode = resultCode;
		}
	}
	
	/**
	 * No constructor changes this; it stays 0 until setExecuteTimeout is called.
	 */
	private long 		executeTimeout = 0;
	
	/**
	 * Defaults for deserialization or manual setup: NEGOTIATE protocol and /usr/bin/ruby. The
	 * host, port, credentials and realm are left unset and must be assigned through setters.
	 */
	public ExecuteRequest()
	{
		this.input = new Input();
		this.output = new Output();
		this.securityProtocol = SecurityProtocolConst.SecurityProtocol.NEGOTIATE;
		this.rubyPath = "/usr/bin/ruby";
		// 2 * 60 * 1000 = 120000 milliseconds, two minutes, per the getter's documented unit; the
		// upload value below is 10 * 60 * 1000 = 600000.
		this.transferTimeout = 2 * 60 * 1000;
		this.uploadTimeout = 10 * 60 * 1000;
		this.retryFailure = false;
		this.winRMErrorRetryCount = 5;
		this.winRMErrorRetryIntervalSec = 1;

	}
	
	/**
	 * Copies ruby path, timeouts, PS-unzip flag and WinRM retry values from the configuration.
	 * retryFailure stays false and executeTimeout stays 0.
	 */
	public ExecuteRequest(DeployerConfiguration config, String username, String password, String targetHostname, 
			SecurityProtocolConst.SecurityProtocol protocol, int port, long unique, String ecxAddress, String fingerPrint)
	{
		this.input = new Input(config, targetHostname, unique, ecxAddress);
		this.output = new Output();
		this.setUsername(username);
		this.setPassword(password);
		this.setTargetHostname(targetHostname);
		this.setTargetPort(port);
		this.setRubyPath(config.getRubyPath());
		this.setSecurityProtcol(protocol);
		this.setTransferTimeout(config.getTransferTimeout());
		this.setUploadTimeout(config.getUploadTimeout());
		this.setUsePSUnzip(config.isUsePSUnzip());
		if (username != null && username.contains("@"))
			this.setTargetRealm(username.substring(username.indexOf("@")+1));
		this.setFingerPrint(fingerPrint);
		this.setWinRMErrorRetryCount(config.getWinrmErrorRetryCount());
		this.setWinRMErrorRetryIntervalSec(config.getWinrmErrorRetryIntervalSec());
	}

	public boolean isUsePSUnzip() {
		return usePSUnzip;
	}

	public void setUsePSUnzip(boolean usePSUnzip) {
		this.usePSUnzip = usePSUnzip;
	}

	/**
	 * Same setup as the fingerprint overload but also stores guest-side credentials, and it takes
	 * no fingerprint argument.
	 */
	public ExecuteRequest(DeployerConfiguration config, String username, String password, String guestUser, String guestPassword, String targetHostname, 
			SecurityProtocolConst.SecurityProtocol protocol, int port, long unique, String ecxAddress)
	{
		this.input = new Input(config, targetHostname, unique, ecxAddress);
		this.output = new Output();
		this.setUsername(username);
		this.setPassword(password);
		this.setGuestUser(guestUser);
		this.setGuestPassword(guestPassword);
		this.setTargetHostname(targetHostname);
		this.setTargetPort(port);
		this.setRubyPath(config.getRubyPath());
		this.setSecurityProtcol(protocol);
		this.setTransferTimeout(config.getTransferTimeout());
		this.setUploadTimeout(config.getUploadTimeout());
		this.setUsePSUnzip(config.isUsePSUnzip());
		// Realm derivation follows the same first-'@' rule as the other configuration constructor.
		if (username != null && username.contains("@"))
			this.setTargetRealm(username.substring(username.indexOf("@")+1));
		this.setFingerPrint(fingerPrint);
		this.setWinRMErrorRetryCount(config.getWinrmErrorRetryCount());
		this.setWinRMErrorRetryIntervalSec(config.getWinrmErrorRetryIntervalSec());
	}
	
	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	@Override
	public void update(OperationStatus status) throws Exception {
		
	}

	@Override
	public void cancel() throws Exception {
		
	}

	public String getGuestUser() {
		return guestUser;
	}

	public void setGuestUser(String guestUser) {
		this.guestUser = guestUser;
	}

	public String getGuestPassword() {
		return guestPassword;
	}

	public void setGuestPassword(String guestPassword) {
		this.guestPassword = guestPassword;
	}

	public String getUsername()
	{
		return this.username;
	}
	
	public void setUsername(String username)
	{
		this.username = username;
	}
	
	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public SecurityProtocolConst.SecurityProtocol getSecurityProtocol() {
		return securityProtocol;
	}

	public void setSecurityProtcol(SecurityProtocolConst.SecurityProtocol securityProtocol) {
		this.securityProtocol = securityProtocol;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int port) {
		this.targetPort = port;
	}

	public String getTargetHostname() {
		return targetHostname;
	}

	public void setTargetHostname(String targetHostname) {
		this.targetHostname = targetHostname;
	}

	public String getTargetRealm() {
		return targetRealm;
	}

	public void setTargetRealm(String targetRealm) {
		this.targetRealm = targetRealm;
	}
	
	public String getRubyPath() {
		return rubyPath;
	}

	public void setRubyPath(String rubyPath) {
		this.rubyPath = rubyPath;
	}

	/**
	 * @return transfer timeout in milliseconds
	 */
	public long getTransferTimeout() {
		return transferTimeout;
	}

	/**
	 * set transfer timeout in milliseconds
	 * 
	 * @param transferTimeout
	 */
	public void setTransferTimeout(long transferTimeout) {
		this.transferTimeout = transferTimeout;
	}
	
	public boolean isRetryFailure()
	{
		return this.retryFailure;
	}
	
    public void setRetryFailure(boolean retryFailure)
    {
    	this.retryFailure = retryFailure;
    }

	public long getUploadTimeout() {
		return uploadTimeout;
	}

	public void setUploadTimeout(long uploadTimeout) {
		this.uploadTimeout = uploadTimeout;
	}

	public long getExecuteTimeout() {
		return executeTimeout;
	}

	public void setExecuteTimeout(long executeTimeout) {
		this.executeTimeout = executeTimeout;
	}

	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	public int getWinRMErrorRetryCount() {
		return winRMErrorRetryCount;
	}

	public void setWinRMErrorRetryCount(int winRMErrorRetryCount) {
		this.winRMErrorRetryCount = winRMErrorRetryCount;
	}

	public int getWinRMErrorRetryIntervalSec() {
		return winRMErrorRetryIntervalSec;
	}

	public void setWinRMErrorRetryIntervalSec(int winRMErrorRetryIntervalSec) {
		this.winRMErrorRetryIntervalSec = winRMErrorRetryIntervalSec;
	}
}
