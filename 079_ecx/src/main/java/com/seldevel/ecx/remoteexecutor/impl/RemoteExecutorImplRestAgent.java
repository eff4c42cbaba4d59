/*
 * Runs one job session against a remote agent over a REST deployer: it connects, checks the agent
 * version, makes a per-session remote folder and a dated local folder, then exchanges fixed JSON
 * and log files with the agent. A command run writes input.json locally, delivers it, starts a
 * worker on a single thread and polls until it finishes, pulling status.log and progress.json into
 * the caller's callback and sending cancel.json or kill.json when the callback asks. createSession
 * must succeed before any exec call, since exec checks the initialized flag it sets. The deployer,
 * xOpts, the session id and the two folder paths are shared state reused by every transfer.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.container.restclient.ApiException;
import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.RestAgentDeployer;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.exception.RemoteExecutorRestAgentException;
import com.seldevel.ecx.remoteexecutor.impl.messages.LogMessages;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each session its own instance, so the per-session fields below (flags,
 * read offset, folders) are never shared between sessions.
 */
@Component("restAgentRemoteExecutor")
@Scope("prototype")
public class RemoteExecutorImplRestAgent implements RemoteExecutor {
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	/**
	 * Read again on every polling cycle by getPollingTimeInMillis, so a value that is not an
	 * integer fails each command run rather than the bean setup.
	 */
	@Autowired
	@Value("${remoteexecutor.pollingtime.time}")
	protected String pollingtimeinsecs;

	@Autowired
	@Value("${remoteexecutor.waitbeforeterminate.mins}")
	private String waitBeforeTerminateMinutesStringValue;

	@Autowired
	@Value("${remoteexecutor.waitmessageinterval.mins}")
	private String waitMessageIntervalStringValue;

	private static final Logger logger = LoggerFactory.getLogger(RemoteExecutorImplRestAgent.class);

	private static final String REMOTE_LOCATION = "/tmp";

	public static final String LOCAL_LOCATION = "/data/log/guestdeployer";

	/**
	 * Created in connectToRemoteHost; every delivery, retrieval, folder operation and version
	 * check goes through it.
	 */
	private Deployer deployer;

	private String remoteLocation;

	private String remoteRootFolder;

	/**
	 * The random UUID from init; the deployer treats it as the remote directory for deliveries,
	 * retrievals and folder creation and removal.
	 */
	private String remoteSessionId;

	private String localRootFolder;

	/**
	 * Options handed to the deployer on creation and on every transfer; connectToRemoteHost adds
	 * the web session id, certificate and application type to it.
	 */
	private Map<String, String> xOpts = new HashMap<String, String>();

	private boolean initialized = false;

	private Map<String, String> connectionParams;

	/**
	 * Byte offset into the local status.log already parsed, so each poll handles only messages
	 * appended since the previous poll.
	 */
	private long statusFileBytesRead = 0;

	private String remoteHost;

	private String application;

	private RemoteExecutorUtils executorUtil;

	/**
	 * Set only after cancel.json is delivered, so a failed delivery is retried on the next poll
	 * and a successful one is never repeated.
	 */
	private boolean cancelled = false;

	/**
	 * Defaults used when the injected property text cannot be parsed; also passed to the callback
	 * at the start of each exec.
	 */
	private long waitBeforeTerminateMinutes = 30;

	private long waitMessageIntervalMinutes = 30;

	/**
	 * Time of the last "still waiting" job-log message; printPeriodicMessage compares against it.
	 */
	private long lastWaitingMessageTime = 0;

	/**
	 * Same role as cancelled, for kill.json.
	 */
	private boolean terminated = false;

	/**
	 * Runs after property injection, so the string values are already present when parsed.
	 */
	@PostConstruct
	public void beanSetup() {
		try {
			// If the first parse succeeds and the second fails, the first value is kept and the
			// second stays at its default of 30.
			waitBeforeTerminateMinutes = Long.parseLong(waitBeforeTerminateMinutesStringValue);
			waitMessageIntervalMinutes = Long.parseLong(waitMessageIntervalStringValue);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.PROPERTY_INVALID_DEFAULT_MINTUES.toString());
		}
		// Starts the message interval at setup time, so the first waiting message appears one full
		// interval after the bean is created.
		lastWaitingMessageTime = System.currentTimeMillis();
		logger.info("application.common.waitbeforeterminate.minutes final value is set to " + waitBeforeTerminateMinutes
				+ " minutes ");
		logger.info("remoteexecutor.waitmessageinterval.mins final value is set to " + waitMessageIntervalMinutes
				+ " minutes ");
	}

	/**
	 * Establishes the session; the order matters because init needs remoteHost (set just below)
	 * and connectionParams, the util needs both folder paths, and the remote folder needs the
	 * connected deployer.
	 */
	public void createSession(Map<String, String> params) {
		connectionParams = params;

		String userName = connectionParams.get("GUEST_USER");
		remoteHost = connectionParams.get("GUEST_HOST");
		// A missing application type defaults to "k8s" for logging only; connectToRemoteHost still
		// puts the raw, possibly null, value into xOpts.
		application = connectionParams.get("GUEST_APPLICATION") == null ? "k8s"
				: connectionParams.get("GUEST_APPLICATION");
		logger.info("REST_CLIENT - Creating session for user '" + userName + "' to remote host '" + remoteHost
				+ "' for application '" + application + "'");

		connectToRemoteHost();
		init();
		executorUtil = new RemoteExecutorUtils(remoteRootFolder, localRootFolder, params.get("GUEST_HOST"));
		createLocalFolder();
		createRemoteFolder();

		// The version check runs after both folders exist, so a rejected agent leaves initialized
		// false and the later removeRemoteFolder call skips its work.
		if (!isLatestServiceInstalled()) {
			logger.info("REST_CLIENT - Guest tools on " + params.get("GUEST_HOST")
					+ " are not on the current version...");
			throw new XSBException("BAAS Container is at wrong version.");
		}
		initialized = true;
	}

	/**
	 * Builds the deployer from the connection parameters and makes one test call; any failure is
	 * raised as an exception and no deployer result is checked beyond that.
	 */
	private void connectToRemoteHost() {
		String userName = connectionParams.get("GUEST_USER");
		String password = connectionParams.get("GUEST_PASSWORD");
		String portString = connectionParams.get("GUEST_PORT_NUMBER");
		String webSessId = connectionParams.get("WEB_SESSION_ID");
		String certURL = connectionParams.get("GUEST_CERTIFICATE");
		String appType = connectionParams.get("GUEST_APPLICATION");
		String remoteHost = connectionParams.get("GUEST_HOST");

		int port = 0;
		try {
			// A missing or non-numeric port makes parseInt throw NumberFormatException, which is
			// wrapped so callers see the executor's own exception type.
			port = Integer.parseInt(portString);
		} catch (NumberFormatException nfe) {
			throw new RemoteExecutorRestAgentException(nfe.getMessage(), nfe);
		}

		try {

			xOpts.put("WEB_SESSION_ID", webSessId);
			xOpts.put("GUEST_CERTIFICATE", certURL);
			xOpts.put("GUEST_APPLICATION", appType);
			deployer = DeployerFactory.getDeployer(DeployerFactory.DPTYPE_RESTAGENT,
					DeployerFactory.OSType.LINUX, remoteHost, port, userName,
					password, xOpts);
		} catch (XSBException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteExecutorRestAgentException(e.getMessage(), e);
		}
		// The cast assumes the factory returns a RestAgentDeployer for DPTYPE_RESTAGENT; a failing
		// test call is logged to the job log before being raised.
		try{
			((RestAgentDeployer) deployer).connectAndTest();
		}catch(Exception e){
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_CONNECT_REST_SERVER.toString(), e.getMessage());
			throw new RemoteExecutorRestAgentException(e.getMessage(), e);
		}
	}

	/**
	 * One UUID names both the remote folder (REMOTE_LOCATION plus the UUID) and the last-but-one
	 * or last part of the local folder, tying the two together.
	 */
	private void init() {
		String uuid = UUID.randomUUID().toString();

		remoteLocation = REMOTE_LOCATION;
		remoteRootFolder = remoteLocation + File.separator + uuid;
		localRootFolder = getLocalRootFolder(uuid);
		remoteSessionId = uuid;
	}

	/**
	 * With a job session id the path is LOCAL_LOCATION/<date>/<sessionId>/<uuid>/<remoteHost>;
	 * without one it is LOCAL_LOCATION/<date>/<uuid>.
	 */
	private String getLocalRootFolder(String uuid) {
		String localRootDir = LOCAL_LOCATION + File.separator + getDateSuffix();
		String jobSessionId = connectionParams.get("sessionId");
		if (jobSessionId == null) {
			localRootDir = localRootDir + File.separator + uuid;
		} else {
			localRootDir = localRootDir + File.separator + jobSessionId + File.separator + uuid + File.separator
					+ remoteHost;

		}
		LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.ECX_LOG_DIR.toString(),
				localRootDir);
		return localRootDir;
	}

	private String getDateSuffix() {
		Calendar cal = Calendar.getInstance();
		StringBuilder currentTime = new StringBuilder();
		Formatter formatter = new Formatter(currentTime);
		// Calendar months start at 0, hence the +1; the format pads to a year-month-day string
		// with four, two and two digits.
		formatter.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		formatter.close();
		return currentTime.toString();
	}

	private void createLocalFolder() {
		Path localFolder = Paths.get(localRootFolder);

		try {
			// createDirectories also makes the dated and session parent folders and does not fail
			// if the folder already exists.
			Files.createDirectories(localFolder);
		} catch (IOException e) {
			throw new XSBException("Failed to create local folder " + localRootFolder + " for " + remoteHost + ". e="
					+ e, e);
		}
	}

	@Override
	public void deliverFile(String dirPath, String fileName) {
		ArrayList<String> supportedFiles = new ArrayList<String>();
		supportedFiles.add("input.json");
		supportedFiles.add("cancel.json");
		supportedFiles.add("kill.json");
		boolean isSupported = supportedFiles.contains(fileName);
		// The unsupported-file exception is thrown outside the try below, so it reaches the caller
		// without the "Failed to deliver" wrapping.
		if (!isSupported) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_DELIVER_FILE_UNSUPPORTED.toString(), fileName, remoteHost);
			throw new XSBException("Delivery of " + dirPath + File.separator + fileName + " to " + remoteHost
					+ " not supported.");
		}
		try {
			deployer.deliver(dirPath, fileName, remoteSessionId, fileName, xOpts);
		} catch (Exception e) {
			throw new XSBException("Failed to deliver " + dirPath + File.separator + fileName + " to " + remoteHost
					+ ". e=" + e, e);
		}
	}

	@Override
	public void deliverFile(String fromDirPath, String fromFileName, String toDirPath, String toFileName) {
		ArrayList<String> supportedFiles = new ArrayList<String>();
		supportedFiles.add("input.json");
		supportedFiles.add("cancel.json");
		supportedFiles.add("kill.json");
		boolean isSupported = supportedFiles.contains(fromFileName);
		if (!isSupported) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_DELIVER_FILE_UNSUPPORTED.toString(), fromFileName, remoteHost);
			throw new XSBException("Delivery of " + fromDirPath + File.separator + fromFileName + " to " + remoteHost
					+ " not supported.");
		}
		try {
			deployer.deliver(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
		} catch (Exception e) {
			throw new XSBException("Failed to deliver " + fromDirPath + File.separator + fromFileName + " to "
					+ remoteHost + ". e=" + e, e);
		}
	}

	@Override
	public String retrieveFile(String fileName) {
		try {
			// retrieve already throws an XSBException on failure; it is wrapped once more here
			// with this method's message.
			retrieve(remoteSessionId, fileName, localRootFolder, fileName);
		} catch (Exception e) {
			throw new XSBException("Failed to retrieve " + fileName + " from " + remoteHost + ". e=" + e.getMessage(),
					e);
		}
		return localRootFolder + File.separator + fileName;
	}

	@Override
	public String retrieveFile(String fromDirPath, String fromFileName, String toDirPath, String toFileName) {
		try {
			retrieve(fromDirPath, fromFileName, toDirPath, toFileName);
		} catch (Exception e) {
			throw new XSBException("Failed to retrieve " + fromFileName + " from " + remoteHost + ". e="
					+ e.getMessage(), e);
		}
		return toDirPath + File.separator + toFileName;
	}

	/**
	 * RemoteExecutorCallBack to be used in case there are no callbacks from
	 * internal callers.
	 */
	private RemoteExecutorCallBack dontCheckStatusFileCallBack = new RemoteExecutorCallBack() {

		@Override
		public void statusUpdate(RemoteExecutionStatus status) {
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean canBeTerminated() {
			return false;
		}

		@Override
		public boolean isCheckStatusFile() {
			return false;
		}

		@Override
		public void updateWaitBeforeTerminateInMinutes(Long value) {
		}

		@Override
		public boolean isStatusUpdateSupported() {
			return false;
		}

		@Override
		public boolean isCatalogSuccessfulItems() {
			return true;
		}

	};

	/**
	 * Prepares the local folder and connects to the remote host without
	 * creating the remote session folder.
	 */
	@Override
	public void validateSessionNoDeployment(Map<String, String> params) {
		connectionParams = params;

		try {
			// Unlike createSession, the folders are prepared before connecting, so a local folder
			// can exist even when the connection then fails.
			init();
			createLocalFolder();
		} catch (Exception e) {
			throw new XSBException("Validate session no deployment error is: " + e, e);
		}
		connectToRemoteHost();
	}

	@Override
	public <T> T exec(Object input, Class<T> opType, RemoteExecutorCallBack callBack) {
		return exec("", input, opType, callBack);
	}

	@Override
	public <T> T exec(String command, Object input, Class<T> opType, RemoteExecutorCallBack callBack) {
		if (!initialized) {
			throw new XSBException("Not established connection/initialized properly for " + remoteHost);
		}

		if (callBack != null) {
			callBack.updateWaitBeforeTerminateInMinutes(waitBeforeTerminateMinutes);
		}
		logger.info("Processing exec, command:" + command + ": local folder:" + localRootFolder);
		// input.json is rewritten locally and delivered before the run, because the remote agent
		// picks up its input from the session directory.
		createLocalJsonFile(input, "input.json");
		deployInputJson();

		// A non-zero result code is only logged here and in executeCommand; output.json is still
		// retrieved and parsed.
		long result = executeCommand(command, null, callBack, false, false, false);
		logger.info("REST_CLIENT - Command " + command + " returned with rc=" + result);

		retrieveOutputJson();

		T output = null;
		if (opType != null) {
			output = parseResults("output.json", opType);
		}
		return output;
	}

	/**
	 * Runs the command, then copies each line of the locally retrieved command.log into the job
	 * log tagged with the guest host.
	 */
	public long execOutputToJobLog(String command, String args) {
		if (!initialized) {
			throw new XSBException("Not established connection/initialized properly for " + remoteHost);
		}

		long rc = exec(command, args);

		// command.log lands here through the finally block of executeCommand; when
		// REMOTE_EXECUTOR_LOG_IS_COMPRESSED is set only command.log.gz is fetched, so this file
		// may be missing and the warning below is logged instead.
		String outFname = localRootFolder + File.separator + "command.log";
		File f = new File(outFname);
		if (f.isFile() && f.canRead()) {
			// A read error part way through is logged as a warning and does not change the
			// returned code.
			try (BufferedReader br = new BufferedReader(new FileReader(outFname));) {
				String line;
				while ((line = br.readLine()) != null) {
					LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, "[" + connectionParams.get("GUEST_HOST") + "]",
							LogMessages.SCRIPT_EXECUTION_OUTPUT, line);
				}
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.COPYING_COMMAND_OUTPUT_JOB_LOG.toString(), e);
			}

		} else {
			logger.warn("Unable to access {}, command out will not be added to job log", outFname);
		}
		return rc;
	}

	@Override
	public long exec(String cmd, Path cmdOutputFile) {
		if (!initialized) {
			throw new XSBException("Not established connection/initialized properly for " + remoteHost);
		}

		long rc = executeCommand(cmd, null, dontCheckStatusFileCallBack, true, false, true);
		Path src = null;
		try {
			src = Paths.get(localRootFolder + File.separator + "command.log");
			RemoteExecutorUtils.unCompress(src, cmdOutputFile);
		} catch (IOException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_UNCOMPRESS.toString(), src,
					cmdOutputFile, e);
		}
		return rc;
	}

	@Override
	public long exec(String command, String args) {
		if (!initialized) {
			throw new XSBException("Not established connection/initialized properly for " + remoteHost);
		}
		return executeCommand(command, args, dontCheckStatusFileCallBack, true, true, false);
	}

	@Override
	public void removeSession() {
		removeRemoteFolder();
		disconnectFromRemoteHost();
		initialized = false;
	}

	/**
	 * Only the session's own remote root may be removed; File.compareTo compares the abstract
	 * paths, so any other string, including one with a trailing separator, is rejected.
	 */
	public void removeDirectory(String directory) {
		File delDir = new File(directory);
		File remDir = new File(remoteRootFolder);

		if (delDir.compareTo(remDir) != 0) {
			throw new XSBException("Operation not supported: removal of " + directory + " on " + remoteHost + ".");
		}

		try {
			removeRemoteFolder();
		} catch (Exception e) {
			throw new XSBException("Failed to remove directory " + directory + " on " + remoteHost + ". e=" + e, e);
		}
	}

	/**
	 * Pulls one whitelisted file from the session directory; both the unsupported-file error and a
	 * deployer failure end up wrapped again by the outer catch.
	 */
	public void retrieve(String fromDirPath, String fromFileName, String toDirPath, String toFileName) {
		try {
			ArrayList<String> supportedFiles = new ArrayList<String>();
			supportedFiles.add("output.json");
			supportedFiles.add("status.json");
			supportedFiles.add("progress.json");
			supportedFiles.add("status.log");
			supportedFiles.add("command.log");
			supportedFiles.add("diag.tar.gz");
			boolean isSupported = supportedFiles.contains(fromFileName);
			if (!isSupported) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_RETRIEVE_FILE_UNSUPPORTED.toString(), fromFileName, remoteHost);
				throw new XSBException("Retrieve of " + fromFileName + " from " + remoteHost + " not supported.");
			}
			try {
				deployer.retrieve(remoteSessionId, fromFileName, toDirPath, toFileName, xOpts);
			} catch (Exception e) {
				throw new XSBException("Failed to retrieve " + fromFileName + " from " + remoteHost + ". e=" + e.getMessage(), e);
			}
		} catch (Exception e) {
			throw new XSBException("Failed to move file " + fromDirPath + "\\" + fromFileName + " on " + remoteHost
					+ " to " + toDirPath + "/" + toFileName + ". e=" + e.getMessage(), e);
		}
	}

	/**
	 * Returns true when the agent's reported version matches the local guest-apps version without
	 * its last dot-separated part, or when the marker file exists; false when the test call fails
	 * or the versions differ.
	 */
	protected boolean isLatestServiceInstalled() {
		String response = "";
		try {
			response = ((RestAgentDeployer) deployer).connectAndTest();
		} catch (Exception e) {
			logger.info("REST_CLIENT : unable to obtain the cbs agent version");
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_CBS_AGENT_UNKNOWN_VERSION.toString());
			return false;
		}
		// The response is parsed as comma-separated key=value pairs; the last pair whose key
		// starts with "VERSION=" in any case wins, taking the text after its last "=". Example:
		// "name=a,version=1.2.3" gives 1.2.3.
		String[] responseSplit = response.split(",");
		String cbsVersion = "";
		String versString = "version=".toUpperCase();
		for (int i = 0; i < responseSplit.length; i++) {
			if (responseSplit[i].toUpperCase().startsWith(versString)) {
				int len = responseSplit[i].split("=").length;
				cbsVersion = responseSplit[i].split("=")[len - 1];
			}
		}
		String currentVersion = DeployerHelper.getRPMGuestAppsVersion();
		int lastInd = currentVersion.lastIndexOf(".");
		logger.info("REST_CLIENT - comparing CBS version " + cbsVersion + " to current version " + currentVersion);
		if (cbsVersion.equals(currentVersion.substring(0, lastInd))) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.GUEST_TOOLS_ALREADY_LATEST.toString(),
					connectionParams.get("GUEST_HOST"), cbsVersion);
			return true;
		}

		// a marker file allows a version mismatch to be ignored
		File ignoreVersion = new File("/tmp/useContainerRESTignoreVersion");
		boolean bIgnoreVersion = ignoreVersion.isFile();
		if (!bIgnoreVersion) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_CBS_AGENT_WRONG_VERSION.toString(),
					connectionParams.get("GUEST_HOST"), cbsVersion, currentVersion.substring(0, lastInd));
			logger.info("REST_CLIENT - Guest tools on " + connectionParams.get("GUEST_HOST") + " at version "
					+ cbsVersion + " latest version is " + currentVersion);
			return false;
		}
		logger.info("REST_CLIENT - ignoring wrong CBS version... ");
		// The mismatch is still recorded in the job log, at INFO rather than ERROR level, before
		// the session is allowed to continue.
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ERROR_CBS_AGENT_WRONG_VERSION.toString(),
				connectionParams.get("GUEST_HOST"), cbsVersion, currentVersion.substring(0, lastInd));
		logger.info("REST_CLIENT - Guest tools on " + connectionParams.get("GUEST_HOST") + " at version " + cbsVersion
				+ " latest version is " + currentVersion);
		return true;
	}

	/**
	 * Relative paths are placed under the home directory: "data" becomes "~/data", a lone "~"
	 * becomes "~/", while "/var" and "~x" are returned unchanged.
	 */
	protected String normalizeRemoteFolder(String remoteFolder) {
		if ((!remoteFolder.startsWith("/")) && (!remoteFolder.startsWith("~"))) {
			return "~/" + remoteFolder;
		}
		if (remoteFolder.startsWith("~") && remoteFolder.length() == 1) {
			return "~/";
		}

		return remoteFolder;
	}

	protected boolean sufficientFreeSpaceOnServer(String remoteFolder) {
		throw new XSBException("Operation not supported: Query for free space on " + remoteHost + ".");
	}

	/**
	 * Writes input as JSON to the local root folder, replacing any file left from an earlier
	 * command so no stale content survives.
	 */
	private void createLocalJsonFile(Object input, String fileName) {

		try {
			String jsonInputFile = localRootFolder + File.separator + fileName;
			Path jsonFile = Paths.get(jsonInputFile);
			Files.deleteIfExists(jsonFile);

			try (FileOutputStream fpStream = new FileOutputStream(jsonInputFile)) {
				XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
				xmlJsonUtils.marshalJson(input.getClass(), input, fpStream);
				fpStream.flush();
				fpStream.close();
			}
		} catch (Exception e) {
			throw new XSBException("Failed to create discover input for " + remoteHost + ". e=" + e, e);
		}
	}

	/**
	 * Adds a job-log entry naming the host before rethrowing, so delivery failures of input.json
	 * show in the job log as well as in the exception.
	 */
	private void deployInputJson() {
		try {
			deliverFile(localRootFolder, "input.json");
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_DELIVER_INPUT_COMMAND.toString(), remoteHost, e.getMessage());
			throw new XSBException("Failed to deploy input.json for " + remoteHost, e);
		}
	}

	/**
	 * Skips cleanup for uninitialized sessions; only direct children are deleted, so a non-empty
	 * subfolder makes the final folder delete fail and be logged.
	 */
	private void removeLocalFolder() {
		if (!initialized) {
			logger.info("Session not initalized");
			return;
		}

		Path localFolder = Paths.get(localRootFolder);
		try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(localFolder);) {
			for (Path file : directoryStream) {
				Files.deleteIfExists(file);
			}
			Files.deleteIfExists(localFolder);
		} catch (IOException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_REMOVE_LOCAL_FOLDER.toString(), localFolder, e);
		}
	}

	private void disconnectFromRemoteHost() {
		if (deployer != null) {
			deployer.close();
		}
	}

	/**
	 * Creates the session directory on the agent; for ApiException the HTTP response body is
	 * logged, since it carries the server's reason.
	 */
	private void createRemoteFolder() {
		try {
			// A fresh empty map is passed here rather than the field xOpts, so the session options
			// are not sent with this call.
			Map<String, String> xOpts = new HashMap<String, String>();
			deployer.makeDirectory(remoteSessionId, xOpts);
		} catch (Exception e) {
			if (e instanceof ApiException) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_CREATE_REMOTE_DIRECTORY.toString(),
						((ApiException) e).getResponseBody());
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_CREATE_REMOTE_DIRECTORY.toString(), e.getMessage());
			}

			throw new XSBException("Failed to create remote folder for session " + remoteSessionId + " on " + remoteHost
					+ ". e=" + e, e);
		}
	}

	/**
	 * @return the polling time in milliseconds
	 */
	private long getPollingTimeInMillis() {
		// Clamps the configured seconds into the range given by the constants, then converts to
		// milliseconds; for example 5 within range gives 5000.
		long pollingtimeinsecsL = Integer.parseInt(pollingtimeinsecs);
		long pollingintervalinmilli;
		if (pollingtimeinsecsL < RemoteExecutorConstants.MIN_POLLING_TIME) {
			pollingintervalinmilli = RemoteExecutorConstants.MIN_POLLING_TIME * 1000;
		} else if (pollingtimeinsecsL > RemoteExecutorConstants.MAX_POLLING_TIME) {
			pollingintervalinmilli = RemoteExecutorConstants.MAX_POLLING_TIME * 1000;
		} else {
			pollingintervalinmilli = pollingtimeinsecsL * 1000;
		}
		return pollingintervalinmilli;
	}

	/**
	 * Runs the worker on its own thread and polls until it finishes, returning its result code;
	 * the remote logs are fetched in finally whatever the outcome.
	 */
	private long executeCommand(String command, String args, RemoteExecutorCallBack callBack,
			boolean executeCommandFromTmpFolder, boolean addRemoteFolderPathToCommand, boolean isCompressOutputLog) {
		try {
			RemoteExecutorWorkerRestAgent.CommandExecutorParamsRestAgent executorParams = new RemoteExecutorWorkerRestAgent.CommandExecutorParamsRestAgent(
					connectionParams, remoteSessionId);
			RemoteExecutorWorkerRestAgent executor = new RemoteExecutorWorkerRestAgent(executorParams, xOpts);

			ExecutorService execService = Executors.newFixedThreadPool(1);
			Future<OperationStatus> future = execService.submit(executor);
			// shutdown only stops new submissions; the submitted worker keeps running to
			// completion.
			execService.shutdown();
			Integer callbackExceptions = 0;
			// The loop sleeps before its first check, so even a quick command takes at least one
			// polling interval.
			do {
				Thread.sleep(getPollingTimeInMillis());
				// Counts consecutive failed callback rounds; one successful round resets the
				// count, so only an unbroken run up to CALLBACK_EXCEPTION_LIMIT stops the wait.
				if (performCallBacks(callBack, false) == false) {
					callbackExceptions++;
					logger.info("Callback exceptions count: " + callbackExceptions.toString());
				} else {
					callbackExceptions = 0;
				}
				printPeriodicMessage();
			} while (!future.isDone() && callbackExceptions < RemoteExecutorConstants.CALLBACK_EXCEPTION_LIMIT);

			// Reaching the limit throws while the worker thread may still be running, since it is
			// not cancelled here.
			if (!future.isDone()) {
				throw new XSBException("Failed to execute command on " + remoteHost + ". " + "Remote executor is not done, but the max number of callback exceptions is reached.");
			} else {
				// A final round with isLastCall true picks up status messages written just before
				// completion and resets the read offset for the next command.
				performCallBacks(callBack, true);
			}
			OperationStatus status;
			try {
				status = future.get();
			} catch (InterruptedException | ExecutionException e) {
				throw new XSBException("Failed to execute command on " + remoteHost + ". e=" + e, e);
			}
			long result = status.getResultCode();
			if (result != 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ERROR_CBS_AGENT_COMMAND_FAILED.toString(), remoteHost);
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.COMMAND_EXECUTED_FAILED_RETURN_CODE.toString(), remoteHost, result);
			}
			return result;
		} catch (Exception e) {
			throw new XSBException("Failed to execute command on " + remoteHost + ". e=" + e, e);
		} finally {
			// The file name gets a ".gz" suffix whenever the REMOTE_EXECUTOR_LOG_IS_COMPRESSED key
			// is present, whatever its value.
			retrieveFileForLogCollect("command.log"
					+ (connectionParams.containsKey("REMOTE_EXECUTOR_LOG_IS_COMPRESSED") ? ".gz" : ""));
			retrieveFileForLogCollect("diag.tar.gz");
		}
	}

	/**
	 * Logs a waiting message at most once per interval; with 30 minutes the next message is due
	 * 1,800,000 ms after the last one.
	 */
	private void printPeriodicMessage() {
		if (lastWaitingMessageTime == 0)
			lastWaitingMessageTime = System.currentTimeMillis();
		long currentTimeMs = System.currentTimeMillis();
		long nextMessageTime = lastWaitingMessageTime + waitMessageIntervalMinutes * 60 * 1000;
		if (nextMessageTime <= currentTimeMs) {
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
					LogMessages.WAITING_FOR_REMOTE_COMMAND.toString(), remoteHost);
			lastWaitingMessageTime = currentTimeMs;
		}
	}

	/**
	 * Retrieval failures here only exclude the file from log collection and never override the
	 * command's own result or exception.
	 */
	private void retrieveFileForLogCollect(String fileName) {
		Future<?> task = null;
		ExecutorService executorService = RemoteExecutorUtils.submitFreeGuestdeployerLogSpaceTask(task);
		try {
			retrieve(remoteRootFolder, fileName, localRootFolder, fileName);
		} catch (Exception e) {
			logger.info("REST_CLIENT - " + fileName + " excluded from log collect. e=" + e.getMessage());
		} finally {
			// Waiting in finally ensures the log-space task started above is awaited even when the
			// retrieve fails.
			RemoteExecutorUtils.waitForFreeGuestdeployerLogSpaceTask(executorService);
		}
	}

	/**
	 * @param callBack
	 * @param isLastCall
	 *            true for the final call after the command has finished
	 * @return false if retrieving or processing the status failed
	 */
	private boolean performCallBacks(RemoteExecutorCallBack callBack, boolean isLastCall) {
		// With a null callback nothing is cancelled or terminated, but status.log is still read
		// and its messages processed.
		if (callBack != null) {
			// Cancel and terminate are each sent at most once successfully, guarded by their
			// flags, so calling them on every poll is harmless.
			if (callBack.isCancelled()) {
				cancelRemoteCommand(callBack.isCatalogSuccessfulItems());
			}
			if (callBack.canBeTerminated()) {
				terminateRemoteCommand();
			}
			if (callBack.isCheckStatusFile() == false) {
				return true;
			}
		}
		try {
			// Each poll fetches the whole status.log again; the saved offset makes the parser skip
			// bytes already handled. Example: a first file of 120 bytes is parsed from 0, then the
			// offset becomes 120 for the next poll.
			retrieve(remoteRootFolder, "status.log", localRootFolder, "status.log");
			List<RemoteExecutorUtils.StatusMessage> statusMessages = executorUtil
					.parseResults("status.log", statusFileBytesRead);
			statusFileBytesRead = new File(localRootFolder + File.separator + "status.log")
					.length();
			// The last call resets the offset for the next command, whether or not it finds new
			// messages.
			if (isLastCall) { // if all messages are in so need get reset
				// statusFileBytesRead for next execution
				statusFileBytesRead = 0;
			}
			// progress.json is fetched and the messages processed only when new status lines have
			// arrived.
			if (statusMessages.isEmpty()) {
				return true;
			}

			if (callBack != null && callBack.isStatusUpdateSupported()) {
				try {
					retrieve(remoteRootFolder, "progress.json", localRootFolder, "progress.json");
					RemoteExecutionStatus execStatus = parseResults("progress.json", RemoteExecutionStatus.class);
					callBack.statusUpdate(execStatus);
				} catch (Exception e) {
					logger.info("REST_CLIENT - failed to retrieve/process progress.json. e=" + e.getMessage());
					return false;
				}
			}

			// Messages are processed after the progress update, so the callback sees the new
			// progress state first.
			executorUtil.processMessages(statusMessages);
		} catch (Exception e) {
			logger.info("REST_CLIENT - Failed to process status/messages from new log file. e=" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Delivers kill.json built from the same command object as a cancel, with default content; a
	 * delivery failure is logged and retried on the next poll.
	 */
	private void terminateRemoteCommand() {
		if (terminated) {
			return;
		}
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.REQUESTING_REMOTE_COMMAND_TERMINATION.toString());
		RemoteExecutorCancelCommand cancel = new RemoteExecutorCancelCommand();
		createLocalJsonFile(cancel, "kill.json");
		try {
			deliverFile(localRootFolder, "kill.json");
			terminated = true;
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_DELIVER_TERMINATE_COMMAND.toString(), remoteHost, e);
		}
	}

	// requests cancellation of the remote command, optionally cataloging
	// successful items
	@Override
	public void cancelRemoteCommand(boolean catalogSuccessfulItem) {
		if (cancelled) {
			return;
		}
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.REQUESTING_REMOTE_COMMAND_CANCELLATION.toString());

		RemoteExecutorCancelCommand cancel = new RemoteExecutorCancelCommand();
		if (catalogSuccessfulItem) {
			cancel.setCatalogSuccessfulItems(true);
		} else {
			cancel.setCatalogSuccessfulItems(false);
		}
		createLocalJsonFile(cancel, "cancel.json");
		try {
			deliverFile(localRootFolder, "cancel.json");
			cancelled = true;
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_DELIVER_CANCEL_COMMAND.toString(), remoteHost, e);
		}
	}

	@Override
	public void cancelRemoteCommand() {
	}

	/**
	 * A failure is logged to the job log and rethrown unchanged, so exec fails without parsing
	 * output.
	 */
	private void retrieveOutputJson() {
		try {
			retrieveFile("output.json");
		} catch (Exception e) {
			logger.info("REST_CLIENT - Failed to retrieve output.json. e=" + e.getMessage());
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_RETRIEVE_OUTPUT_FILE.toString(), remoteHost);
			throw e;
		}
	}

	/**
	 * Skips for uninitialized sessions and removes the remote folder only when the deployer
	 * configuration asks for guest cleanup; errors are logged, never thrown.
	 */
	private void removeRemoteFolder() {
		if (!initialized) {
			logger.info("REST_CLIENT - removeRemoteFolder() - Skipping it because the session is not initalized");
			return;
		}
		try {
			if (deployer.getConfiguration().isCleanUpGuest()) {
				Map<String, String> xOpts = new HashMap<String, String>();
				deployer.removeDirectory(remoteSessionId, xOpts);
			}
		} catch (Exception e) {
			if (e instanceof ApiException) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_REMOVE_FOLDER.toString(),
						remoteRootFolder, remoteHost, ((ApiException) e).getResponseBody());
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_REMOVE_FOLDER.toString(),
						remoteRootFolder, remoteHost, e.getMessage());
			}
		}
	}

	/**
	 * A missing file returns null rather than failing; a file that exists but cannot be parsed
	 * raises XSBException.
	 */
	private <T> T parseResults(String fileName, Class<T> opType) {
		String jsonOpFile = localRootFolder + File.separator + fileName;
		Path path = Paths.get(jsonOpFile);
		if (!Files.exists(path)) {
			return null;
		}

		XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
		T output = null;
		try {
			output = xmlJsonUtils.unmarshalJson(opType, jsonOpFile);
		} catch (Exception e) {
			logger.info("Parsing output failed for " + remoteHost + ". e=" + e.getMessage());
			throw new XSBException("Failed to parse command output for " + remoteHost + ". Parsing output failed.", e);
		}

		return output;
	}

	@Override
	public void uninstallService() {
		throw new XSBException("Operation not supported: Uninstall service on remote host " + remoteHost);
	}

	@Override
	public int getRemoteDeployerPort() {
		throw new XSBException("Not implemented");
	}

	/**
	 * The remote session path as built in init, REMOTE_LOCATION plus the UUID.
	 */
	public String getTemporaryWorkingDirectory() {
		return remoteRootFolder;
	}

	@Override
	public String getLocalWorkingDirectory() {
		return localRootFolder;
	}

	@Override
	public String getECXAddress() {
		try {
			// Any exception here, including a missing configuration value, is caught below and
			// yields an empty string.
			if (!deployer.getConfiguration().getEcxAddress().isEmpty()) {
				logger.info("ECX Address from deployer config " + deployer.getConfiguration().getEcxAddress());
				return deployer.getConfiguration().getEcxAddress();
			}

			String ecxHost = null;
			try {
				// A preference lookup failure is logged and the search moves on to the next
				// source.
				ecxHost = (String) (preferenceServiceFactory.getService())
						.getValue("pref.general.sppserverip");
			} catch (Exception e) {
				logger.info("Get spp address failed.", e);
			}
			if (ecxHost != null && !ecxHost.isEmpty()) {
				logger.info("Address from global preference " + ecxHost);
				return ecxHost.trim();
			}

			String dnsAddress = getAddressFromHost();
			if (dnsAddress != null && !dnsAddress.isEmpty()) {
				logger.info("ECX Address from hostname " + dnsAddress);
				return dnsAddress.trim();
			}

			String nicIP = getNicIPAddress();
			if (nicIP != null && !nicIP.isEmpty()) {
				logger.info("ECX Address from NIC " + nicIP);
				return nicIP.trim();
			}
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_HOST_ADDRESS_APPLIANCE.toString());
			return "";
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_HOST_ADDRESS.toString(),
					e.getMessage());
			return "";
		}
	}

	/**
	 * Method to get the addr using the -A option for the hostname command.
	 */
	private String getAddressFromHost() {
		// Takes the first non-empty output line and returns its first space-separated token, so
		// output "alpha beta" gives "alpha"; no output gives an empty string.
		ProcessBuilder procesbuilder = new ProcessBuilder("/bin/hostname", "-A");
		// Merging stderr into stdout means an error line from the command could be returned as the
		// address.
		procesbuilder.redirectErrorStream(true);
		Process process = null;
		try {
			process = procesbuilder.start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			String dnsName = "";
			while ((line = br.readLine()) != null) {
				if (!line.isEmpty()) {
					dnsName = line;
					break;
				}
			}
			String dnsResult = dnsName.trim();
			String[] dns = dnsResult.split(" ");
			logger.info("ECX Address from ECX_HOST " + dns[0]);
			return dns[0].trim();
		} catch (IOException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_ADDRESS_HOSTNAME.toString(),
					e.getMessage());
			return "";
		}
	}

	/**
	 * Method to get the NIC IP Address.
	 */
	private String getNicIPAddress() {
		try {
			for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces
					.hasMoreElements();) {
				NetworkInterface iface = ifaces.nextElement();
				for (Enumeration<InetAddress> addresses = iface.getInetAddresses(); addresses.hasMoreElements();) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.UNABLE_GET_ADDRESS_NETWORKINTERFACES.toString(),
					e.getMessage());
			return "";
		}
		return "";
	}

	/**
	 * Replaces the shared options map; a deployer created earlier keeps the map it was given,
	 * while later transfers and connectToRemoteHost use the new one.
	 */
	public void setxOpts(Map<String, String> xOpts) {
		this.xOpts = xOpts;
	}
}
