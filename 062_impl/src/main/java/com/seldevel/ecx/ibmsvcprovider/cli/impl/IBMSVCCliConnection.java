/*
 * Runs each CLI command over SSH through JSch. The command and its params are joined into one line
 * and sent on a fresh exec channel. Both output streams are polled until the channel closes. A
 * non-zero exit becomes IBMSVCExecCommandException, carrying the first CMMVC code found in stderr
 * or else the exit status. Sessions are reused, either per instance or, with the global session
 * manager flag, from a static map keyed user@host that all instances share. A transport failure
 * drops the session so the next call reconnects.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCExecCommandException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs IBM SVC CLI commands over SSH (one exec channel per command). With the global session
 * manager on, connections to the same user@host share one SSH session.
 */
public class IBMSVCCliConnection implements IBMSVCConnection {
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCCliConnection.class);

	private static final int SSH_PORT = 22;
	/**
	 * In milliseconds; used both for the session connect and for the channel connect.
	 */
	private static final int CONNECT_TIMEOUT_MS = 60000;
	/**
	 * Matches the letters CMMVC, then digits, then one capital letter, e.g. "CMMVC1234E".
	 */
	private static final Pattern ERROR_CODE = Pattern.compile("CMMVC\\d+[A-Z]");
	/**
	 * Shared by all instances and threads; getSession reads and fills it under synchronized
	 * (globalSessions), and dropSession removes from it.
	 */
	private static final Map<String, Session> globalSessions = new ConcurrentHashMap<>();

	private final IBMSVCClientParam param;
	/**
	 * Used only when the global session manager is off; guarded by this instance's lock.
	 */
	private Session session;

	public IBMSVCCliConnection(IBMSVCClientParam param) {
		this.param = param;
	}

	@Override
	public IBMSVCCliResult executeIBMCli(String command, String... params) {
		return executeIBMCliLog(LogLevel.INFO, command, params);
	}

	@Override
	public IBMSVCCliResult executeIBMCliLog(LogLevel level, String command, String... params) {
		// Params are appended verbatim with single spaces, so callers must quote values
		// themselves, as the provider classes do with "\"" + id + "\"".
		StringBuilder line = new StringBuilder(command);
		for (String p : params) {
			line.append(' ').append(p);
		}
		String commandLine = line.toString();
		LogUtil.log(logger, level, "IBM CLI (" + param.getHostAddress() + "): " + commandLine);

		String out;
		String err;
		int exitStatus;
		ChannelExec channel = null;
		try {
			channel = (ChannelExec) getSession().openChannel("exec");
			channel.setCommand(commandLine);
			// Both streams are obtained before connect, so output the command writes right after
			// it starts is still captured.
			InputStream in = channel.getInputStream();
			InputStream inErr = channel.getErrStream();
			channel.connect(CONNECT_TIMEOUT_MS);
			ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
			ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (true) {
				// The non-short-circuit | drains both streams on every round, so a filling stderr
				// cannot stall stdout, or the other way round.
				boolean read = drain(in, outBytes, buf) | drain(inErr, errBytes, buf);
				// The loop stops only when the channel is closed and nothing is left buffered;
				// checking isClosed alone could lose the last bytes.
				if (channel.isClosed() && in.available() == 0 && inErr.available() == 0) {
					break;
				}
				if (!read) {
					// Sleeps only when neither stream gave data, so the wait for a slow command
					// does not spin the CPU.
					Thread.sleep(50);
				}
			}
			out = outBytes.toString(StandardCharsets.UTF_8);
			err = errBytes.toString(StandardCharsets.UTF_8);
			// Read after the loop, once the channel has closed, so the remote exit status has
			// arrived.
			exitStatus = channel.getExitStatus();
		} catch (JSchException | IOException e) {
			// A JSch or I/O failure can leave the session unusable, so it is disconnected and
			// forgotten; the next command opens a new one.
			dropSession();
			throw new IBMSVCExecCommandException("Failed to run " + command + " on " + param.getHostAddress() + ": " + e.getMessage(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before converting to the provider exception.
			Thread.currentThread().interrupt();
			throw new IBMSVCExecCommandException("Interrupted while running " + command + " on " + param.getHostAddress(), e);
		} finally {
			if (channel != null) {
				// The channel is closed on every path, but the session stays open for later
				// commands.
				channel.disconnect();
			}
		}

		String[] stdout = toLines(out);
		String[] stderr = toLines(err);
		if (param.getSshLogging()) {
			LogUtil.log(logger, level, "IBM CLI exit=" + exitStatus + " stdout=" + out + " stderr=" + err);
		}
		if (exitStatus != 0) {
			Matcher m = ERROR_CODE.matcher(err);
			// Example: stderr "CMMVC1234E The command failed" gives the code "CMMVC1234E"; stderr
			// without such a code and exit 1 gives "1".
			String errorCode = m.find() ? m.group() : String.valueOf(exitStatus);
			LogUtil.log(logger, level, "IBM CLI " + command + " failed: " + err.trim());
			// The message is the trimmed stderr, or a generic text with the exit status when
			// stderr is blank; the stdout and stderr lines travel with the exception.
			throw new IBMSVCExecCommandException(err.trim().isEmpty() ? command + " failed with exit " + exitStatus : err.trim(),
					errorCode, stdout, stderr);
		}
		return new IBMSVCCliResult(stdout, stderr);
	}

	/**
	 * Reads only as much as available() reports, so it never blocks; returns whether any byte was
	 * copied. The one buffer serves both streams because the reads happen one after another.
	 */
	private static boolean drain(InputStream in, ByteArrayOutputStream to, byte[] buf) throws IOException {
		boolean read = false;
		while (in.available() > 0) {
			int n = in.read(buf, 0, buf.length);
			if (n < 0) {
				break;
			}
			to.write(buf, 0, n);
			read = true;
		}
		return read;
	}

	private static String[] toLines(String text) {
		if (text == null || text.isEmpty()) {
			return new String[0];
		}
		// Splits on LF or CRLF; String.split drops trailing empty strings, so a final newline adds
		// no empty line.
		return text.split("\\r?\\n");
	}

	private String sessionKey() {
		return param.getUsername() + "@" + param.getHostAddress();
	}

	/**
	 * The instance lock guards the session field; in global mode the map lock also keeps two
	 * instances for the same user@host from both opening a session.
	 */
	private synchronized Session getSession() throws JSchException {
		if (param.getGlobalSessionManager()) {
			synchronized (globalSessions) {
				Session s = globalSessions.get(sessionKey());
				if (s == null || !s.isConnected()) {
					s = openSession();
					globalSessions.put(sessionKey(), s);
				}
				return s;
			}
		}
		if (session == null || !session.isConnected()) {
			session = openSession();
		}
		return session;
	}

	private synchronized void dropSession() {
		// In global mode the shared session leaves the map and is disconnected, so other instances
		// with the same key reconnect on their next call; the instance field is cleared in both
		// modes.
		Session s = param.getGlobalSessionManager() ? globalSessions.remove(sessionKey()) : session;
		session = null;
		if (s != null) {
			s.disconnect();
		}
	}

	private Session openSession() throws JSchException {
		// Password login on the fixed port; connect waits up to CONNECT_TIMEOUT_MS.
		Session s = new JSch().getSession(param.getUsername(), param.getHostAddress(), SSH_PORT);
		s.setPassword(param.getPassword());
		s.setConfig("StrictHostKeyChecking", "no");
		s.connect(CONNECT_TIMEOUT_MS);
		return s;
	}
}
