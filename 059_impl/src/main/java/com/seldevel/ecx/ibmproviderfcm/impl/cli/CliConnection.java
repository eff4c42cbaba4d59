/*
 * Runs commands on a remote host over SSH through JSch, writing each command's standard output and
 * error to files and returning its exit status. executeCommand opens and closes its own session
 * for each call. openSession, executeSessionCommand and closeSession share one stored session, so
 * openSession must come first. Construction connects once to check the parameters and record the
 * server's host key. processCommand opens an exec channel, connects it with retries, and runs two
 * ReadRunnable copiers and one ReadTimeoutRunnable on a three-thread pool, polling until the
 * channel closes and both copiers finish.
 */
package com.seldevel.ecx.ibmproviderfcm.impl.cli;

import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionAuthorizationException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIConnectionTimeoutException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIExecCommandException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIExecCommandTimeoutException;
import com.seldevel.ecx.ibmproviderfcm.exception.CLIOpenSessionException;
import com.seldevel.ecx.ibmproviderfcm.impl.Utility;
import com.seldevel.ecx.ibmproviderfcm.type.ClientParam;
import com.seldevel.ecx.ibmproviderfcm.type.Connection;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CliConnection implements Connection {

	private static final Logger logger = LoggerFactory.getLogger(CliConnection.class);

	private static final int N_THREADS = 3;
	private JSch jsch = new JSch();
	private ClientParam param;
	/**
	 * Stored session used by executeSessionCommand; it is null when none is open, which is exactly
	 * what isSessionOpen reports.
	 */
	private Session session;
	private HostKey  hostKey = null;

	// constructor
	public CliConnection(ClientParam param) {
		this.param = param;
		// set host key on construction to first test connection parameters
		trySession();
	}

	@Override
	public Connection newInstance(ClientParam param) {
		return new CliConnection(param);
	}

	@Override
	public int executeCommand(final String command, final long commandTimeout, final File fileOut, final File fileErr, final String... args) {
		String cmd = constructCommandLine(command, args);

		Session session = null;
		int retVal = -1;

		try {
			session = createSession(jsch, param);
			retVal = processCommand(session, cmd, fileOut, fileErr, commandTimeout);
		} finally {
			closeSession(session);
		}

		return retVal;
	}

	/**
	 * Calling it again while a session is stored keeps the existing one.
	 */
	public void openSession() {
		if (null == session) {
			logger.info("Connection session opened");
			session = createSession(jsch, param);
		}
	}

	@Override
	public int executeSessionCommand(final String command, final long commandTimeout, final File fileOut, final File fileErr, final String... args) {
		if (null == session) {
			throw new CLIExecCommandException("Session not opened");
		}
		String cmd = constructCommandLine(command, args);
		return processCommand(session, cmd, fileOut, fileErr, commandTimeout);
	}

	/**
	 * With no session open, this only clears the field.
	 */
	public void closeSession() {
		if (session != null) {
			logger.info("Connection session closed");
			closeSession(session);
		}
		session = null;
	}

	@Override
	public boolean isSessionOpen() {
		return (session != null);
	}

	/**
	 * Process a CLI command with a fixed pool of 3 threads for the command, error, and timeout reader threads.
	 * 
	 */
	protected int processCommand(final Session session, final String command, final File fileOut, final File fileErr,
			final long msecTimeout) {
		ExecutorService threadPool = Executors.newFixedThreadPool(N_THREADS);
		ReadRunnable outputReadRunnable = null;
		ReadRunnable errorReadRunnable = null;
		ReadTimeoutRunnable timeoutRunnable = null;

		logger.info(String.format("ExecCommand (timeout=%s) (host=%s) (inSession=%s): %s", msecTimeout, session.getHost(),  isSessionOpen(), command));

		Channel channel = openChannel(session, command, param);
		BufferedReader inBr = null;
		InputStream in = null;
		InputStream inErr = null;
		BufferedReader inBrErr = null;
		BufferedWriter writeOut = null;
		BufferedWriter writeErr = null;

		int retVal = -1;

		// The streams are taken before the channel connects, because JSch pipes output into them
		// as soon as the command starts.
		try {
			in = channel.getInputStream();
			inErr = channel.getExtInputStream();

			// If no attempt connects, this throws CLIConnectionException, which the catch below
			// does not handle.
			channelConnect(channel, param.getChannelConnectRetryCount(), logger);

			writeOut = new BufferedWriter(new FileWriter(fileOut));
			writeErr = new BufferedWriter(new FileWriter(fileErr));

			inBr = new BufferedReader(new InputStreamReader(in));
			inBrErr = new BufferedReader(new InputStreamReader(inErr));

			outputReadRunnable = new ReadRunnable(inBr, writeOut, channel, logger);
			errorReadRunnable = new ReadRunnable(inBrErr, writeErr, channel, logger);
			timeoutRunnable = new ReadTimeoutRunnable(channel, msecTimeout, logger);

			threadPool.execute(outputReadRunnable);
			threadPool.execute(errorReadRunnable);
			threadPool.execute(timeoutRunnable);

			// Polls every 100 ms and ends only when the channel has closed and both copiers have
			// closed their files. An interrupt during the wait throws from sleep.
			while (!(channel.isClosed() && outputReadRunnable.isDone() && errorReadRunnable.isDone())) {
				sleep(100);
			}

			// JSch reports -1 when no exit status arrived, as after a timeout disconnect.
			retVal = channel.getExitStatus();
			// A timeout takes precedence: the exit status is discarded and a timeout exception is
			// thrown instead.
			if (timeoutRunnable.isTimedout()) {
				String message = String.format("Command timedout after %s msecs.", msecTimeout);
				logger.error(message);
				throw new CLIExecCommandTimeoutException(message);
			}

			return retVal;
		} catch (IOException | IllegalThreadStateException e) {
			throw new CLIExecCommandException(command, e);
		} finally {
			if (outputReadRunnable != null) {
				outputReadRunnable.destroy();
			}
			if (errorReadRunnable != null) {
				errorReadRunnable.destroy();
			}

			Utility.close(writeOut);
			Utility.close(writeErr);
			Utility.close(inBrErr);
			Utility.close(inErr);
			Utility.close(inBr);
			Utility.close(in);

			// Interrupts the timeout watcher's sleep, so it ends without flagging a timeout.
			threadPool.shutdownNow();

			// Disconnecting closes the channel, so any copier still looping sees it closed and
			// returns.
			channel.disconnect();
		}
	}

	/**
	 * Applies the password, configuration properties, keep-alive settings and connect timeout from
	 * param. A JSchException whose cause is NoRouteToHostException or ConnectException becomes
	 * CLIConnectionTimeoutException. Every other connect failure becomes
	 * CLIConnectionAuthorizationException, whose message notes when the password was null or
	 * empty.
	 */
	private static Session createSession(JSch jsch, ClientParam param) {

		Session session = null;
		try {
			// create session
			logger.info(String.format("get session (host=%s, user=%s)", param.getHostAddress(), param.getUsername()));
			session = jsch.getSession(param.getUsername(), param.getHostAddress());
		} catch (JSchException e) {
			CLIOpenSessionException clie = new CLIOpenSessionException("Failed to connect to " + param.getHostAddress(), e);
			clie.setParams(new Object[] { param.getHostAddress() });
			throw clie;
		}
		try {
			// connect to session
			logConnect(param, logger);
			session.setPassword(param.getPassword());
			session.setConfig(param.getProperties());
			session.setServerAliveCountMax(param.getServerAliveCountMax());
			session.setServerAliveInterval(param.getServerAliveInterval());
			session.connect(param.getSessionConnectTimeout());
		} catch (JSchException e) {
			session = null;
			if (e.getCause() != null
					&& (e.getCause() instanceof NoRouteToHostException || e.getCause() instanceof ConnectException)) {
				CLIConnectionTimeoutException clie = new CLIConnectionTimeoutException("Failed to connect to "
						+ param.getHostAddress(), e);
				clie.setParams(new Object[] { param.getHostAddress() });
				throw clie;
			} else if (param.getPassword() != null && !param.getPassword().isEmpty()) {
				CLIConnectionAuthorizationException clie = new CLIConnectionAuthorizationException(
						"Authorization failed for server " + param.getHostAddress(), e);
				clie.setParams(new Object[] { param.getHostAddress() });
				throw clie;
			} else {
				CLIConnectionAuthorizationException clie = new CLIConnectionAuthorizationException("Authorization failed for server "
						+ param.getHostAddress() + " with empty password", e);
				clie.setParams(new Object[] { param.getHostAddress() });
				throw clie;
			}
		}
		return session;
	}

	private static void logConnect(ClientParam param, Logger logger) {
		logger.info(String.format("connect session (alivemax=%s, aliveinterv=%s, timeout=%s)",
				param.getServerAliveCountMax(), param.getServerAliveInterval(),
				param.getSessionConnectTimeout()));
	}

	/**
	 * Opens and at once closes a session only to capture the host key; any failure propagates to
	 * the constructor.
	 */
	private void trySession() {
		Session session = null;
		try {
			session = createSession(jsch, param);
			hostKey = session.getHostKey();
		} finally {
			closeSession(session);
		}
	}

	private void closeSession(Session session) {
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}

	/**
	 * The exec channel gets no standard input. Failure to open it becomes CLIOpenSessionException.
	 */
	private static Channel openChannel(Session session, String command, ClientParam param) {
		Channel channel;
		try {
			channel = session.openChannel("exec");
		} catch (JSchException e) {
			CLIOpenSessionException clie = new CLIOpenSessionException("Failed to open channel to "
					+ param.getHostAddress(), e);
			clie.setParams(new Object[] { session.getHost() });
			throw clie;
		}

		((ChannelExec) channel).setCommand(command);

		channel.setInputStream(null);

		return channel;
	}

	/**
	 * Joins the parts with single spaces and no quoting, so "ls" with args "-l" and "/tmp" gives
	 * "ls -l /tmp". With no args the command comes back unchanged.
	 */
	private static String constructCommandLine(String command, String[] args) {
		StringBuilder builder = new StringBuilder(command);
		for (String arg : args) {
			builder.append(" ");
			builder.append(arg);
		}
		return builder.toString();
	}

	/**
	 * Makes up to retryCount attempts of 1000 ms each and stops at the first success. With
	 * retryCount 3 the attempts are numbered 0, 1 and 2. With 0 no attempt is made and the
	 * exception below is thrown.
	 */
	private static void channelConnect(Channel channel, int retryCount, Logger logger) {
		for (int count = 0; count < retryCount; count++) {
			logger.info(String.format("Channel.connect(). attempt = %s (max=%s)", count, retryCount));
			if (connect(channel, logger)) {
				break;
			}
		}

		if (!channel.isConnected()) {
			throw new CLIConnectionException("Channel.connect() failed.");
		}
		logger.info("Channel.connect() established.");
	}

	private static boolean connect(Channel channel, Logger logger) {
		try {
			channel.connect(1000);
			return true;
		} catch (JSchException e) {
			logger.error("Channel.connect() failed.");
			return false;
		}
	}

	private static void sleep(long time) {
		try {
			// An interrupt restores the flag and ends the caller's polling loop with an exception.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new CLIExecCommandException("Interrupted while waiting for command", e);
		}
	}

	public ClientParam getParam() {
		return param;
	}

	/**
	 * Affects only sessions created afterwards; an open stored session and the recorded host key
	 * still come from the old parameters.
	 */
	public void setParam(ClientParam param) {
		this.param = param;
	}

	/**
	 * Returns the host key string recorded at construction, or null if none was recorded.
	 */
	public String getKey() {
		if (null==hostKey) {
			return null;
		}
		return hostKey.getKey();
	}

}
