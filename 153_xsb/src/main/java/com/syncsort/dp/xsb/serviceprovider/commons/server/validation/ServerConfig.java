package com.syncsort.dp.xsb.serviceprovider.commons.server.validation;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionRefusedException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ConnectionTimeoutException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.ServerConnectException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.XSBUnknownHostException;

/**
 * Checks that a server being registered can be reached: its host name resolves and its port accepts
 * connections.
 */
public class ServerConfig {

	private static final int CONNECT_TIMEOUT_MS = 10000;

	private final ServerObject server;

	public ServerConfig(ServerObject server) {
		this.server = server;
	}

	/** Connects to the server's port (when it has one) and closes the connection again. */
	public void checkPort() {
		Integer port = server.getPortNumber();
		if (port == null || port <= 0) {
			return;
		}
		String target = server.getServerType() + " " + server.getHostAddress() + ":" + port;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(server.getHostAddress(), port), CONNECT_TIMEOUT_MS);
		} catch (UnknownHostException e) {
			throw new XSBUnknownHostException("Unknown host " + server.getHostAddress(), e);
		} catch (SocketTimeoutException e) {
			throw new ConnectionTimeoutException("Connection to " + target + " timed out", e);
		} catch (ConnectException e) {
			throw new ConnectionRefusedException("Connection to " + target + " refused", e);
		} catch (IOException e) {
			throw new ServerConnectException("Cannot connect to " + target + ": " + e.getMessage(), e);
		}
	}

	/** The server must have a host address, and its port must be reachable. */
	public void validate() {
		if (server.getHostAddress() == null || server.getHostAddress().trim().isEmpty()) {
			throw new ServerConnectException("No host address for " + server.getName());
		}
		checkPort();
	}
}
