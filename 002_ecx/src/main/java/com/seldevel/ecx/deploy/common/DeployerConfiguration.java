package com.seldevel.ecx.deploy.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.commons.utility.OptionsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Unknown JSON properties are skipped rather than failing the read. Fields absent from the input
 * keep the defaults set below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeployerConfiguration {
	/**
	 * Sentinel passed as the default when reading the session id. An actual session id of -1
	 * cannot be told apart from a missing one.
	 */
	private static final long UNKNOWN_SESSION_ID = -1;

	private String ecxGuestToolsPath;
	private String windowsGuestToolsWorkingDir;
	private String linuxGuestToolsPath;
	private String linuxGuestToolsWorkingDir;
	private String datalogpath;
	// Property here to define whether the directory should be cleared or not
	// when the job is complete. If the property does not exist, it's true
	private boolean cleanUpHost = true;
	/**
	 * Like cleanUpHost, this stays true when the property is absent. cleanupServiceOnGuest and
	 * usePSUnzip stay false.
	 */
	private boolean cleanUpGuest = true;
	private boolean cleanupServiceOnGuest = false;
	private boolean usePSUnzip = false;
	private String ecxToolsPrefix;
	private String installDir;
	private String installProductName;
	private String installCompanyName;
	private String serviceShortName;
	private String serviceLongName;
	private String exeName;
	private String winRMSecurityProtocol;
	private String rubyPath;
	private String ecxAddress;
	private String hostAddress;
	private long transferTimeout;
	private String vmwareDeployerType;
	// SSH connection timeout
	private long sshTimeout = 7140000L;
	// Upload tar timeout
	private long uploadTimeout = 30 * 60 * 1000;
	// Connection retries (number of attempts after a failed attempt)
	private long  connectionRetries = 0;
	// Socket timeout connection
	private int sshConnectionTimeout = 300 * 1000;
	// Timeout in seconds for waitPidFile method.
	private int waitPidFileTimeoutSec = 180;
	// In case of to setup time out or WinRM errors, this number of new attempts will be done
	private int winrmErrorRetryCount = 5;
	// For WinRM, errors retry time interval
	private int winrmErrorRetryIntervalSec = 1;
	// For WinRM, upload timeout
	// Keep uploadTimeout value
	private long winrmUploadTimeout = uploadTimeout;
	
	/**
	 * Excluded from JSON, so it is only set through the setter or
	 * useDefaultTemporaryWorkingDirectory.
	 */
	@JsonIgnore
	private String temporaryWorkingDirectoryHost;

	public boolean isUsePSUnzip() {
		return usePSUnzip;
	}

	public void setUsePSUnzip(boolean usePSUnzip) {
		this.usePSUnzip = usePSUnzip;
	}

	/**
	 * @return the ecxGuestToolsPath
	 */
	public String getEcxGuestToolsPath() {
		return ecxGuestToolsPath;
	}

	/**
	 * @param ecxGuestToolsPath
	 *            the ecxGuestToolsPath to set
	 */
	public void setEcxGuestToolsPath(String ecxGuestToolsPath) {
		this.ecxGuestToolsPath = ecxGuestToolsPath;
	}

	/**
	 * @return the windowsGuestToolsWorkingDir
	 */
	public String getWindowsGuestToolsWorkingDir() {
		return windowsGuestToolsWorkingDir;
	}

	/**
	 * @param windowsGuestToolsPath
	 *            the windowsGuestToolsWorkingDir to set
	 */
	public void setWindowsGuestToolsWorkingDir(String windowsGuestToolsPath) {
		this.windowsGuestToolsWorkingDir = windowsGuestToolsPath;
	}

	/**
	 * @return the linuxGuestToolsPath
	 */
	public String getLinuxGuestToolsPath() {
		return linuxGuestToolsPath;
	}

	/**
	 * @param linuxGuestToolsPath
	 *            the linuxGuestToolsPath to set
	 */
	public void setLinuxGuestToolsPath(String linuxGuestToolsPath) {
		this.linuxGuestToolsPath = linuxGuestToolsPath;
	}

	/**
	 * @return the linuxGuestToolsWorkingDir
	 */
	public String getLinuxGuestToolsWorkingDir() {
		return linuxGuestToolsWorkingDir;
	}

	/**
	 * @param linuxGuestToolsWorkingDir
	 *            the linuxGuestToolsWorkingDir to set
	 */
	public void setLinuxGuestToolsWorkingDir(String linuxGuestToolsWorkingDir) {
		this.linuxGuestToolsWorkingDir = linuxGuestToolsWorkingDir;
	}

	/**
	 * @return the datalogpath
	 */
	public String getDatalogpath() {
		return datalogpath;
	}

	/**
	 * @param datalogpath
	 *            the datalogpath to set
	 */
	public void setDatalogpath(String datalogpath) {
		this.datalogpath = datalogpath;
	}

	/**
	 * 
	 * @return the cleanUpHost
	 */
	public boolean isCleanUpHost() {
		return cleanUpHost;
	}

	/**
	 * 
	 * @param cleanUpHost
	 *            the cleanUpHost to set
	 */
	public void setCleanUpHost(boolean cleanUpHost) {
		this.cleanUpHost = cleanUpHost;
	}

	/**
	 * 
	 * @return the cleanUpGuest
	 */
	public boolean isCleanUpGuest() {
		return cleanUpGuest;
	}

	/**
	 * 
	 * @param cleanUpGuest
	 *            the cleanUpGuest to set
	 */
	public void setCleanUpGuest(boolean cleanUpGuest) {
		this.cleanUpGuest = cleanUpGuest;
	}

	/**
	 * 
	 * @return ecxToolsPrefix
	 */
	public String getEcxToolsPrefix() {
		return ecxToolsPrefix;
	}

	/**
	 * 
	 * @param ecxToolsPrefix
	 *            the ecxTools prefix to set
	 */
	public void setEcxToolsPrefix(String ecxToolsPrefix) {
		this.ecxToolsPrefix = ecxToolsPrefix;
	}

	/**
	 * @return the cleanupServiceOnGuest
	 */
	public boolean isCleanupServiceOnGuest() {
		return cleanupServiceOnGuest;
	}

	/**
	 * @param cleanupServiceOnGuest
	 *            the cleanupServiceOnGuest to set
	 */
	public void setCleanupServiceOnGuest(boolean cleanupServiceOnGuest) {
		this.cleanupServiceOnGuest = cleanupServiceOnGuest;
	}

	/**
	 * @return the installDir
	 */
	public String getInstallDir() {
		return installDir;
	}

	/**
	 * @param installDir
	 *            the installDir to set
	 */
	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	/**
	 * 
	 * @return Install product name
	 */
	public String getInstallProductName() {
		return installProductName;
	}

	/**
	 * 
	 * @param installProductName
	 *            the install product name to set
	 */
	public void setInstallProductName(String installProductName) {
		this.installProductName = installProductName;
	}

	/**
	 * 
	 * @return the short service name
	 */
	public String getServiceShortName() {
		return serviceShortName;
	}

	/**
	 * 
	 * @param serviceShortName
	 *            the service short name to set
	 */
	public void setServiceShortName(String serviceShortName) {
		this.serviceShortName = serviceShortName;
	}

	/**
	 * 
	 * @return the service Long name
	 */
	public String getServiceLongName() {
		return serviceLongName;
	}

	/**
	 * 
	 * @param serviceLongName
	 *            the service long name to set
	 */
	public void setServiceLongName(String serviceLongName) {
		this.serviceLongName = serviceLongName;
	}

	/**
	 * 
	 * @return install company name
	 */
	public String getInstallCompanyName() {
		return installCompanyName;
	}

	/**
	 * 
	 * @param installCompanyName
	 *            the install company name
	 */
	public void setInstallCompanyName(String installCompanyName) {
		this.installCompanyName = installCompanyName;
	}

	/**
	 * 
	 * @return the executable name
	 */
	public String getExeName() {
		return exeName;
	}

	/**
	 * 
	 * @param exeName
	 *            the Exe name to set
	 */
	public void setExeName(String exeName) {
		this.exeName = exeName;
	}

	/**
	 * 
	 * @return the WinRm Security protocol
	 */
	public SecurityProtocolConst.SecurityProtocol getWinRMSecurityProtocol() {
		// Matching is case-insensitive, so "kerberos" and "KERBEROS" both match.
		// winRMSecurityProtocol must be set first, because a null value throws
		// NullPointerException here.
		if (winRMSecurityProtocol.equalsIgnoreCase(SecurityProtocolConst.SecurityProtocol.NEGOTIATE.toString()))
			return SecurityProtocolConst.SecurityProtocol.NEGOTIATE;
		if (winRMSecurityProtocol.equalsIgnoreCase(SecurityProtocolConst.SecurityProtocol.KERBEROS.toString()))
			return SecurityProtocolConst.SecurityProtocol.KERBEROS;
		// Any value other than the two known names gives null, so callers must handle null.
		return null;
	}
	
	/**
	 * @return the hostAddress
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @param hostAddress the hostAddress to set
	 */
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	/**
	 * 
	 * @param securityProtocol
	 *            the Security Protocol - KERBEROS|NEGOTIATE
	 */
	public void setWinRMSecurityProtocol(String securityProtocol) {
		// The string is stored unchecked and is only interpreted by the getter.
		this.winRMSecurityProtocol = securityProtocol;
	}

	/**
	 * 
	 * @return the Ruby Path
	 */
	public String getRubyPath() {
		return rubyPath;
	}

	/**
	 * 
	 * @param rubyPath
	 *            the Ruby Path to set
	 */
	public void setRubyPath(String rubyPath) {
		this.rubyPath = rubyPath;
	}

	/**
	 * 
	 * @return the ecxhost
	 */
	public String getEcxAddress() {
		return ecxAddress;
	}

	/**
	 * 
	 * @param ecxAddress
	 *            the ecx host to set
	 */
	public void setEcxAddress(String ecxAddress) {
		this.ecxAddress = ecxAddress;
	}

	public String getTemporaryWorkingDirectoryHost() {
		return temporaryWorkingDirectoryHost;
	}

	public void setTemporaryWorkingDirectoryHost(
			String temporaryWorkingDirectoryHost) {
		this.temporaryWorkingDirectoryHost = temporaryWorkingDirectoryHost;
	}

	/**
	 * Builds datalogpath/yyyy-MM-dd/sessionId/timestamp/targetHostname, e.g.
	 * "/logs/<date>/42/1700000000000/host1". Without a session id the "default" segment is
	 * dropped, giving "/logs/<date>/1700000000000/host1".
	 */
	public void useDefaultTemporaryWorkingDirectory(Map<String, String> options, long timestamp, String targetHostname) {
		// compute path
		String sessionId = extractSessionId(options);
		String buildPath = getDatalogpath() + "/" + getCurrentDate() + ("default".equals(sessionId) ? "" : "/" + sessionId) + "/" + timestamp
				 + "/" + targetHostname;
		// the "default" session segment is left out above
		String path = buildPath;
		
		// Only the session segment is dropped; datalogpath and targetHostname are kept as given.
		setTemporaryWorkingDirectoryHost(path);
	}

	/**
	 * A new formatter is built on every call because SimpleDateFormat keeps mutable state. The
	 * date uses the JVM's default time zone.
	 */
	private static String getCurrentDate() {
		Date now = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormatter.format(now);
	}

	/**
	 * options must not be null, since the HashMap copy constructor throws on null. The copy is
	 * what OptionsUtil receives, not the caller's map.
	 */
	private static String extractSessionId(Map<String, String> xOpts) {
		long sessionId = OptionsUtil.getLongOption(new HashMap<String, String>(xOpts), DeployerConst.SESSIONID, true,
				UNKNOWN_SESSION_ID);

		// "default" is the marker that useDefaultTemporaryWorkingDirectory strips from the path.
		if (sessionId == UNKNOWN_SESSION_ID) {
			return "default";
		} else {
			return String.valueOf(sessionId);
		}
	}

	/**
	 * @return the transferTimeout
	 */
	public long getTransferTimeout() {
		return transferTimeout;
	}

	/**
	 * @param transferTimeout the transferTimeout to set
	 */
	public void setTransferTimeout(long transferTimeout) {
		this.transferTimeout = transferTimeout;
	}

	public String getVmwareDeployerType() {
		return vmwareDeployerType;
	}

	public void setVmwareDeployerType(String vmwareDeployerType) {
		this.vmwareDeployerType = vmwareDeployerType;
	}

	/**
	 * @return the sshTimeout
	 */
	public long getSshTimeout() {
		return sshTimeout;
	}

	/**
	 * @param sshTimeout the sshTimeout to set
	 */
	public void setSshTimeout(long sshTimeout) {
		// The default 7,140,000 is 119 minutes if read in the same milliseconds as uploadTimeout
		// (30*60*1000).
		this.sshTimeout = sshTimeout;
	}
	
	/**
	 * @return the uploadTimeout
	 */
	public long getUploadTimeout() {
		return uploadTimeout;
	}

	/**
	 * @param uploadTimeout the uploadTimeout to set
	 */
	public void setUploadTimeout(long uploadTimeout) {
		// This does not change winrmUploadTimeout. That field copied the default 1,800,000 (30
		// minutes) when the object was created, so it must be set separately.
		this.uploadTimeout = uploadTimeout;
	}

	/**
	 * @return the connectionRetries
	 */
	public long getConnectionRetries() {
		// Counts attempts after a failure, so the default 0 means a single attempt with no retry.
		return connectionRetries;
	}

	/**
	 * @param connectionRetries the connectionRetries to set
	 */
	public void setConnectionRetries(long connectionRetries) {
		this.connectionRetries = connectionRetries;
	}
	
	/**
	 * @return the sshConnectionTimeout
	 */
	public int getSshConnectionTimeout() {
		return sshConnectionTimeout;
	}

	/**
	 * @param shhConnectionTimeout the sshConnectionTimeout to set
	 */
	public void setSshConnectionTimeout(int shhConnectionTimeout) {
		this.sshConnectionTimeout = shhConnectionTimeout;
	}
	
	/**
	 * @return the waitPidFileTimeoutSec
	 */
	public int getWaitPidFileTimeoutSec() {
		// This value is in seconds, unlike the millisecond timeouts above. Default 180 is 3
		// minutes.
		return waitPidFileTimeoutSec;
	}

	/**
	 * @param waitPidFileTimeout the waitPidFileTimeoutSec to set
	 */
	public void setWaitPidFileTimeoutSec(int waitPidFileTimeout) {
		this.waitPidFileTimeoutSec = waitPidFileTimeout;
	}

	/**
	 * @return the winrmErrorRetryCount
	 */
	public int getWinrmErrorRetryCount() {
		// With the defaults, 5 retries spaced 1 second apart add at least 5 seconds of waiting.
		return winrmErrorRetryCount;
	}

	/**
	 * @param winrmErrorRetryCount the winrmErrorRetryCount to set
	 */
	public void setWinrmErrorRetryCount(int winrmErrorRetryCount) {
		this.winrmErrorRetryCount = winrmErrorRetryCount;
	}

	/**
	 * @return the winrmErrorRetryIntervalSec
	 */
	public int getWinrmErrorRetryIntervalSec() {
		return winrmErrorRetryIntervalSec;
	}

	/**
	 * @param winrmErrorRetryIntervalSec the winrmErrorRetryIntervalSec to set
	 */
	public void setWinrmErrorRetryIntervalSec(int winrmErrorRetryIntervalSec) {
		this.winrmErrorRetryIntervalSec = winrmErrorRetryIntervalSec;
	}

	/**
	 * @return the winrmUploadTimeout
	 */
	public long getWinrmUploadTimeout() {
		return winrmUploadTimeout;
	}

	/**
	 * @param winrmUploadTimeout the winrmUploadTimeout to set
	 */
	public void setWinrmUploadTimeout(long winrmUploadTimeout) {
		this.winrmUploadTimeout = winrmUploadTimeout;
	}
}
