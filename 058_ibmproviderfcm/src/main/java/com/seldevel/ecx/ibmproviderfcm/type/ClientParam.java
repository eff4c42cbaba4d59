package com.seldevel.ecx.ibmproviderfcm.type;

import com.seldevel.ecx.ibmproviderfcm.Constants;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Properties;

/**
 * Purpose: Contains IBM FCM VM client details.
 */
public class ClientParam {

	/**
	 * Host address
	 */
	private final String hostAddress;
	private final ObjWithHref user;

	private final String username;
	private final String password;

	/**
	 * DTO id (Cayman key)
	 */
	private long siteId = 0;

	/**
	 * The number of auto-reconnection attempts on error.
	 */
	private int channelConnectRetryCount = Constants.DEFAULT_CHANNEL_CONNECT_RETRY_COUNT;

	/**
	 * The specified timeout (in milliseconds) will be used for the connection initiation.
	 */
	private int sessionConnectTimeout = Constants.DEFAULT_SESSION_CONNECT_TIMEOUT;

	/**
	 * Specifies the number of 'keep alive' messages which may be sent without receiving
	 * any response from the server.
	 * When this number is reached, the session is closed.
	 */
	private int serverAliveCountMax = Constants.DEFAULT_SERVER_ALIVE_COUNT_MAX;

	/**
	 * Specifies timeout (in milliseconds) after which a 'keep alive' message is sent to the SSH server.
	 */
	private int serverAliveInterval = Constants.DEFAULT_SERVER_ALIVE_INTERVAL;

	/**
	 * CLI commands timeout in milliseconds
	 */
	private long commandTimeout = Constants.DEFAULT_COMMAND_TIMEOUT;

	/**
	 * Additional properties for session.connect, i.e. StrictHostKeyChecking=no'
	 */
	private Properties properties = new Properties();

	private String comment = "";
	private String description = "";
	private String name;

	/**
	 * The path of the directory on IBM FCM where the CLI command file is kept.
	 */
	private String vmCliPath;
	/**
	 * The name of the CLI command file on IBM FCM
	 */
	private String vmCliFilename;

	public ClientParam(String hostAddress, ObjWithHref user, String username, String password, long siteId) {
		super();
		this.hostAddress = hostAddress;
		this.name = hostAddress;
		this.user = user;
		this.username = username;
		this.password = password;
		this.setSiteId(siteId);

		this.properties.put("StrictHostKeyChecking", "no");
	}

	/**
	 * @return the IBM FCMHostName
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @return the user
	 */
	public ObjWithHref getUser() {
		return user;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the channelConnectRetryCount
	 */
	public int getChannelConnectRetryCount() {
		return channelConnectRetryCount;
	}

	/**
	 * @param channelConnectRetryCount the channelConnectRetryCount to set
	 */
	public void setChannelConnectRetryCount(int channelConnectRetryCount) {
		this.channelConnectRetryCount = channelConnectRetryCount;
	}

	/**
	 * @return the sessionConnectTimeout value
	 */
	public int getSessionConnectTimeout() {
		return sessionConnectTimeout;
	}

	/**
	 * @param sessionConnectTimeout the sessionConnectTimeout to set
	 */
	public void setSessionConnectTimeout(int sessionConnectTimeout) {
		this.sessionConnectTimeout = sessionConnectTimeout;
	}

	/**
	 * @return the serverAliveCountMax
	 */
	public int getServerAliveCountMax() {
		return serverAliveCountMax;
	}

	/**
	 * @param serverAliveCountMax the serverAliveCountMax to set
	 */
	public void setServerAliveCountMax(int serverAliveCountMax) {
		this.serverAliveCountMax = serverAliveCountMax;
	}

	/**
	 * @return the serverAliveInterval
	 */
	public int getServerAliveInterval() {
		return serverAliveInterval;
	}

	/**
	 * @param serverAliveInterval the serverAliveInterval to set
	 */
	public void setServerAliveInterval(int serverAliveInterval) {
		this.serverAliveInterval = serverAliveInterval;
	}

	/**
	 * @return the commandTimeout in millisecods
	 */
	public long getCommandTimeout() {
		return commandTimeout;
	}

	/**
	 * @param commandTimeout the commandTimeout to set in millisecods
	 */
	public void setCommandTimeout(long commandTimeout) {
		this.commandTimeout = commandTimeout;
	}

	/**
	 * Get session properties.
	 * 
	 * @return Properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Set session properties.
	 * 
	 * @param properties
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Get DTO id (Cayman key)
	 * 
	 * @return DTO id (Cayman key)
	 */
	public long getSiteId() {
		return siteId;
	}

	/**
	 * Set DTO id (Cayman key)
	 * 
	 * @param siteId
	 */
	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	/**
	 * Get comment
	 * 
	 * @return comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Get description
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get name
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set comment
	 * 
	 * @param comment
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Set description
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the vmCliPath
	 */
	public String getVmCliPath() {
		return vmCliPath;
	}

	/**
	 * @param vmCliPath the vmCliPath to set
	 */
	public void setVmCliPath(String vmCliPath) {
		this.vmCliPath = vmCliPath;
	}

	/**
	 * @return the vmCliFilename
	 */
	public String getVmCliFilename() {
		return vmCliFilename;
	}

	/**
	 * @param vmCliFilename the vmCliFilename to set
	 */
	public void setVmCliFilename(String vmCliFilename) {
		this.vmCliFilename = vmCliFilename;
	}
}
