/*
 * Runs one command on a remote Linux host through a deployer, as a Callable task for an executor.
 * The worker reads the host, user, password and port from the node info map in its
 * CommandExecutorParams and opens a generic Linux deployer. It then either runs the command from
 * the remote folder, first granting execute permission and optionally redirecting and gzipping the
 * output, or runs a script with bash from the install folder. The deployer is closed whenever one
 * was created, and failures are rethrown as XSBException naming the host.
 */
package com.seldevel.ecx.remoteexecutor.impl;

import com.seldevel.ecx.deploy.Deployer;
import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.OperationStatus;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Map;
import java.util.concurrent.Callable;

public class RemoteExecutorWorkerSsh implements Callable<OperationStatus> {

	// the deployer object that executes remote command
	private Deployer deployer;
	// the object which encapsulates all desired operation on the command
	private CommandExecutorParams executorParams;
	// the options passed to the deployer
	private Map<String, String> xOpts;

	/**
	 * Constructor that stores the command parameters and the deployer options
	 */
	public RemoteExecutorWorkerSsh(CommandExecutorParams params, Map<String, String> xOpts) {
		this.executorParams = params;
		this.xOpts = xOpts;
	}

	@Override
	public OperationStatus call() throws Exception {
		OperationStatus status = null;
		String remoteHost = executorParams.nodeInfo.get("GUEST_HOST");
		String userName = executorParams.nodeInfo.get("GUEST_USER");
		String password = executorParams.nodeInfo.get("GUEST_PASSWORD");
		String portString = executorParams.nodeInfo.get("GUEST_PORT_NUMBER");
		// A missing port becomes 0 for the factory; a non-numeric port throws
		// NumberFormatException here, outside the try, so it is not wrapped in XSBException.
		int portNumber = (portString == null? 0 : Integer.parseInt(portString));
		// Reset so that if getDeployer throws, the finally block sees null rather than a deployer
		// left from an earlier call.
		this.deployer = null;

		try {
			this.deployer = DeployerFactory.getDeployer(DeployerFactory.DPTYPE_GENERIC, DeployerFactory.OSType.LINUX, remoteHost, portNumber, userName, password, xOpts);

			if(executorParams.isExecuteCommandFromRemoteFolder) {
				String cmdAndArgs = executorParams.isAddRemoteFolderPathToCommand? (executorParams.remoteFolder + "/" + executorParams.command) : executorParams.command;
				// command's first argument is the script file. Make sure we have execute permission
				if (cmdAndArgs.startsWith("su -c '")) {
					// Example: for "su -c '/opt/run.sh /tmp/out'", the quoted text splits into
					// ["/opt/run.sh", "/tmp/out"], so the script gets a+x and the absolute second
					// argument gets a+w.
					String[] s = cmdAndArgs.split("'")[1].split(" ");
					String dir = s[1];
					if (dir.startsWith("/")) {
						deployer.execute("chmod a+x " + s[0]);
						deployer.execute("chmod a+w " + dir);
					}
				} else {
					// Only the first whitespace-separated token gets u+x; the chmod status is
					// ignored.
					deployer.execute("chmod u+x " + cmdAndArgs.split("\\s+")[0]);
				}
				if (executorParams.redirectOutputLogPath == null) {
					status = deployer.execute(cmdAndArgs);
				} else {
					status = deployer.execute(cmdAndArgs + " &>" + executorParams.redirectOutputLogPath);
					if (executorParams.isCompressOutputLog) {
						long rc = deployer.execute("gzip -9 " + executorParams.redirectOutputLogPath).getResultCode();
						// gzip exits with 0 on success and 2 on a warning; the log is compressed in both cases
						if (rc == 0L || rc == 2L) {
							// Only the key's presence matters; the caller sees it through the same
							// shared map.
							executorParams.nodeInfo.put("REMOTE_EXECUTOR_LOG_IS_COMPRESSED", "");
						}
					}
				}
			} else {
				// run the script with bash from the remote install folder
				status = deployer.execute("bash " + executorParams.remoteInstallFolder + "/" + executorParams.command + " "
						+ executorParams.remoteFolder + " " + (executorParams.isExtractAgentFiles ? "1" : "0"));
			}
		} catch(Exception e) {
			// Only the message of the original exception is kept, not the exception itself as a
			// cause.
			throw new XSBException("Failed to execute command on remote host " + remoteHost + ":" + e.getLocalizedMessage());
		} finally {
			if(deployer != null) {
				deployer.close();
			}
		}
		// This is the status of the main command, never of the chmod or gzip steps.
		return status;
	}

	public static class CommandExecutorParams {
		private Map<String, String> nodeInfo;
		private String command;
		private String remoteFolder;
		private String remoteInstallFolder;
		private boolean isExecuteCommandFromRemoteFolder;
		private boolean isAddRemoteFolderPathToCommand;
		private boolean isCompressOutputLog;
		private String redirectOutputLogPath;
		private boolean isExtractAgentFiles;

		/**
		 * The log path comes before the compress flag here, unlike the order of the fields.
		 */
		public CommandExecutorParams(Map<String, String> nodeInfo, String command, String remoteFolder, String remoteInstallFolder,
				boolean executeCommandFromRemoteFolder, boolean isAddRemoteFolderPathToCommand,
				String redirectOutputLogPath, boolean isCompressOutputLog, boolean isExtractAgentFiles) {
			this.nodeInfo = nodeInfo;
			this.command = command;
			this.remoteFolder = remoteFolder;
			this.remoteInstallFolder = remoteInstallFolder;
			this.isExecuteCommandFromRemoteFolder = executeCommandFromRemoteFolder;
			this.isAddRemoteFolderPathToCommand = isAddRemoteFolderPathToCommand;
			this.redirectOutputLogPath = redirectOutputLogPath;
			this.isCompressOutputLog = isCompressOutputLog;
			this.isExtractAgentFiles = isExtractAgentFiles;
		}
	}
}
