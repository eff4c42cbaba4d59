/*
 * Runs commands and agent operations on a Windows guest through a Deployer, moving JSON and log
 * files between a local folder and a per-session remote working folder. createSession reads the
 * connection map, connects, resolves the appliance address and folder names, and creates both
 * folders. It then compares the guest tools version with the expected one and delivers tools
 * archives when they differ, running pre- and post-upgrade agent commands around the install when
 * the guest supports them. The exec variants write and deliver input.json, start the command
 * through executeCommand, and poll every 10 seconds while callbacks read progress.json and
 * status.log; some variants then fetch and parse output.json. The deployer, the shared xOpts map,
 * the folder names, the status.log offset and the cancel/terminate flags are instance state, so
 * createSession must run before the exec methods and removeSession ends the session.
 */
package com.seldevel.ecx.remoteexecutor.impl.winrm;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.common.ECXAgentConfiguration;
import com.seldevel.ecx.deploy.common.ECXAgentConfiguration.AgentVersion;
import com.seldevel.ecx.deploy.common.ExecuteRequest;
import com.seldevel.ecx.deployerconfiguration.DeployerParameters;
import com.seldevel.ecx.deployerconfiguration.DeployerParametersFactory;
import com.seldevel.ecx.deployerconfiguration.impl.DeployerParametersFactoryImpl;
import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.impl.RemoteExecutorCancelCommand;
import com.seldevel.ecx.remoteexecutor.impl.RemoteExecutorConstants;
import com.seldevel.ecx.remoteexecutor.impl.RemoteExecutorPostUpgradeCommand;
import com.seldevel.ecx.remoteexecutor.impl.RemoteExecutorPreUpgradeCommand;
import com.seldevel.ecx.remoteexecutor.impl.RemoteExecutorUtils;
import com.seldevel.ecx.remoteexecutor.impl.XmlJsonUtils;
import com.seldevel.ecx.remoteexecutor.impl.messages.LogMessages;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.commons.InvalidHostNameAuthException;
import com.syncsort.dp.xsb.commons.InvalidUserNamePasswordAuthException;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Matcher;

import javax.annotation.PostConstruct;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup its own instance, so the deployer connection, folder names
 * and cancel flags here belong to one guest session.
 */
@Component("winrmWindowsRemoteExecutor")
@Scope("prototype")
public class RemoteExecutorImplWinRM implements RemoteExecutor {

		/**
		 * Agent executable run from the remote tools directory by the object-based exec overloads
		 * and by the pre- and post-upgrade commands.
		 */
		private final static String WINDOWS_AGENT = "winagent.exe";

		private static final Logger logger = LoggerFactory.getLogger(RemoteExecutorImplWinRM.class);

		/**
		 * Supplies the WinRM port, the appliance address fallback and the list of applications
		 * whose diag.zip is skipped.
		 */
		@Autowired
		private PreferenceServiceFactory preferenceServiceFactory;

		/**
		 * Raw property text; beanSetup parses it into waitBeforeTerminateMinutes, and the
		 * 30-minute default stays if parsing fails.
		 */
		@Autowired
		@Value("${remoteexecutor.waitbeforeterminate.mins}")
		private String waitBeforeTerminateMinutesStringValue;

		/**
		 * Raw property text parsed into waitMessageIntervalMinutes by beanSetup.
		 */
		@Autowired
		@Value("${remoteexecutor.waitmessageinterval.mins}")
		private String waitMessageIntervalStringValue;

		/**
		 * Live connection to the guest; it stays null until connectToRemoteHost runs and is
		 * replaced on every reconnect, so every remote step depends on a prior connect.
		 */
		private Deployer deployer;

		// The users can set other x-options
		private Map<String, String> xOpts = new HashMap<String, String>();

		// Remote working directory
		private String remoteWorkingDirectory;

		//The location where executor logs will be placed during log-collect
		public String executorLogDir;

		// Local directory
		private String localRootFolder;

		/**
		 * Guest user type copied into each ExecuteRequest input; createSession sets it to "APPS"
		 * when the parameter is missing or empty.
		 */
		private String userType;

		/**
		 * Guest application name; it picks the version file and tools archive and defaults to
		 * "sql" when GUEST_APPLICATION is absent.
		 */
		private String application;

		// A remote bin directory
		private String remoteToolsDirectory;

		// APPS directory
		private String remoteInstallDirectory;
		/**
		 * Same path as remoteToolsDirectory; for the "exch" application the win-incremental
		 * archive is delivered here.
		 */
		private String remoteWinIncrDirectory;

		/**
		 * True only after createSession completes, including tool deployment, and false again
		 * after removeSession; the public exec methods refuse to run while it is false.
		 */
		private boolean initialized = false;

		/**
		 * Caller's map kept by reference; connectToRemoteHost and validateSessionNoDeployment
		 * write GUEST_PORT_NUMBER and DoNotCheckService back into it.
		 */
		private Map<String, String> connectionParams;

		/**
		 * Byte offset into the local status.log that has already been parsed; executeCommand
		 * resets it to 0 because each command writes a new status.log.
		 */
		private long statusFileBytesRead = 0;

		/**
		 * Guest host name taken from GUEST_HOST in createSession, used for messages and for
		 * RemoteExecutorUtils.
		 */
		private String remoteHost;

		/**
		 * Optional certificate fingerprint, copied into xOpts and into every ExecuteRequest built
		 * by executeCommand.
		 */
		private String certificateFingerprint;

		private List<String> fileExceptionList = new ArrayList<String>();

		/**
		 * Last version parsed from a retrieved version file by isServiceInstalled.
		 */
		private AgentVersion agentVersion;

		private RemoteExecutorType executorType;

		/**
		 * Appliance address resolved on each connectAndCreateFolders and sent to the guest in
		 * every request input.
		 */
		private String ecxAddress;

		/**
		 * When EXCEPTION_ON_ERROR parses as true, a nonzero result code from executeCommand throws
		 * instead of only being logged.
		 */
		private boolean exceptionOnError = false;

		/**
		 * Parses and processes status.log messages; rebuilt on each connectAndCreateFolders so it
		 * sees the current folder names.
		 */
		private RemoteExecutorUtils executorUtil;

		/**
		 * Set only after cancel.json is delivered; it makes cancellation one-shot and is required
		 * before termination is tried.
		 */
		private boolean cancelled = false;
		/**
		 * Set only after kill.json is delivered, so termination is requested at most once.
		 */
		private boolean terminated = false;

		/**
		 * Minutes passed to the callback in exec through updateWaitBeforeTerminateInMinutes.
		 */
		private Long waitBeforeTerminateMinutes = 30L;
		/**
		 * Minimum minutes between "waiting for remote command" job-log messages while polling.
		 */
		private long waitMessageIntervalMinutes = 30L;
		/**
		 * Time of the last waiting message in milliseconds; 0 means the first poll has not
		 * happened yet.
		 */
		private long lastWaitingMessageTime = 0;

		/**
		 * Set from ENFORCE_EXCEPTION_LIMIT; only when it is true do failed callback rounds count
		 * toward the polling limit.
		 */
		private boolean useExceptionLimitOnCallback = false;

		// Timeout passed to the deployer when delivering the cancel/kill files
		private Long executeTimeout = 1800000L;

		/**
		 * Runs after injection. Both values are parsed in one try: if the first parses and the
		 * second fails, the first keeps its parsed value and the second stays 30; if the first
		 * fails, neither value changes.
		 */
		@PostConstruct
		public void beanSetup() {
				try {
						this.waitBeforeTerminateMinutes = Long.parseLong(waitBeforeTerminateMinutesStringValue);
						this.waitMessageIntervalMinutes = Long.parseLong(waitMessageIntervalStringValue);
				} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.PROPERTY_INVALID_DEFAULT_MINTUES.toString());
				}
				logger.info("application.common.waitbeforeterminate.minutes final value is set to " + this.waitBeforeTerminateMinutes + " minutes");
				logger.info("remoteexecutor.waitmessageinterval.mins final value is set to " + this.waitMessageIntervalMinutes + " minutes "
								);
		}

		//
		// Call-back that does not check the status file and always catalogs successful items
		//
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

				// Returning false makes performCallBacks return true right after its cancel
				// checks, so progress.json and status.log are never fetched for plain command
				// runs; isCancelled is always false here, so the other flags are never consulted.
				@Override
				public boolean isCheckStatusFile() {
						return false;
				}

				@Override
				public void updateWaitBeforeTerminateInMinutes(Long waitToTerminateMinutes) {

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
		 * Deployer type name handed to DeployerFactory; the constructor replaces this default with
		 * the value configured for the executor type.
		 */
		protected String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_VMWARE;

		/**
		 * Default guest tools prefix; connectAndCreateFolders overwrites it from the deployer
		 * configuration when that is readable.
		 */
		protected String ECX_GUEST_PREFIX = "c:\\ProgramData\\ECX\\ecxTools";
		/**
		 * Local folder holding the tools archives that deployFiles delivers; rebuilt from the
		 * configured guest tools path on connect.
		 */
		protected String ECX_HOST_GUESTTOOLS_FOLDER = "/opt/ECX/guesttools/windows/x64/tools";
		protected String ECX_HOST_GUESTHWPROVIDER_FOLDER = "/opt/ECX/guesttools/windows/x64/provider";

		/**
		 * Reads the deployer type from the parameters configured for the executor type and records
		 * the file names added to fileExceptionList.
		 */
		public RemoteExecutorImplWinRM(RemoteExecutorType executorType) {

			  DeployerParametersFactory deployerConfigurationFactory = new DeployerParametersFactoryImpl();
				DeployerParameters configuration = deployerConfigurationFactory.getDeployerConfiguration(executorType);
				ECX_REMOTE_DEPLOYER = configuration.getEcxRemoteDeployer();
				this.executorType = executorType;

				// Add the list of files that should not be delivered
				fileExceptionList.add("ecxcommand.exe");
				fileExceptionList.add("NetworkTools.exe");
				fileExceptionList.add("WMI.dll");
				fileExceptionList.add("catalogicvssprovider.dll");
				fileExceptionList.add("catalogicvssprovider.tlb");
				fileExceptionList.add("catalogicvssproviderps.dll");
				fileExceptionList.add("register_vss_provider.vbs");

		}

		/**
		 * Reads the guest version file. With a type it tries ".version-<type>" and then
		 * ".version"; without one it tries only ".version". Each candidate is fetched with
		 * deleteOnGuest false, so the guest copy stays, and is stored locally as .version. The
		 * first file that retrieves and parses decides the result: latest is true only when its
		 * version equals the expected version, ignoring case. If every candidate fails, the result
		 * has latest false and no version.
		 */
		@SuppressWarnings("unused")
		protected AgentVersion isServiceInstalled(String versionFileDirectory, String type) {
				AgentVersion guestAgentVersion = new AgentVersion();
				Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
				xOpts.put("deleteOnGuest", "false");
				// Example: type "sql" gives the candidates ".version-sql" then ".version".
				String[] versionFiles = type != null ? new String[] { versionFileName(type), versionFileName(null) } : new String[] { versionFileName(null) };
				String version = "";
				for (String versionFile : versionFiles) {
						// Get the remote agent version
						try {
								logger.info("Retrieving version file [" + versionFile + "]");
								// Uses a copy of xOpts so deleteOnGuest=false does not leak into
								// the shared options.
								deployer.retrieve(versionFileDirectory, versionFile,
												localRootFolder, ".version", xOpts);

								// Parse the output json;
								ObjectMapper mapper = new ObjectMapper()
												.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

								try {
										agentVersion = mapper.readValue(new File(localRootFolder
														+ "/.version"), AgentVersion.class);
										version = agentVersion.getVersion();
										guestAgentVersion = agentVersion;
								} catch (Exception e) {
										// A parse failure moves on to the next candidate file
										// instead of returning.
										logger.info("Unable to determine guest " + type + " version");
										guestAgentVersion.setLatest(false);
										continue;
								}
						} catch (Exception e) {
								logger.info("Guest Service version unknown for " + type);
								guestAgentVersion.setLatest(false);
								continue;
						}

						// Expected tools version of the appliance; a guest version matching it
						// needs no update.
						String currentVersion = DeployerHelper.getRPMGuestAppsVersion();

						// An empty version string always counts as out of date.
						if (!version.isEmpty() && version.equalsIgnoreCase(currentVersion)) {
								logger.info("Guest " + type + " is at latest version " + version);
								guestAgentVersion.setLatest(true);
								guestAgentVersion.setVersion(version);
								return guestAgentVersion;
						} else {
								logger.info("Guest " + type + " at " + version + " latest version is " + currentVersion);
								guestAgentVersion.setLatest(false);
								return guestAgentVersion;
						}
				}
				return guestAgentVersion;
		}

		/**
		 * Connects first because every later step reads deployer.getConfiguration(). Folder names
		 * must exist before RemoteExecutorUtils and the local folder are created, and the remote
		 * folder is created last. deployFiles calls this again after the upgrade commands, so each
		 * call reconnects and, when the configuration is readable, uses a fresh UUID working
		 * folder.
		 */
		private void connectAndCreateFolders() {
				connectToRemoteHost();

				try {
						// If the configuration cannot be read, the previous prefix and host folder
						// values remain.
						ECX_GUEST_PREFIX = deployer.getConfiguration().getWindowsGuestToolsWorkingDir() + "\\" + deployer.getConfiguration().getEcxToolsPrefix();
						ECX_HOST_GUESTTOOLS_FOLDER = deployer.getConfiguration().getEcxGuestToolsPath() + "/windows/x64/tools";
						ECX_HOST_GUESTHWPROVIDER_FOLDER = deployer.getConfiguration().getEcxGuestToolsPath() + "/windows/x64/provider";
				} catch (Exception e) {
						// ignore; keep the defaults
				}

				// Get the ECX address to be used on the guest.
				ecxAddress = getECXAddress();

				// Initialize remote and local folder information
				setFolderNames();

				// Built after setFolderNames so status.log parsing uses the current working
				// folders.
				executorUtil = new RemoteExecutorUtils(remoteWorkingDirectory, localRootFolder, remoteHost);

				createLocalFolder();

				try {
						// Install path is installDir\company\product with tools in a subfolder; if
						// the configuration throws, these stay null or at their previous values.
						this.remoteInstallDirectory = deployer.getConfiguration().getInstallDir() + "\\" + deployer.getConfiguration().getInstallCompanyName() + "\\" + deployer.getConfiguration().getInstallProductName();
						this.remoteToolsDirectory = remoteInstallDirectory + "\\tools";
						this.remoteWinIncrDirectory = remoteToolsDirectory;
				} catch (Exception e) {
						logger.info("remoteInstallDirectory and remoteToolsDirectory not set", e);
				}

				// Create temp folder on remote host
				createRemoteFolder();
		}

		/**
		 * Opens the session: reads the connection parameters, connects and creates folders, then
		 * checks and deploys the tools. initialized becomes true only at the end, so a failure in
		 * deployFiles leaves the session unusable for exec.
		 */
		@Override
		public void createSession(final Map<String, String> params) {
				logger.info("Initializing remoteDeployer " + this.hashCode());

				// Get the connection parameters
				this.connectionParams = params;
				this.remoteHost = connectionParams.get("GUEST_HOST");
				this.userType = connectionParams.get("GUEST_USERTYPE");

				// Only the exact lowercase string "true" turns the callback exception limit on.
				if ((params.get("ENFORCE_EXCEPTION_LIMIT") != null) && params.get("ENFORCE_EXCEPTION_LIMIT").equals("true")) {
						useExceptionLimitOnCallback = true;
				}

				// A missing GUEST_APPLICATION defaults to "sql", which also decides the version
				// file and tools archive names.
				this.application = connectionParams.get("GUEST_APPLICATION") == null ? "sql" : connectionParams.get("GUEST_APPLICATION");
				this.certificateFingerprint = connectionParams.get("GUEST_PUB_KEY_FINGERPRINT");
				if (this.certificateFingerprint != null) {
						// Add it to x-opts
						this.xOpts.put("GUEST_PUB_KEY_FINGERPRINT", this.certificateFingerprint);
				}

				String exceptionError = connectionParams.get("EXCEPTION_ON_ERROR");
				// Boolean.parseBoolean yields true only for "true" in any case; any other text
				// turns exceptions off.
				if (exceptionError != null) {
						this.exceptionOnError = Boolean.parseBoolean(exceptionError);
				}

				if ((userType == null) || userType.isEmpty()) {
						userType = "APPS";
				}

				// Tools deployment needs the folders and the connection set up here, so the order
				// cannot change.
				connectAndCreateFolders();

				// Deploy the CLI tools (ecxcommand.exe and other tools)
				deployFiles(this.application);

				this.initialized = true;
				logger.info("Initialized remoteDeployer " + this.hashCode());

		}

		/**
		 * Checks connectivity and credentials without installing tools: connects, then creates and
		 * removes a test folder. It leaves remoteHost, the folder names and initialized untouched.
		 */
		@Override
		public void validateSessionNoDeployment(final Map<String, String> params) {
				// Get the connection parameters
				this.connectionParams = params;
				// Writes into the caller's map, which connectToRemoteHost then passes to
				// DeployerFactory.
				this.connectionParams.put("DoNotCheckService", "true");
				// Any connect, create or remove failure surfaces as an XSBException.
				connectToRemoteHost();
				// Create and remove a dummy folder on the guest to verify the connection
				makeDirectory("SPPAgent-checkWinRM");
				removeDirectory("SPPAgent-checkWinRM");

		}

		/**
		 * Runs the default Windows agent with the given input object.
		 */
		@Override
		public <T> T exec(Object input, Class<T> opType, RemoteExecutorCallBack callBack) {
				return exec(WINDOWS_AGENT, input, opType, callBack);
		}

		/**
		 * Delegates with ignoreInitialize false, so createSession must already have completed.
		 */
		@Override
		public <T> T exec(String command, Object input, Class<T> opType, RemoteExecutorCallBack callBack) {

				// For WinRM, default to not ignoring initialization (createSession has been invoked before this method is called)
				return exec(command, input, opType, callBack, false);
		}

		/**
		 * Writes input.json locally, delivers it, runs the command from the tools directory
		 * without output redirection, retrieves output.json and parses it. ignoreInitialize lets
		 * the upgrade commands run during createSession before initialized is set.
		 * retrieveOutputJson throws when output.json cannot be fetched, even if opType is null.
		 */
		public <T> T exec(String command, Object input, Class<T> opType, RemoteExecutorCallBack callBack, boolean ignoreInitialize) {
				if (!this.initialized && !ignoreInitialize) {
						throw new XSBException(
										"Not established connection/initialized properly for " + this.remoteHost + " " + this.hashCode());
				}

				// Tells the callback how long to wait before it may allow termination.
				if (callBack != null) {
						callBack.updateWaitBeforeTerminateInMinutes(waitBeforeTerminateMinutes);
				}

				// Create the local json input file
				createLocalJsonFile(input, "input.json");

				// Deploy the input.json to the remote host
				deployInputJson();

				// Run the remote operation (with callbacks)
				executeCommand(command, null, callBack, true, false, false, false); // run from tools dir

				// Retrieve the output.json file to the local working folder
				retrieveOutputJson();

				// Parse the output json;
				T output = null;
				// A null opType skips parsing and returns null; parseResults also returns null
				// when the local file is missing.
				if (opType != null) {
						output = parseResults("output.json", opType);
				}
				return output;

		}

		/**
		 * Runs the command from the working folder with output redirected to command.log, then
		 * copies each line of the retrieved log into the job log under the guest host name. It
		 * returns the remote exit code.
		 */
		@Override
		public long execOutputToJobLog(String command, String args) {
				if (!this.initialized) {
						throw new XSBException(
										"Not established connection/initialized properly for " + this.remoteHost + " " + this.hashCode());
				}

				// Relies on the finally block of executeCommand, which tries command.zip first and
				// falls back to fetching command.log itself.
				long rc = executeCommand(command, args, dontCheckStatusFileCallBack, false, true, false, false);

				// Output the command output to job log
				final String outFname = localRootFolder + File.separator + "command.log";
				final File f = new File(outFname);
				// A missing or unreadable log is only warned about; the exit code is still
				// returned.
				if (f.isFile() && f.canRead()) {

						// The BOMInputStream looks only for a UTF-16LE byte order mark; if one is
						// found it is stripped and that charset is used, otherwise the text is
						// read as UTF-8.
						try (BOMInputStream bis = new BOMInputStream(new FileInputStream(outFname),
										ByteOrderMark.UTF_16LE)) {
								try (BufferedReader br = new BufferedReader(
												new InputStreamReader(new BufferedInputStream(bis), bis.getBOM() == null ? StandardCharsets.UTF_8.name()
														: bis.getBOM().getCharsetName()))) {
										for (String line; (line = br.readLine()) != null;) {
												LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, "[" + this.connectionParams.get("GUEST_HOST") + "]",
																LogMessages.SCRIPT_EXECUTION_OUTPUT, line);
										}
								}
						} catch (Exception e) {
								LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.COPYING_COMMAND_OUTPUT_JOB_LOG.toString(), e);
						}

				} else {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_ACCESS_COMMAND_OUT.toString(), outFname, command);
				}

				return rc;
		}

		/**
		 * Runs the command as given, with no directory prefix, through PowerShell, with output
		 * redirected and compressed. The local command.log path is then handed to
		 * RemoteExecutorUtils.unCompress with the target file.
		 */
		@Override
		public long exec(String command, Path cmdOutputFile) {
				if (!this.initialized) {
						throw new XSBException(
										"Not established connection/initialized properly for " + this.remoteHost + " " + this.hashCode());
				}

				// Run the remote command and capture the exit code.
				long rc = executeCommand(command, null, dontCheckStatusFileCallBack, null, true, true, true);

				// Kept outside the try so the warning can name the source path.
				Path src = null;
				try {
						// Uncompress the retrieved command output into the requested file
						src = Paths.get(localRootFolder + File.separator + "command.log");
						// A failure here is only logged as a warning; the exit code is returned
						// either way.
						RemoteExecutorUtils.unCompress(src, cmdOutputFile);
				} catch (IOException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_UNCOMPRESS.toString(),
										src, cmdOutputFile, e);
				}

				return rc;
		}

		/**
		 * Runs a command from the working folder with arguments and no redirection; status files
		 * are not read because of the non-checking callback.
		 */
		@Override
		public long exec(String command, String args) {

				if (!this.initialized) {
						throw new XSBException(
										"Not established connection/initialized properly for " + this.remoteHost + " " + this.hashCode());
				}

				// Run the remote command
				return executeCommand(command, args, dontCheckStatusFileCallBack, false, false, false, false);
		}

		/**
		 * Copies a file from the remote working folder into the local folder under the same name
		 * and returns its local path; failures are rethrown as an XSBException that carries only
		 * the message.
		 */
		public String retrieveFile(String fileName) {
				try {
						deployer.retrieve(remoteWorkingDirectory, fileName,
										localRootFolder, fileName, xOpts);
				} catch (Exception e) {
						throw new XSBException(e.getMessage());
				}
				return localRootFolder + File.separator + fileName;
		}

		/**
		 * Same as retrieveFile with explicit source and destination; the returned path joins
		 * toDirPath and toFileName with the local separator.
		 */
		@Override
		public String retrieveFile(String fromDirPath, String fromFileName, String toDirPath, String toFileName) {
				try {
						deployer.retrieve(fromDirPath, fromFileName,
										toDirPath, toFileName, xOpts);
				} catch (Exception e) {
						throw new XSBException(e.getMessage());
				}
				return toDirPath + File.separator + toFileName;
		}

		/**
		 * Uploads a local file into the remote working folder.
		 */
		@Override
		public void deliverFile(String dirPath, String fileName) {
				try {
						// The copy keeps the per-call renameAfterUpload and
						// createParentDirectories flags out of the shared xOpts.
						Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
						xOpts.put("renameAfterUpload", "true");
						xOpts.put("createParentDirectories", "true");
						deployer.deliver(dirPath, fileName, remoteWorkingDirectory, fileName, xOpts);
						return;
				} catch (Exception e) {
						throw new XSBException("Failed to deliver " + dirPath + File.separator + fileName + " to "
										+ remoteHost + ". e=" + e, e);
				}
		}

		/**
		 * Uploads a local file to any remote path, creating parent directories as needed.
		 */
		@Override
		public void deliverFile(String fromDirPath, String fromFileName, String toDirPath, String toFileName) {
				try {
						Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
						xOpts.put("renameAfterUpload", "true");
						xOpts.put("createParentDirectories", "true");
						deployer.deliver(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
						return;
				} catch (Exception e) {
						throw new XSBException("Failed to deliver " + fromDirPath + File.separator + fromFileName + " to "
										+ remoteHost + ". e=" + e, e);
				}
		}

		/**
		 * Removes the remote working folder before disconnecting because removal needs the open
		 * connection; removal errors are only logged, so the disconnect still happens.
		 */
		@Override
		public void removeSession() {
				logger.info("Removing session for remoteDeployer " + this.hashCode());

				removeRemoteFolder();
				disconnectFromRemoteHost();
				this.initialized = false;

				logger.info("Removed session for remoteDeployer " + this.hashCode());

		}

		/**
		 * Creates a remote directory and its parents. On failure it rethrows an XSBException,
		 * keeping the original subclass when possible.
		 */
		public void makeDirectory(String directory) {

				Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
				xOpts.put("createParentDirectories", Boolean.TRUE.toString());

				try {
						deployer.makeDirectory(directory, xOpts);
						return;
				} catch (Exception e) {
						// Rebuilds the same XSBException subclass through its (String, Throwable)
						// constructor so callers catching a specific subclass still match; without
						// that constructor it falls through to a plain XSBException.
						if (e instanceof XSBException) {
								XSBException toThrow = null;
								try {
										// Try to wrap the exception in the same type.
										toThrow = (XSBException) e.getClass().getConstructor(
														new Class[] { String.class, Throwable.class })
														.newInstance("Failed to create directory " + directory + " on "
																		+ remoteHost + ". e=" + e + " " + e.getMessage(), e);
								} catch (Exception e1) {
										// ignore; we tried.
								}
								if (toThrow != null) {
										throw toThrow;
								}
						}

						// Non-XSBException failures, and subclasses that cannot be rebuilt, become
						// a plain XSBException with the original as cause.
						throw new XSBException(
										"Failed to create directory " + directory + " on " + remoteHost + ". e=" + e, e);
				}

		}

		/**
		 * Recursively removes a remote directory, wrapping failures the same way makeDirectory
		 * does.
		 */
		public void removeDirectory(String directory) {
				Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
				xOpts.put("removeRecursively", Boolean.TRUE.toString());

				try {
						deployer.removeDirectory(directory, xOpts);
						return;
				} catch (Exception e) {
						XSBException toThrow = null;
						if (e instanceof XSBException) {
								try {
										// Try to wrap the exception in the same type.
										toThrow = (XSBException) e.getClass().getConstructor(
														new Class[] { String.class, Throwable.class })
														.newInstance("Failed to remove directory " + directory + " on "
																		+ remoteHost + ". e=" + e + " " + e.getMessage(), e);
								} catch (Exception e1) {
										// ignore; we tried.
								}
								if (toThrow != null) {
										throw toThrow;
								}
						}
						throw new XSBException(
										"Failed to remove directory " + directory + " on " + remoteHost + ". e=" + e, e);
				}

		}

		/**
		 * Moves a remote file to a local path; deleteOnGuest=true removes the guest copy once it
		 * has been fetched.
		 */
		public void retrieve(String fromDirPath, String fromFileName, String toDirPath, String toFileName) {
				Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
				// Set on a copy so later calls using the shared xOpts still keep guest files.
				xOpts.put("deleteOnGuest", "true");
				try {
						deployer.retrieve(fromDirPath, fromFileName, toDirPath, toFileName, xOpts);
						return;
				} catch (Exception e) {
						throw new XSBException(
										"Failed to move remote file " + fromDirPath + "\\" + fromFileName + " on " + remoteHost + " to "
														+ toDirPath + "/" + toFileName + ". e=" + e.getMessage(), e);
				}
		}

		// ***************** Utilities

		private void setFolderNames() {
				// A new UUID per call gives every connect its own remote working folder, such as
				// <workingDir>\<prefix>\<uuid>.
				String uuid = UUID.randomUUID().toString();
				try {
						// The configured local folder carries no UUID; only the fallback path
						// under java.io.tmpdir does.
						remoteWorkingDirectory = deployer.getConfiguration().getWindowsGuestToolsWorkingDir() + "\\" + deployer.getConfiguration().getEcxToolsPrefix() + "\\" + uuid;
						localRootFolder = deployer.getConfiguration().getTemporaryWorkingDirectoryHost();
				} catch (Exception e) {
						// If getConfiguration throws before the first assignment,
						// remoteWorkingDirectory keeps its previous value.
						localRootFolder = System.getProperty("java.io.tmpdir");
						localRootFolder = localRootFolder + File.separator + uuid;
				}
		}

		/**
		 * Writes an object as JSON into the local folder under the given name, used for
		 * input.json, cancel.json and kill.json. Any old file is deleted first, and any failure
		 * becomes an XSBException.
		 */
		private void createLocalJsonFile(Object input, String fileName) {
				try {
						String jsonInputFile = localRootFolder + File.separator + fileName;
						Path jsonFile = Paths.get(jsonInputFile);

						// delete the file if it exists
						Files.deleteIfExists(jsonFile);

						// Create the new file.
						try (FileOutputStream fpStream = new FileOutputStream(jsonInputFile)) {
								XmlJsonUtils xmlJsonUtils = new XmlJsonUtils();
								// Marshals using the runtime class of the input, so a null input
								// fails here and is reported as an XSBException.
								xmlJsonUtils.marshalJson(input.getClass(), input, fpStream);
								fpStream.flush();
						}
						return;
				} catch (Exception e) {
						throw new XSBException(
										"Failed to create discover input for " + remoteHost + ". e=" + e, e);
				}
		}

		/**
		 * Uploads the local input.json into the remote working folder.
		 */
		private void deployInputJson() {
				try {
						// Written into the shared xOpts, so extract=false stays for every later
						// call using it until deployFiles sets it to true again.
						xOpts.put("extract", "false");
						deployer.deliver(localRootFolder, "input.json",
										remoteWorkingDirectory, "input.json", xOpts);
						return;
				} catch (Exception e) {
						throw new XSBException(
										"Failed to deploy input.json to " + remoteHost + ". e=" + e, e);
				}
		}

		/**
		 * Files.createDirectories succeeds when the folder already exists; any other IO error
		 * becomes an XSBException.
		 */
		private void createLocalFolder() {

				Path localFolder = Paths.get(localRootFolder);
				try {
						Files.createDirectories(localFolder);
						return;
				} catch (IOException e) {
						throw new XSBException("Failed to create local folder " + localRootFolder + " for " + remoteHost + ". e=" + e, e);
				}
		}

		/**
		 * Resolves the port, closes any previous deployer and opens a new one from the connection
		 * parameters. Authentication errors are logged with specific messages; every other failure
		 * goes to processException, which always throws.
		 */
		private void connectToRemoteHost() {
				// Get the parameters;
				String remoteHost = connectionParams.get("GUEST_HOST");
				String userName = connectionParams.get("GUEST_USER");
				String password = connectionParams.get("GUEST_PASSWORD");
				String portString = connectionParams.get("GUEST_PORT_NUMBER");

				// A non-numeric port makes parseInt throw outside any try, and that exception
				// reaches the caller.
				int portNumber = portString == null ? 0 : Integer.parseInt(portString);

				// Port 0 and an absent port are treated the same: the preference value is used, or
				// 5985 if it cannot be read.
				if (portNumber == 0) {
						try {
								portNumber = (Integer) preferenceServiceFactory.getService().getValue("pref.general.deploy.port.winrm");
						} catch (Exception e) {
								portNumber = 5985;
						}
						// Stored back into connectionParams so DeployerFactory and later connects
						// see the resolved port.
						connectionParams.put("GUEST_PORT_NUMBER", String.valueOf(portNumber));
				}

				// Close any previous session before opening a new one
				disconnectFromRemoteHost();
				// Cleared before creation so a failed connect leaves no stale deployer that a
				// later disconnect would close again.
				deployer = null;

				// Create new session
				try {

						// The OS type is fixed to WINDOWS; the deployer type comes from the
						// constructor's configuration.
						deployer = DeployerFactory.getDeployer(ECX_REMOTE_DEPLOYER, DeployerFactory.OSType.WINDOWS, remoteHost, portNumber, userName, password, connectionParams);

				} catch (InvalidUserNamePasswordAuthException e) {
						String eMsg = "Failed to connect to the remote host " + e.getHostName() + ".";
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CONNECT_REMOTE_HOST_ERROR_MISSING_USER_PASSWORD, e.getHostName());
						throw new XSBException(eMsg, e);
				} catch (InvalidHostNameAuthException e) {
						String eMsg = "Failed to connect to the remote host.";
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CONNECT_REMOTE_HOST_ERROR_MISSING_HOSTNAME);
						throw new XSBException(eMsg, e);
				} catch (Exception e) {
						// processException always throws, so this method never returns without a
						// deployer.
						processException(e);
				}
		}

		/**
		 * Logs a connect failure and always throws an XSBException; a null exception message is
		 * treated as "Error".
		 */
		private void processException(Exception e) {
				String message = e.getMessage() == null ? "Error" : e.getMessage();
				// A message containing "ssl fingerprint mismatch" gets the certificate-mismatch
				// job-log message instead of the generic one.
				if (message.contains("ssl fingerprint mismatch")) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CONNECT_SSL_CERT_MISMATCH.toString(), remoteHost);
				} else {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CONNECT_REMOTE_HOST_ERROR, remoteHost, e);
				}

				String eMsg = "Failed to connect to the remote host " + remoteHost + ". e=" + e;
				throw new XSBException(eMsg, e);
		}

		/**
		 * Safe to call before any connection exists because it checks for null.
		 */
		private void disconnectFromRemoteHost() {
				if (deployer != null) {
						deployer.close();
				}
		}

		/**
		 * Creates only the working folder itself; the copy of xOpts carries no
		 * createParentDirectories flag.
		 */
		private void createRemoteFolder() {
				Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
				try {
						deployer.makeDirectory(remoteWorkingDirectory, xOpts);
						return;
				} catch (Exception e) {
						throw new XSBException(
										"Failed to create remote folder " + remoteWorkingDirectory + " on " + remoteHost + ". e=" + e, e);
				}
		}

		/**
		 * Serializes the version object to a local file; an IO failure is rethrown as a plain
		 * Exception whose message holds the cause.
		 */
		private void writeVersion(String filepath, AgentVersion version) throws Exception {
				ObjectMapper mapper = new ObjectMapper();
				// Lets an AgentVersion with no serializable properties be written without an
				// error.
				mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

				try {
						mapper.writeValue(new File(filepath), version);
				} catch (IOException e) {
						throw new Exception("Failed to write version to file " + filepath + " for " + remoteHost + ". e=" + e);
				}
		}

		/**
		 * Runs "/bin/hostname -A" on the appliance and returns the first name it prints, or an
		 * empty string when the command fails or prints nothing.
		 */
		private String getAddressFromHost() {
				ProcessBuilder procesbuilder = new ProcessBuilder("/bin/hostname", "-A");
				procesbuilder.redirectErrorStream(true);
				Process process = null;

				try {
						process = procesbuilder.start();
						InputStream is = process.getInputStream();
						InputStreamReader isr = new InputStreamReader(is);
						BufferedReader br = new BufferedReader(isr);
						String line = "";
						String dnsName = "";

						// Only the first non-empty output line is used.
						while ((line = br.readLine()) != null) {
								if (!line.isEmpty()) {
										dnsName = line;
										break;
								}
						}
						String dnsResult = dnsName.trim();
						// Example: the line "host1.lab host2.lab " is trimmed and split, giving
						// "host1.lab"; empty output gives [""] and an empty result.
						String[] dns = dnsResult.split(" ");
						logger.info("ECX Address from hostname:" + dns[0] + ":");
						return dns[0].trim();
				} catch (IOException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_ADDRESS_HOSTNAME.toString(), e.getMessage());
						return "";
				} finally {
						if (process != null) {
								try {
										process.getInputStream().close();
										process.getOutputStream().close();
								} catch (IOException e) {
										// ignore
								}
								process.destroy();
						}
				}
		}

		/**
		 * Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
		 * string if none is found or the lookup fails.
		 */
		private String getNicIPAddress() {
				// Unable to obtain default IP address; attempt to get the first found on the NIC
				try {
						Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
						while (ifaces.hasMoreElements()) {
								NetworkInterface iface = ifaces.nextElement();
								Enumeration<InetAddress> addresses = iface.getInetAddresses();

								while (addresses.hasMoreElements()) {
										InetAddress address = addresses.nextElement();
										// IPv6 and loopback addresses are skipped.
										if (!address.isLoopbackAddress()) {
												if (address instanceof Inet4Address) {
														return address.getHostAddress();
												}
										}
								}
						}
				} catch (SocketException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_ADDRESS_NETWORKINTERFACES.toString(), e.getMessage());
				}
				return "";
		}

		/**
		 * Finds the appliance address the guest should use, checking in order: the deployer host
		 * address, the deployer ECX address, the sppserverip preference, the hostname command,
		 * then the first NIC IPv4 address. The first non-empty value wins.
		 */
		@Override
		public String getECXAddress() {
				try {
						// Both configuration values must be non-null; a null makes isEmpty throw,
						// which sends control to the outer catch.
						if (!(deployer.getConfiguration().getHostAddress().isEmpty())) {
								logger.info("Host Address from deployer config " + deployer.getConfiguration().getHostAddress());
								return deployer.getConfiguration().getHostAddress();
						}
						if (!(deployer.getConfiguration().getEcxAddress().isEmpty())) {
								logger.info("ECX Address from deployer config " + deployer.getConfiguration().getEcxAddress());
								return deployer.getConfiguration().getEcxAddress();
						}

						String ecxHost = null;
						try {
								// A failed preference lookup is only logged, and the search moves
								// on to the hostname.
								ecxHost = (String) preferenceServiceFactory.getService().getValue("pref.general.sppserverip");
						} catch (Exception e) {
								logger.info("Get spp address failed.", e);
						}
						if ((ecxHost != null) && !ecxHost.isEmpty()) {
								logger.info("ECX Address from global preference " + ecxHost);
								return ecxHost.trim();
						}

						// The hostname and NIC steps run on the appliance itself, not on the
						// guest.
						String dnsAddress = getAddressFromHost();
						if ((dnsAddress != null) && !dnsAddress.isEmpty()) {
								logger.info("ECX Address from hostname " + dnsAddress);
								return dnsAddress.trim();
						}

						String nicIP = getNicIPAddress();
						if ((nicIP != null) && !nicIP.isEmpty()) {
								logger.info("ECX Address from NIC " + nicIP);
								return nicIP.trim();
						}

						// Default values failed to return an IP address. We cannot determine SPP IP address
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_HOST_ADDRESS_APPLIANCE.toString());
						return "";
				} catch (Exception e) {
						// Any exception in the chain stops the search and returns an empty string
						// instead of trying later sources.
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_GET_HOST_ADDRESS.toString(), e.getMessage());
						return "";
				}
		}

		/**
		 * Walks the tree depth-first with an explicit stack and returns every non-directory entry
		 * below the path; the order follows stack popping, not sorted names.
		 */
		@SuppressWarnings("unused")
		private List<Path> listFiles(Path path) throws IOException {

				// An explicit stack means no recursion depth limit applies to deep trees.
				Deque<Path> stack = new ArrayDeque<Path>();
				List<Path> files = new LinkedList<Path>();
				stack.push(path);

				while (!stack.isEmpty()) {
						DirectoryStream<Path> stream = Files.newDirectoryStream(stack.pop());
						for (Path entry : stream) {
								if (Files.isDirectory(entry)) {
										stack.push(entry);
								} else {
										files.add(entry);
								}
						}
						stream.close();
				}

				return files;
		}

		// Deploy the CLI tools
		private void deployFiles(String application) {

				// Delivers the guest tools when the installed version is out of date. If an older
				// install exists, a failed update is downgraded to a warning; otherwise it throws.
				// Upgrade-aware guests get pre- and post-upgrade commands around the delivery.
				AgentVersion guestAgentVersion = null;
				boolean ranPreAgentUpgrade = false;
				try {
						// Check the installed version
						guestAgentVersion = isServiceInstalled(remoteToolsDirectory, application);
						// Nothing is delivered when the guest is current or marked to skip
						// updates.
						if (guestAgentVersion.isLatest() || guestAgentVersion.isSkipUpdate()) {
								return;
						} else {
								// The pre-upgrade command removes the working folder, and the
								// reconnect creates a fresh one for the delivery.
								if (guestAgentVersion.isInstalled() && guestAgentVersion.supportsUpgradeCommands()) {
										preAgentUpgrade();
										// Sets ranPreAgentUpgrade only after the reconnect
										// succeeds, so the finally block pairs post-upgrade only
										// with a pre-upgrade that completed its reconnect.
										connectAndCreateFolders();
										ranPreAgentUpgrade = true;
								}
						}

						// Write a version file.
						String currentVersion = DeployerHelper.getRPMGuestAppsVersion();
						// Writes .version with the expected version and upgradeAware=true into the
						// local folder.
						logger.info("Updating tools to version " + currentVersion);
						AgentVersion agentVersion = new ECXAgentConfiguration.AgentVersion();
						agentVersion.setUpgradeAware(true);
						agentVersion.setVersion(currentVersion);
						writeVersion(localRootFolder + "/.version", agentVersion);

						// Put into the shared xOpts, so renameAfterUpload also applies to later
						// deliveries that use it.
						this.xOpts.put("renameAfterUpload", "true");
						// Now deliver the tools from local host
						Path localFolder = Paths.get(ECX_HOST_GUESTTOOLS_FOLDER);
						Path sourceFolder = localFolder;
						// Example: application "SQL" looks for tools/sql/SQL.zip (the folder is
						// lowercased, the file name is not) and falls back to tools/tools.zip if
						// it is missing.
						String toolsFileName = (application != null) ? application + ".zip" : "tools.zip";

						if (application != null) {
								// Determine if the application-specific tools folder exists
								sourceFolder = localFolder.resolve(application.toLowerCase());
								logger.info("Attempting to use [" + sourceFolder.toString() + "] as the tools directory");
								// The fallback keeps delivery working for applications without
								// their own archive.
								if (Files.notExists(sourceFolder.resolve(toolsFileName))) {
										logger.info(toolsFileName + " does not exist in [" + sourceFolder.toString() + "]");
										// Fall back to the default tools archive
										sourceFolder = localFolder;
										toolsFileName = "tools.zip";
								}
						}

						try {
								// The millisecond timestamp prefix gives each upload a unique
								// remote name such as <millis>tools.zip; extract=true has the
								// deployer unpack it into the tools directory.
								long sessionId = System.currentTimeMillis();
								xOpts.put("extract", "true");
								deployer.deliver(sourceFolder.toString(), toolsFileName,
												remoteToolsDirectory, (sessionId + "tools.zip"), xOpts);
								// Only for the "exch" application, in any case, is
								// win-incremental.zip also delivered from tools/winincr; a missing
								// archive is only logged.
								if (application.equalsIgnoreCase("exch")) {
										String winincrFileName = "win-incremental.zip";
										sourceFolder = localFolder.resolve("winincr");
										logger.info("Attempting to use [" + sourceFolder.toString() + "] as the winincr directory");
										if (Files.notExists(sourceFolder.resolve(winincrFileName))) {
												logger.info(winincrFileName + " does not exist in [" + sourceFolder.toString() + "]");
										} else {
												deployer.deliver(sourceFolder.toString(), winincrFileName,
																remoteWinIncrDirectory, (sessionId + "win-incremental.zip"), xOpts);
										}
								}
						} catch (IOException e) {
								LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_DEPLOY_FILES_LOCAL_FOLDER.toString(),
												sourceFolder, remoteHost, e);
								// Rethrown so the outer catch decides between warning and failing.
								throw e;
						}

				} catch (Exception e) {

						// If an installed version already exists, proceed with assumption that existing install functions.
						if (guestAgentVersion.getVersion() != null) {
								// An existing guest version means the old tools are assumed
								// usable, so the failure becomes a warning.
								LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.UNABLE_UPDATE_USE_EXISTING_TOOLS_GUEST.toString(), e.getMessage());
								return;
						} else {
								// Otherwise, the install failed entirely and an exception must be thrown.
								throw new XSBException("Failed to install tools on " + remoteHost + ". e=" + e, e);
						}
				} finally {
						// Runs even after the early return in the catch, so every completed
						// pre-upgrade is followed by post-upgrade and a reconnect.
						if (ranPreAgentUpgrade) {
								postAgentUpgrade();
								connectAndCreateFolders();
						}
				}
		}

		/**
		 * Runs the agent's pre-upgrade command before tools are replaced; failures are only
		 * logged, so delivery continues.
		 */
		private void preAgentUpgrade() {
				LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null, LogMessages.RUNNING_AGENT_PREUPGRADE.toString());
				RemoteExecutorPreUpgradeCommand preUpgrade = new RemoteExecutorPreUpgradeCommand();
				// ignoreInitialize is true because this runs inside createSession before
				// initialized is set; with a null callback, performCallBacks still reads
				// status.log.
				try {
						// Execute the pre-upgrade command
						exec(WINDOWS_AGENT, preUpgrade, null, null, true);

						// Once the pre-upgrade command succeeds, return execution back to the normal flow.
						removeRemoteFolder();
				} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_AGENT_PREUPGRADE.toString(), remoteHost, e.getMessage());
				}
		}

		/**
		 * Runs the agent's post-upgrade command after delivery and clears its working folder on
		 * success; failures are only logged.
		 */
		private void postAgentUpgrade() {
				LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null, LogMessages.RUNNING_AGENT_POSTUPGRADE.toString());
				RemoteExecutorPostUpgradeCommand postUpgrade = new RemoteExecutorPostUpgradeCommand();
				try {
						// Execute the post-upgrade command
						exec(WINDOWS_AGENT, postUpgrade, null, null, true);

						// Once the post-upgrade command succeeds, return execution back to the normal flow.
						removeRemoteFolder();
				} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_AGENT_POSTUPGRADE.toString(), remoteHost, e.getMessage());
				}
		}

		/**
		 * Builds a cmd or PowerShell command line, starts it through the deployer and polls until
		 * it stops being ACTIVE. It can also zip command.log on the guest, and it always retrieves
		 * log files afterwards. isUseToolsDir null means no directory prefix, true means the tools
		 * folder and false means the working folder. It returns the remote result code.
		 */
		private long executeCommand(String command, String args, RemoteExecutorCallBack callBack, Boolean isUseToolsDir, boolean isRedirectOutputToLogFile, boolean isUsePowerShell, boolean isCompressOutputLog) {
				ExecuteRequest request = new ExecuteRequest();
				ExecuteRequest compressRequest = null;
				// Each command writes its own status.log, so parsing restarts at byte 0.
				statusFileBytesRead = 0;
				// Compression applies only when output is redirected, since otherwise no
				// command.log exists.
				boolean compressLog = isRedirectOutputToLogFile && isCompressOutputLog;
				try {
						// quoteReplacement keeps the backslashes of a Windows path literal,
						// because replaceAll treats backslash and $ as special in the replacement.
						command = command.replaceAll("_SUBSTITUTE_REMOTE_WORKING_DIRECTORY_", Matcher.quoteReplacement(remoteWorkingDirectory));
						request.getInput().setTemporaryWorkingDir(remoteWorkingDirectory);
						request.getInput().setType(this.userType);
						request.getInput().setECXAddress(ecxAddress);
						request.setFingerPrint(certificateFingerprint);

						// The prefix is joined with "/" even though the folders use backslashes.
						if (isUseToolsDir != null) {
								if (isUseToolsDir) {
										command = remoteToolsDirectory + "/" + command;
								} else {
										command = remoteWorkingDirectory + "/" + command;
								}
						}

						// A .ps1 suffix, checked ignoring case, or the isUsePowerShell flag
						// selects the PowerShell form.
						boolean isPowerShellScript = command.toLowerCase().endsWith(".ps1");
						isPowerShellScript = isUsePowerShell ? true : isPowerShellScript;

						//
						// PowerShell scripts are run through cmd.exe, which starts powershell.exe
						// with the script given by the "command" parameter.
						//
						command = isPowerShellScript ? command : StringUtils.encloseStringinQuotes(command);
						// Example: "x.ps1" with args "-a 1" and redirection becomes cmd.exe /c
						// powershell ... -command ". <dir>/x.ps1 -a 1 > <wd>/command.log 2>&1";
						// exit $LASTEXITCODE. Non-PowerShell commands are only quoted.
						command = isPowerShellScript ? "cmd.exe /c powershell -NoLogo -NoProfile -executionpolicy bypass -command \". " + command : command;

						// Blank or whitespace-only args are ignored.
						if ((args != null) && !(args.trim().isEmpty())) {
								command = command + " " + args;
						}

						// For PowerShell the redirection sits inside the quoted command, so it
						// captures the script's output.
						if (isRedirectOutputToLogFile) {
								// Redirect stdout and stderr to the log file so it can be captured for troubleshooting
								command = command + " " + ">" + " " + remoteWorkingDirectory + "/" + "command.log" + " " + "2>&1";
						}

						// Closes the quote opened before the script and returns the script's exit
						// code to the agent.
						if (isPowerShellScript) {
								// Add a trailing "; run exit to pass back the exit code to winagent.exe
								// The ending quote is to match the quote above, and enclose all content between the cmd.exe and powershell.exe commands in quotes--not just the script itself.
								command += "\"; exit $LASTEXITCODE";
						}

						// The returned status is replaced by the first poll inside the loop.
						OperationStatus status = deployer.execute("", command, request);

						// Monitor the status.
						boolean isComplete = false;
						// Stays 0 unless the limit is enforced, so polling is then bounded only by
						// the command state.
						Integer callbackExceptions = 0;
						// The loop ends on COMPLETED, on any state other than ACTIVE (for example
						// UNKNOWN from a failed status check), or when the enforced exception
						// count reaches CALLBACK_EXCEPTION_LIMIT.
						do {
								status = checkStatus(request);
								isComplete = status.getState().equals(OperationStatus.OperationState.COMPLETED);
								if (!isComplete) {
										// Perform the callbacks
										if (!(performCallBacks(request, callBack))) {
												// Catches all cases of callback failure
												if (useExceptionLimitOnCallback) {
														// Only failed callback rounds count; a successful
														// round does not reset the counter.
														logger.info("Callback exceptions count: " + (++callbackExceptions).toString());
												}
										}
										// Sleep is 10 seconds per round, so waiting messages
										// appear at most once per configured interval.
										printPeriodicMessage();
										// Wait for interval (10 secs)
										Thread.sleep(10000L);
								}
								// Keep polling only while the command is active and the callback exception limit is not reached
						} while (!isComplete && status.getState().equals(OperationStatus.OperationState.ACTIVE)
										&& (callbackExceptions < RemoteExecutorConstants.CALLBACK_EXCEPTION_LIMIT));

						// Perform the callbacks for the last time to capture the log messages.
						performCallBacks(request, callBack);

						// Store off the log directory (for log collect).
						this.executorLogDir = request.getInput().getWorkingDirHost();

						// Get the return value;
						long result = status.getResultCode();
						// A failed status check yields -1 here, so it is also reported as a failed
						// run.
						if (result != 0) {
								LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_RUN_APPS.toString(), remoteHost, status.getResultData());
								// This throw is caught below and wrapped again as "Command
								// failed".
								if (this.exceptionOnError) {
										throw new XSBException(status.getResultData());
								}
						}

						// Runs a second remote command that zips command.log into command.log.zip
						// in the working folder with the tools' zipfiles.vbs script.
						if (compressLog) {
								compressRequest = new ExecuteRequest();
								compressRequest.getInput().setTemporaryWorkingDir(remoteWorkingDirectory);
								compressRequest.getInput().setType(this.userType);
								compressRequest.getInput().setECXAddress(ecxAddress);
								compressRequest.setFingerPrint(certificateFingerprint);
								// The script path is quoted because the tools folder may contain
								// spaces.
								String zipCmd = "cscript \"" + remoteToolsDirectory + "/" + "zipfiles.vbs" + "\" -zip " + "command.log.zip" + " " + "command.log";
								OperationStatus os = deployer.execute("", zipCmd, compressRequest);
								// Polled like the main command but with no exception limit; a
								// nonzero return code is only logged.
								do {
										os = checkStatus(compressRequest);
										isComplete = os.getState().equals(OperationStatus.OperationState.COMPLETED);
										if (!isComplete) {
												performCallBacks(compressRequest, callBack);
												// Wait for interval (10 secs)
												Thread.sleep(10000L);
										}
								} while (!isComplete && os.getState().equals(OperationStatus.OperationState.ACTIVE));
								// Perform the callbacks for the last time to capture the log messages.
								performCallBacks(compressRequest, callBack);
								long rc = os.getResultCode();
								if (rc != 0) {
										logger.info("Compress output log command return code=" + rc + "  stdout=" + os.getResultData());
								}
						}

						return result;
				} catch (Exception e) {
						// Every failure, including an interrupted sleep, reaches the caller as an
						// XSBException.
						throw new XSBException("Command failed on " + remoteHost + ". e=" + e, e);
				} finally {

						// Cleanup runs even when the command failed; its errors are only logged so
						// log collection still happens.
						try {
								// Clean up the request if needed.
								deployer.cleanup(request);
								if (compressRequest != null) {
										deployer.cleanup(compressRequest);
								}
						} catch (Exception e) {
								LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_CLEANUP_REMOTE.toString(), e.getLocalizedMessage());
						}

						// The log files are retrieved on both success and failure so they are
						// available for log collection.
						String DOT_ZIP = ".zip";
						String compressedFname = null;
						if (compressLog) {
								compressedFname = "command.log.zip";
						} else {
								// Without compression the name becomes "command" + ".zip", giving
								// "command.zip".
								compressedFname = "command.log".substring(0, "command.log".lastIndexOf('.')) + DOT_ZIP;
						}
						// Each retrieval ignores its own failure, so a missing file does not stop
						// the rest.
						retrieveFileForLogCollect(compressedFname);
						// If no archive arrived locally, the plain command.log is fetched instead.
						if (!Files.isRegularFile(new File(localRootFolder + File.separator + compressedFname).toPath())) {
								LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RETRIEVING_UNCOMPRESSED_VERSION_OUTPUT.toString(), compressedFname);
								retrieveFileForLogCollect("command.log");
						}
						// Skip the diagnostic file for the configured applications
						boolean skipDiag = skipDiagnosticApps();
						// diag.zip is skipped for applications listed in the skipDiagApps
						// preference.
						logger.info("Skipping diagnostic file retrieval: " + String.valueOf(skipDiag));
						if (!skipDiag) {
								retrieveFileForLogCollect("diag.zip");
						}
						// input.json is always fetched back for troubleshooting.
						retrieveFileForLogCollect("input.json");
				}
		}

		/**
		 * Logs a "waiting for remote command" message once per configured interval; the first call
		 * only starts the timer.
		 */
		private void printPeriodicMessage() {
				// The timer is never reset between commands, so the interval runs across every
				// command of the instance.
				if (lastWaitingMessageTime == 0) {
						lastWaitingMessageTime = System.currentTimeMillis();
				}

				long currentTimeMs = System.currentTimeMillis();
				// Example: with a 30-minute interval, the next message is due 1,800,000 ms after
				// the last one.
				long nextMessageTime = lastWaitingMessageTime + (waitMessageIntervalMinutes * 60l * 1000l);
				if (nextMessageTime <= currentTimeMs) {
						LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.WAITING_FOR_REMOTE_COMMAND.toString(), remoteHost);
						lastWaitingMessageTime = currentTimeMs;
				}
		}

		/**
		 * Fetches a log file from the working folder into the local folder; a failure is logged
		 * and ignored.
		 */
		private void retrieveFileForLogCollect(String fileName) {

				Future<?> task = null;
				// A background task from RemoteExecutorUtils runs during the retrieve and is
				// always waited for in the finally block.
				ExecutorService executorService = RemoteExecutorUtils.submitFreeGuestdeployerLogSpaceTask(task);
				try {
						deployer.retrieve(remoteWorkingDirectory, fileName,
										localRootFolder, fileName, xOpts);
				} catch (Exception e) {
						// Ignore as this file is not critical
						logger.info(fileName + " excluded from log collect. e=" + e.getMessage());
						// The finally block still waits for the background task after this return.
						return;
				} finally {
						// Waiting here keeps the background task from outliving the retrieve.
						RemoteExecutorUtils.waitForFreeGuestdeployerLogSpaceTask(executorService);
				}
		}

		/**
		 * Copies a local file into executorLogDir; Files.copy throws if the target file already
		 * exists.
		 */
		@SuppressWarnings("unused")
		private void copyFileToLogCollectDir(String fileName) throws IOException {
				Files.copy(Paths.get(localRootFolder + File.separator + fileName), Paths.get(this.executorLogDir + File.separator + fileName));
		}

		/**
		 * Polls the deployer for command state; any exception becomes an UNKNOWN status with code
		 * -1, which ends the polling loops.
		 */
		private OperationStatus checkStatus(ExecuteRequest request) {
				OperationStatus opStatus = null;
				// Cancel remote command if PID is -1
				if ((request != null) && (request.getOutput().getPid() == -1)) {
						// The no-argument cancelRemoteCommand has an empty body in this class.
						cancelRemoteCommand();
				}
				// Never throws, so a single failed check does not abort the command run.
				try {
						opStatus = deployer.checkStatus(request);
				} catch (Exception e) {
						// UNKNOWN is not ACTIVE, so the caller stops polling after this.
						opStatus = new OperationStatus();
						opStatus.setResultCode(-1);
						opStatus.setResultData(e.getLocalizedMessage());
						opStatus.setState(OperationStatus.OperationState.UNKNOWN);
						logger.info("Failed to checkStatus status/messages. e=" + e);
				}

				return opStatus;
		}

		/**
		 * One polling round: it requests cancel or termination when the callback asks for it,
		 * then, unless the callback skips status files, fetches progress.json and status.log and
		 * processes the new messages. It returns false when any of that fails. A null callback
		 * skips the cancel checks but still reads status.log.
		 */
		private boolean performCallBacks(ExecuteRequest request, RemoteExecutorCallBack callBack) {

				// Cancel remote command if PID is -1
				if ((request != null) && (request.getOutput().getPid() == -1)) {
						// Calls the empty no-argument cancel.
						cancelRemoteCommand();
				}

				// Determine if we need to cancel the remote execution.
				if ((callBack != null) && callBack.isCancelled()) {
						// Decides whether the guest should catalog the items that succeeded before
						// stopping.
						boolean isCatalogSuccessZippedItem = callBack.isCatalogSuccessfulItems();
						cancelRemoteCommand(isCatalogSuccessZippedItem);

				}

				// Determine if we need to terminate the remote execution.
				if ((callBack != null) && (cancelled && callBack.canBeTerminated())) {
						// Termination is only tried after a cancel was delivered and the callback
						// allows it.
						terminateRemoteCommand();
				}

				// Non-checking callbacks end the round here, so a cancel or terminate request is
				// the only remote action they can trigger.
				if ((callBack != null) && !callBack.isCheckStatusFile()) {
						// The processing of status.log file not needed. Return.
						return true;
				}

				// A progress.json failure sets false but still lets status.log be read.
				boolean successful = true;
				try {
						// progress.json is read only when the callback accepts status updates.
						if ((callBack != null) && callBack.isStatusUpdateSupported()) {
								try {
										deployer.retrieve(remoteWorkingDirectory, "progress.json",
														localRootFolder, "progress.json", xOpts);

										RemoteExecutionStatus execStatus = parseResults("progress.json",
														RemoteExecutionStatus.class);

										callBack.statusUpdate(execStatus);
								} catch (Exception e) {
										logger.info("Failed to retrieve/process progress.json. e=" + e.getMessage());
										successful = false;
								}
						}

						// The whole status.log is fetched each round; the offset below keeps old
						// lines from being processed twice.
						deployer.retrieve(remoteWorkingDirectory, "status.log",
										localRootFolder, "status.log", xOpts);

						// Parse the new messages
						List<RemoteExecutorUtils.StatusMessage> statusMessages = executorUtil.parseResults("status.log",
										statusFileBytesRead);

						// Update the statusFileBytesRead to reflect the new contents.
						long fileLength = new File(localRootFolder + File.separator +
										"status.log").length();
						// The offset only grows. Example: after 500 bytes have been read, the next
						// round parses from byte 500, and a shorter file leaves the offset at 500.
						if (fileLength > statusFileBytesRead) {
								statusFileBytesRead = fileLength;
						}

						// Process messages.
						if (statusMessages.isEmpty()) {
								// May return false if progress.json failed earlier in this round.
								return successful;
						}

						executorUtil.processMessages(statusMessages);
				} catch (Exception e) {
						logger.info("Failed to process status/messages from new log file. e=" + e.getMessage());
						successful = false;
				}
				return successful;
		}

		/**
		 * Asks the guest to cancel by delivering cancel.json with the catalog flag.
		 */
		@Override
		public void cancelRemoteCommand(boolean catalogSuccessfulItem) {

				// cancelled is set only after a successful delivery, so a failed delivery is
				// retried on the next polling round.
				if (this.cancelled) {
						return;
				}

				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REQUESTING_REMOTE_COMMAND_CANCELLATION.toString());

				RemoteExecutorCancelCommand cancel = new RemoteExecutorCancelCommand();
				// The flag is copied into the cancel command as given.
				if (catalogSuccessfulItem) {
						// Catalog the successful items
						cancel.setCatalogSuccessfulItems(true);
				} else {
						//Cancel with out Catalog
						cancel.setCatalogSuccessfulItems(false);
				}
				// Create the local json input file
				createLocalJsonFile(cancel, "cancel.json");

				// Deliver the cancel file to remote host.
				xOpts.put("executeTimeout", executeTimeout.toString());
				// executeTimeout goes into the shared xOpts, so later deliveries also carry it.
				try {
						deployer.deliver(localRootFolder, "cancel.json",
										remoteWorkingDirectory, "cancel.json".toString(), xOpts);
						// Indicate that it was cancelled.
						cancelled = true;
				} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_DELIVER_CANCEL_COMMAND.toString(), remoteHost, e);
				}
		}

		/**
		 * Asks the guest to kill the command by delivering kill.json, which holds a default cancel
		 * command; it runs at most once after a successful delivery.
		 */
		private void terminateRemoteCommand() {

				if (this.terminated) {
						return;
				}

				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REQUESTING_REMOTE_COMMAND_TERMINATION.toString());

				// Uses the same command type as cancel with its default settings; the file name
				// kill.json marks it as termination.
				RemoteExecutorCancelCommand cancel = new RemoteExecutorCancelCommand();

				// Create the local json input file
				createLocalJsonFile(cancel, "kill.json");

				// Deliver the kill file to remote host.
				xOpts.put("executeTimeout", executeTimeout.toString());
				// A failed delivery leaves terminated false, so a later polling round tries again.
				try {
						deployer.deliver(localRootFolder, "kill.json",
										remoteWorkingDirectory, "kill.json", xOpts);
						// Indicate that it was terminated.
						terminated = true;
				} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_DELIVER_TERMINATE_COMMAND.toString(), remoteHost, e);
				}
		}

		/**
		 * Empty for this executor; it is still called when a request reports PID -1.
		 */
		@Override
		public void cancelRemoteCommand() {
				// Nothing to do for WinRM
		}

		/**
		 * Fetches output.json and replaces a failure with an error naming the host; the original
		 * error is logged first.
		 */
		private void retrieveOutputJson() {
				try {
						retrieveFile("output.json");
						return;
				} catch (XSBException e) {
						logger.info(e.getLocalizedMessage(), e);
						throw new XSBException("Failed to get remote execution results from server " + remoteHost);
				}
		}

		/**
		 * Recursively deletes the remote working folder only when the configuration asks for guest
		 * cleanup; any error is logged as a warning and never thrown.
		 */
		private void removeRemoteFolder() {
				try {
						// A failure reading the configuration is also only logged, so the folder
						// is then kept.
						if (deployer.getConfiguration().isCleanUpGuest()) {
								Map<String, String> xOpts = new HashMap<String, String>(this.xOpts);
								xOpts.put("removeRecursively", "true");
								deployer.removeDirectory(remoteWorkingDirectory, xOpts);
						}

				} catch (Exception e) {
						String eMsg = "Failed to remove remote folder " + remoteWorkingDirectory + ". e=" + e.getMessage();
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_REMOVE_REMOTE_DIRECTORY, remoteWorkingDirectory, e.getMessage());
				}

		}

		/**
		 * Parses a JSON file from the local folder into the given type; it returns null when the
		 * file is missing and throws an XSBException when parsing fails.
		 */
		private <T> T parseResults(String fileName, Class<T> opType) {
				String jsonOpFile = localRootFolder + File.separator + fileName;
				Path path = Paths.get(jsonOpFile);

				// A missing file is a normal result here, not an error.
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

		/**
		 * Deletes the direct entries of the local folder and then the folder itself; a non-empty
		 * subfolder makes deleteIfExists throw, which is logged and stops the deletion.
		 */
		@SuppressWarnings("unused")
		private void removeLocalFolder() {
				Path localFolder = Paths.get(localRootFolder);
				try {
						try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(localFolder)) {
								for (Path file : directoryStream) {
										// Only one level is handled; entries inside subfolders are
										// not visited.
										Files.deleteIfExists(file);
								}

								// Now delete the directory
								Files.deleteIfExists(localFolder);

						}
				} catch (IOException e) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_REMOVE_LOCAL_FOLDER.toString(), localFolder, e);
				}
		}

		/**
		 * Removes the installed agent through the deployer and then deletes the install directory
		 * recursively.
		 */
		@Override
		public void uninstallService() {
				try {
						deployer.remove();
				} catch (Exception e) {
						throw new XSBException(e.getMessage(), e);
				}
				// Not reached when deployer.remove fails, because that failure is rethrown first.
				removeDirectory(remoteInstallDirectory);
		}

		public String getRemoteToolsDirectory() {
				return remoteToolsDirectory;
		}

		public void setRemoteToolsDirectory(String remoteToolsDirectory) {
				this.remoteToolsDirectory = remoteToolsDirectory;

		}

		@Override
		public String getTemporaryWorkingDirectory() {
				return remoteWorkingDirectory;
		}

		@Override
		public String getLocalWorkingDirectory() {
				return localRootFolder;
		}

		/**
		 * Example: "sql" gives ".version-sql"; null gives ".version".
		 */
		private String versionFileName(String app) {
				return ".version" + (app != null ? "-" + app : "");
		}

		/**
		 * Reads a comma-separated list of applications from the preferences and reports whether
		 * GUEST_APPLICATION is in it. A value that is not a String, or a missing application,
		 * gives false.
		 */
		@SuppressWarnings("unchecked")
		private boolean skipDiagnosticApps() {
				Object appsObj = preferenceServiceFactory.getService().getValue("pref.logging.remoteexecutor.impl.winrm.skipDiagApps");
				String apps = appsObj instanceof String ? (String) appsObj : null;
				String appType = connectionParams.get("GUEST_APPLICATION");
				if (apps != null && appType != null) {
						// if the guest application is in black list, skip the diag file retrieval
						List<String> appsList = Arrays.asList(apps.split(","));
						// Matching is exact with no trimming: "sql, exch" matches "sql" but not
						// "exch", because of the leading space.
						if (appsList.contains(appType)) {
								return true;
						}
				}
				return false;
		}

		/**
		 * Replaces the shared options map by reference, so later puts of extract,
		 * renameAfterUpload and executeTimeout go into the caller's map.
		 */
		@Override
		public void setxOpts(Map<String, String> xOpts) {
				this.xOpts = xOpts;

		}

		/**
		 * Returns the WinRM port from the preferences, or 5985 when it cannot be read; it does not
		 * consult GUEST_PORT_NUMBER.
		 */
		@Override
		public int getRemoteDeployerPort() {
				int portNumber = 5985;
				try {
						portNumber = (Integer) preferenceServiceFactory.getService().getValue("pref.general.deploy.port.winrm");
				} catch (Exception e) {
						portNumber = 5985;
						logger.info("Using default WinRM port, because global preference of WinRM port cannot be obatined, error: ", e);
				}
				return portNumber;
		}


}
