package com.seldevel.dp.xsb.hyperv;

import intel.management.wsman.WsmanConnection;

import java.util.Map;

/**
 * Connects to a Hyper-V host's WS-Management service (WinRM, /wsman on 5985 or 5986 with SSL) and checks
 * the connection by reading the host's operating system.
 */
public final class HyperVFactory {

	private HyperVFactory() {
	}

	/**
	 * @param options extra settings of the client, such as "ecxPath" (where the appliance's tools lie)
	 */
	public static HyperVClient getClient(String host, int port, String username, String password, boolean ssl,
			Map<String, String> options) {
		WsmanConnection connection = new WsmanConnection((ssl ? "https" : "http") + "://" + host + ":" + port + "/wsman");
		connection.setUsername(username);
		connection.setPassword(password);
		HyperVClient client = new HyperVClient(connection, options);
		client.getOS();
		return client;
	}
}
