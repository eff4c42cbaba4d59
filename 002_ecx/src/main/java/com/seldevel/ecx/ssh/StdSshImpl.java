/*
 * Runs commands on a remote host over one JSch SSH session that the constructor opens and close()
 * ends. Each public execute call opens its own channel on that session and always disconnects it
 * before returning. The single-command path uses an "exec" channel that a Worker thread drains
 * under a timeout, returning the remote exit code. The command-list paths feed lines to a "shell"
 * channel with a vt102 pty and poll until the channel closes. remoteShell relays keyboard input to
 * a shell channel and echoes remote output to standard output.
 */
package com.seldevel.ecx.ssh;

import com.seldevel.ecx.deploy.OperationStatus;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deploy.messages.LogMessages;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one session for its whole life, so calls must come after construction succeeds and before
 * close().
 */
public class StdSshImpl implements SshService {
	private static final Logger logger = LoggerFactory.getLogger(StdSshImpl.class);
	public static final String XOPT_KNOWN_HOSTS_FILE = "KNOWN_HOSTS_FILE";
	public static final String XOPT_PRIVATE_KEY_FILE = "PRIVATE_KEY_FILE";
	public static final String XOPT_PUBLIC_KEY = "XOPT_PUBLIC_KEY";
	public static final String XOPT_PUBLIC_KEY_TYPE = "XOPT_PUBLIC_KEY_TYPE";
	public static final String XOPT_PUBLIC_KEY_FINGER_PRINT = "XOPT_PUBLIC_KEY_FINGER_PRINT";

	public static final String CHANNEL_EXEC = "exec";
	public static final String CHANNEL_SHELL = "shell";
	public static final String TERM_VT102 = "vt102";
	private static final String CONFIG_STRICT_CHECKING = "StrictHostKeyChecking";

	private static final int POLL_SLEEP_INTVL = 1; // secs

	private String host;
	private int port;
	private String uid;
	private String pwd;
	/**
	 * Always replaced in the constructor, either by the "sshTimeout" option or by the deployer
	 * configuration; the value is in milliseconds.
	 */
	private long sshTimeOut = 7140000l;
	private int sshConnectionTimeOut = 300000;
	/**
	 * A private copy of the caller's options, so later changes to the caller's map have no effect
	 * here.
	 */
	private Map<String, String> xOpts;

	String knownHostsFile = null;
	String privateKeyFile = null;
	String publicKey = null;
	String publicKeyType = null;
	String keyFingerPrint = null;
	private boolean connected;
	JSch sshP;
	Session sshS;

	/**
	 * Fails fast: if connect() returns false a ConnectException is thrown, so no instance exists
	 * without a live session.
	 */
	public StdSshImpl(String hostname, int port, String user, String password, Map<String, String> xOpts)
			throws Exception {
		this.host = hostname;
		this.port = port;
		this.uid = user;
		this.pwd = password;
		DeployerConfiguration deployerConfig = DeployerHelper.getDeployerconfig();
		String key = null;
		if (xOpts == null) {
			this.xOpts = new HashMap<>();
		} else {
			this.xOpts = new HashMap<>(xOpts);
		}

		key = XOPT_KNOWN_HOSTS_FILE;
		this.knownHostsFile = this.xOpts.get(key);

		key = XOPT_PRIVATE_KEY_FILE;
		this.privateKeyFile = this.xOpts.get(key);

		key = XOPT_PUBLIC_KEY;
		this.publicKey = this.xOpts.get(key);

		key = XOPT_PUBLIC_KEY_TYPE;
		this.publicKeyType = this.xOpts.get(key);

		key = XOPT_PUBLIC_KEY_FINGER_PRINT;
		this.keyFingerPrint = this.xOpts.get(key);
		
		// The option value is parsed as milliseconds, so "60000" gives a 60 second command
		// timeout; a non-numeric value throws NumberFormatException out of the constructor.
		if (this.xOpts != null && this.xOpts.get("sshTimeout") != null) {
			this.sshTimeOut = Long.parseLong(this.xOpts.get("sshTimeout"));
		} else {
			this.sshTimeOut = deployerConfig.getSshTimeout();
		}

		sshConnectionTimeOut = deployerConfig.getSshConnectionTimeout();
		logger.info("Setting command timeout to {} seconds", sshTimeOut/1000);
		// Zero or a negative port falls back to 22.
		if (this.port <= 0) {
			this.port = 22; // default ssh port
		}
		JSch.setLogger(new JschLogger());
		this.sshP = new JSch();
		this.connected = connect();
		if (!this.connected) {
			throw new ConnectException("Could not establish a session to SSH server");
		}
	}

	/**
	 * Chooses host key checking in priority order: an inline public key plus its type, then a
	 * known hosts file, otherwise checking is turned off.
	 */
	private boolean connect() {
		logger.debug("Attempting connection to SSH server on host({}) at port({}) as user({})", host, port, uid);
		try {
			Properties sessionConfig = new Properties();
			// The inline key is turned into a single known_hosts line "host type key" and loaded
			// from memory, so JSch rejects any server key that does not match it.
			if(publicKey != null && publicKeyType != null)
			{
				sessionConfig.put(CONFIG_STRICT_CHECKING, "yes");
				String hostKeyLine = host + " " + publicKeyType + " " + publicKey;
				InputStream inStream = new ByteArrayInputStream(hostKeyLine.getBytes());
				sshP.setKnownHosts(inStream);
				logger.debug("Enabled " + CONFIG_STRICT_CHECKING + " using public key of type [" + publicKeyType +  "] with value [" + publicKey + "]");
			}
			else if (knownHostsFile != null)
			{
				sessionConfig.put(CONFIG_STRICT_CHECKING, "yes");
				sshP.setKnownHosts(knownHostsFile);
			}
			else
				sessionConfig.put(CONFIG_STRICT_CHECKING, "no");

			this.sshS = this.sshP.getSession(uid, host, port);
			sshS.setConfig(sessionConfig);
			// Keepalives go every 60000 ms, and JSch drops the session after 5 unanswered ones.
			sshS.setServerAliveCountMax(5);
			sshS.setServerAliveInterval(60000);
			
			// A private key file takes precedence, and the password is then not set on the
			// session.
			if (privateKeyFile != null) {
				this.sshP.addIdentity(privateKeyFile);
				logger.debug("Enabled authentication using private key file({}) for SSH session", this.privateKeyFile);
			} else {
				sshS.setPassword(pwd);
			}
			// The configured connection timeout is used as its absolute value, so -300000 behaves
			// like 300000 ms.
			int absTimeOut = Math.abs(sshConnectionTimeOut);
			logger.info("ssh connect time out is "+ absTimeOut);
			sshS.connect(absTimeOut);
			logger.debug("Connected to SSH server on host({}) at port({})", host, port);
			return true;

		} catch (JSchException e) {
			// An authentication failure is thrown as XSBAuthenticationException and is not turned
			// into a false return, so it leaves the constructor as that exception.
			if ("Auth fail".equals(e.getMessage())) {
				throw new XSBAuthenticationException(LogUtil.getMessage(null, LogMessages.COULD_NOT_CONNECT_HOST_AUTH_FAIL.toString(), host, port, e.getMessage()));
			} else {
				String message = e.getMessage() == null ? "Error" : e.getMessage();
				// For a host key mismatch the log records the server's actual fingerprint next to
				// the expected one from the options.
				if(message.contains("HostKey has been changed") || message.contains("reject HostKey")){
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.CONNECTION_FAILED_SERVER_KEY_MISMATCH.toString(), host, this.sshS.getHostKey().getFingerPrint(this.sshP), this.keyFingerPrint);
				}
				else
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.COULD_ESTABLISH_SSH_SESSION_SERVER.toString(), host, port, e.getMessage());
			}

			return false;
		}
	}

	/**
	 * Safe to call twice: the connected flag guards the session disconnect and is then cleared.
	 */
	private void disconnect() {
		logger.trace("disconnect called...");
		if (connected) {
			this.sshS.disconnect();
			logger.debug("Terminated connection to SSH server on host({})", host);
		}
		connected = false;
	}

	/**
	 * The caller picks C, and it must match the type string ("exec" for ChannelExec, "shell" for
	 * ChannelShell), or the cast fails later at the assignment.
	 */
	@SuppressWarnings("unchecked")
	private <C extends Channel> C createChannel(final String type) {
		logger.debug("Creating {} channel for SSH server on host({})", type.toUpperCase(), host);
		try {
			Channel channel = this.sshS.openChannel(type);

			logger.debug("Created channel({}) for SSH server on host({})", channel.getId(), host);
			return (C) channel;

		} catch (JSchException e) {
			String message = null;
			Throwable cause = e.getCause();
			// An IOException cause is reported with the password-expiry message; any other cause
			// uses the exception's own text.
			if(cause != null && cause instanceof IOException){
				message = LogUtil.getMessage(null, LogMessages.CHANNEL_CREATION_FAILED_SSH_SERVER_PASSWORD_EXPIRE);
			}
			else{
				message = e.getLocalizedMessage();
			}
			LogUtil.jobLogError(logger, LogMessages.CHANNEL_CREATION_FAILED_SSH_SERVER, type, host, message);
			logger.info(e.getLocalizedMessage(), e);
		}

		return null;
	}

	/**
	 * Disconnects only a live channel, so calling it twice, as execute and executeShell both do,
	 * leaves the second call with nothing to do.
	 */
	private void destroyChannel(Channel c) {
		logger.trace("destroyChannel() called...");
		if (c != null && c.isConnected()) {
			int cID = c.getId();
			c.disconnect();
			logger.debug("Destroyed channel({}) for SSH server on host({})", cID, host);
		}
	}

	/**
	 * Connects the exec channel and logs its output on a separate thread, so executeShell can
	 * bound the wait with join(timeout).
	 */
	private class Worker extends Thread {
		private final ChannelExec sshC;
		private BufferedReader iS = null;
		private String command;
		/**
		 * Volatile so that the thread calling join sees the value this thread wrote; it stays null
		 * until the command ends or fails.
		 */
		private volatile OperationStatus status;

		private Worker(ChannelExec sshC, BufferedReader iS, String command) {
			this.sshC = sshC;
			this.iS = iS;
			this.command = command;
		}

		public void run() {
			try {
				sshC.connect();
				while (true) {
					// Buffered output is drained before the closed check, so lines that are
					// already available are logged before the loop ends.
					if (this.iS.ready()) {
						String line = this.iS.readLine();
						logger.info(">>{}", line);
						continue;
					}
					logger.trace("Channel status({}): EOF({}), Closed({}), Connected({})", sshC.getExitStatus(), sshC.isEOF(), sshC.isClosed(), sshC.isConnected());
					// The exit status is read only after the channel has closed, because until
					// then JSch reports -1.
					if (sshC.isClosed()) {
						int iExitCode = sshC.getExitStatus();
						OperationStatus done = new OperationStatus();
						done.setResultCode(iExitCode);
						status = done;
						logger.info("Remote command({}) completed with status({})", command, status.getResultCode());
						break;
					}
					try {
						logger.debug("Channel not closed. Waiting {}s...", POLL_SLEEP_INTVL);
						Thread.sleep(POLL_SLEEP_INTVL * 1000);
					} catch (InterruptedException e) {
						logger.warn("Remote command({}) execution was interrupted", command);
						break;
					}
				}
			} catch (JSchException | IOException e) {
				// Connect or read errors are marked with result code -1 and the error text, which
				// executeShell turns into an XSBException.
				OperationStatus failed = new OperationStatus();
				failed.setResultCode(-1);
				failed.setResultData(e.getMessage());
				status = failed;
				logger.error("Remote command({}) execution failed. Exception({})", command, e);
			}
		}

	}

	/**
	 * Result rules: a finished command returns its exit code; -1 with a message throws
	 * XSBException; a null status after join, from timeout or interrupt, returns -1 with no data.
	 */
	private OperationStatus executeShell(final ChannelExec sshC, final BufferedReader iS, final String command, final long timeout) throws InterruptedException, IOException {

		Worker worker = new Worker(sshC, iS, command);
		worker.start();
		try {
			worker.join(timeout);
			if (worker.status != null) {
				if (worker.status.getResultCode() == -1 && worker.status.getResultData() != null && !worker.status.getResultData().isEmpty()) {
					throw new XSBException(worker.status.getResultData());
				}
				return worker.status;
			} else {
				OperationStatus status = new OperationStatus();
				status.setResultCode(-1);
				logger.error("Remote command({}) execution failed with timeout)", command);
				return status;
			}
		} catch (InterruptedException ex) {
			worker.interrupt();
			Thread.currentThread().interrupt();
			throw ex;
		} finally {
			logger.info("closing stream");
			if (iS != null) {
				iS.close();
			}
			logger.info("closed stream");
			logger.info("closing channel");
			destroyChannel(sshC);
			logger.info("closed channel");
		}

	}

	/**
	 * Returns the remote exit code, -1 on timeout, or 200 for a sudo error from runcommand.sh;
	 * environment must not be null.
	 */
	@Override
	public int execute(final String workingDirectory, final Map<String, String> environment, final String command)
			throws Exception {
		BufferedReader iS = null;
		ByteArrayOutputStream cmdErrorStream =null;
		ChannelExec sshC = this.<ChannelExec>createChannel(CHANNEL_EXEC);
		if (sshC == null) {
			throw new Exception("Could not create EXEC channel to SSH server");
		}
		try {
			for (Entry<String, String> e : environment.entrySet()) {
				String n = e.getKey();
				String v = e.getValue();
				logger.debug("Adding Env({}={}) to remote shell environment", n, v);
				sshC.setEnv(n, v);
			}

			String cmd;
			// With a working directory the command runs in a subshell after cd, e.g. "/tmp" and
			// "ls" give "cd /tmp && (ls)", so a failed cd stops the command.
			if (workingDirectory != null && workingDirectory.length() > 0) {
				String cmdCD = String.format("%s %s", "cd", workingDirectory);
				cmd = String.format("%s %s (%s)", cmdCD, "&&", command);
			} else {
				cmd = command;
			}
			logger.info("Executing remote command({})", cmd);
			
			// Stderr is collected in memory so that it can be inspected after the command ends.
			cmdErrorStream = new ByteArrayOutputStream();
			sshC.setCommand(cmd);
			sshC.setErrStream(cmdErrorStream);
			iS = new BufferedReader(new InputStreamReader(sshC.getInputStream()));
			OperationStatus opStatus = new OperationStatus();
			opStatus = executeShell(sshC, iS, command, sshTimeOut);
			
			
			//Check for sudo related errors
			if(command.contains("runcommand.sh") && cmdErrorStream.size() >0){
				String output = new String(cmdErrorStream.toByteArray());
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.ERROR_STREAM_REMOTE_COMMAND.toString(), new Object[]{output});
				if(output.contains("sudo")){
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.SUDO_RELATED_SETTING_RESULT_CODE.toString());
					opStatus.setResultCode(200);
				}
				
			}
			
			
			return (int) opStatus.getResultCode();
		} catch (Exception e) {
			logger.error("Remote command({}) execution failed. Exception({})", command, e);
			throw e;
		} finally {
			if (iS != null) {
				iS.close();
			}
			cmdErrorStream.close();
			destroyChannel(sshC);
		}
	}

	@Override
	public int execute(final String workingDirectory, final String command) throws Exception {
		// Uses an empty environment.
		return this.execute(workingDirectory, new HashMap<String, String>(), command);
	}

	@Override
	public int execute(final String command) throws Exception {
		return this.execute(null, new HashMap<String, String>(), command);
	}

	/**
	 * Sends every command plus "exit" in one go, closes the input side, then reads output until
	 * the channel closes.
	 */
	private void executeX(final String workingDirectory, final Map<String, String> environment,
			final String commandList[]) throws Exception {
		int status = -1;
		BufferedReader iS = null;
		ChannelShell sshC = this.<ChannelShell>createChannel(CHANNEL_SHELL);
		if (sshC == null) {
			throw new Exception("Could not create SHELL channel to SSH server");
		}
		try {
			for (Entry<String, String> e : environment.entrySet()) {
				String n = e.getKey();
				String v = e.getValue();
				logger.debug("Adding Env({}={}) to remote shell environment", n, v);
				sshC.setEnv(n, v);
			}

			OutputStream oS = sshC.getOutputStream();
			PrintStream pS = new PrintStream(oS, true);

			sshC.setPtyType(TERM_VT102);
			sshC.connect();

			if (workingDirectory != null && workingDirectory.length() > 0) {
				String cmd = String.format("%s %s", "cd", workingDirectory);
				logger.debug("Executing remote command({}) to change working directory", cmd);
				pS.println(cmd);
			}

			for (String command : commandList) {
				logger.info("Executing remote command({})", command);
				pS.println(command);
			}

			logger.info("Executing remote command({}) to exit shell", "exit");
			pS.println("exit");
			pS.close();

			logger.debug("Processing output from all remote commands...");
			iS = new BufferedReader(new InputStreamReader(sshC.getInputStream()));
			while (true) {
				logger.trace("Channel status({}): EOF({}), Closed({}), Connected({})", sshC.getExitStatus(),
						sshC.isEOF(), sshC.isClosed(), sshC.isConnected());
				String line;
				// readLine returns null only at end of stream, so each pass logs everything
				// received up to that point.
				while ((line = iS.readLine()) != null) {
					logger.info(">>{}", line);
				}
				if (sshC.isClosed()) {
					status = sshC.getExitStatus();
					logger.info("Remote commands completed with status({})", status);
					break;
				}
				try {
					logger.debug("Channel not closed. Waiting {}s...", POLL_SLEEP_INTVL);
					Thread.sleep(1000l * POLL_SLEEP_INTVL);
				} catch (InterruptedException e) {
					LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.REMOTE_COMMAND_LIST_EXECUTION_INTERRUPTED.toString());
					break;
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.REMOTE_COMMAND_LIST_EXECUTION.toString(), e);
			throw e;
		} finally {
			if (iS != null) {
				iS.close();
			}
			destroyChannel(sshC);
		}
	}

	/**
	 * Sends the optional cd, then one command per loop pass, then "exit", draining the available
	 * output after each send.
	 */
	@Override
	public void execute(final String workingDirectory, final Map<String, String> environment,
			final String commandList[]) throws Exception {

		int status = -1;
		ChannelShell sshC = this.<ChannelShell>createChannel(CHANNEL_SHELL);
		if (sshC == null) {
			throw new Exception("Could not create SHELL channel to SSH server");
		}
		BufferedReader iS = null;
		PrintStream tty = null;

		try {
			for (Entry<String, String> e : environment.entrySet()) {
				String n = e.getKey();
				String v = e.getValue();
				logger.debug("Adding Env({}={}) to remote shell environment", n, v);
				sshC.setEnv(n, v);
			}

			OutputStream oS = sshC.getOutputStream();
			tty = new PrintStream(oS, true);

			sshC.setPtyType(TERM_VT102);
			sshC.connect();

			String command = null;
			iS = new BufferedReader(new InputStreamReader(sshC.getInputStream()));
			int cmdIndex = 0;
			int cmdCount = commandList.length;
			boolean first = true;
			boolean quit = false;
			while (true) {
				logger.trace("Channel status({}): EOF({}), Closed({}), Connected({})", sshC.getExitStatus(),
						sshC.isEOF(), sshC.isClosed(), sshC.isConnected());
				// The first pass is used for the cd, so commandList[0] is sent on the second pass
				// even when no working directory is given.
				if (first) {
					if (workingDirectory != null && workingDirectory.length() > 0) {
						command = String.format("%s %s", "cd", workingDirectory);
						logger.debug("Executing remote command({}) to change working directory", command);
						tty.println(command);
					}
					first = false;
				} else if (cmdIndex < cmdCount) {
					command = commandList[cmdIndex];
					logger.debug("Executing remote command({}) at index({}) in command list", command, cmdIndex);
					tty.println(command);
					cmdIndex++;
				} else if (!quit) {
					command = "exit";
					logger.info("Executing remote command({}) to exit shell", command);
					tty.println(command);
					quit = true;
				}

				while (iS.ready()) {
					String line = iS.readLine();
					logger.info(">>{}", line);
				}

				// Sleeping starts only once the shell reports an exit status or the channel
				// closes; before that the loop sends and drains without pausing.
				if (sshC.getExitStatus() != -1 || sshC.isClosed()) {
					if (sshC.isClosed()) {
						status = sshC.getExitStatus();
						logger.info("Remote commands completed with status({})", status);
						break;
					}
					try {
						logger.debug("Channel not closed. Waiting {}s...", POLL_SLEEP_INTVL);
						Thread.sleep(1000l * POLL_SLEEP_INTVL);
					} catch (InterruptedException e) {
						LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.REMOTE_COMMAND_LIST_EXECUTION_INTERRUPTED.toString());
						break;
					}
				}
			}

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.REMOTE_COMMAND_LIST_EXECUTION.toString(), e);
			throw e;
		} finally {
			if (iS != null) {
				iS.close();
			}
			if (tty != null) {
				tty.close();
			}
			destroyChannel(sshC);
		}

	}

	@Override
	public void execute(final String workingDirectory, final String commandList[]) throws Exception {
		// Uses an empty environment.
		this.execute(workingDirectory, new HashMap<String, String>(), commandList);
	}

	@Override
	public void execute(final String commandList[]) throws Exception {
		// Uses no working directory and an empty environment.
		this.execute(null, new HashMap<String, String>(), commandList);
	}

	/**
	 * Blocks on System.in for each line and sends it unchanged; the remote output goes straight to
	 * System.out because the channel's output stream is set to it.
	 */
	@Override
	public void remoteShell() throws Exception {
		ChannelShell sshC = this.<ChannelShell>createChannel(CHANNEL_SHELL);
		if (sshC == null) {
			throw new Exception("Could not create interactive SHELL channel to SSH server");
		}
		Scanner keyboard = null;
		PrintStream tty = null;

		try {
			String prompt = String.format("Enter a remote shell command or '%s' to quit...", "exit");
			System.out.println(prompt);
			OutputStream oS = sshC.getOutputStream();
			tty = new PrintStream(oS, true);
			sshC.setOutputStream(System.out, true);

			sshC.setPtyType(TERM_VT102);
			// Waits at most 30000 ms for the shell channel to open.
			sshC.connect(30000);

			String command = null;
			keyboard = new Scanner(System.in);
			boolean quit = false;
			while (true) {
				logger.trace("Channel status({}): EOF({}), Closed({}), Connected({})", sshC.getExitStatus(),
						sshC.isEOF(), sshC.isClosed(), sshC.isConnected());
				// Typed "exit" sets quit, so keyboard reading stops and the loop only waits for
				// the channel to close.
				if (sshC.getExitStatus() == -1 && !quit) {
					command = keyboard.nextLine();
					quit = command.equals("exit");
					tty.println(command);
				} else {
					logger.debug("Checking if shell channel has been closed...");
					if (sshC.isClosed()) {
						logger.info("Remote shell exited with status({})", sshC.getExitStatus());
						break;
					}
					try {
						logger.debug("Channel not closed. Waiting {}s...", POLL_SLEEP_INTVL);
						Thread.sleep(1000l * POLL_SLEEP_INTVL);
					} catch (InterruptedException e) {
						LogUtil.jobLog(logger, LogType.WARN, null, LogMessages.REMOTE_SHELL_EXECUTION_INTERRUPTED.toString());
						break;
					}
				}

			}
			logger.debug("Terminating remote shell...");

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.REMOTE_SHELL_COMMAND_EXECUTION.toString(), e);
			throw e;
		} finally {
			if (keyboard != null) {
				keyboard.close();
			}
			if (tty != null) {
				tty.close();
			}
			destroyChannel(sshC);
		}
	}

	@Override
	public void close() {
		this.disconnect();
	}
}
