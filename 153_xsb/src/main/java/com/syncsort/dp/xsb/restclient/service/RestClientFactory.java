package com.syncsort.dp.xsb.restclient.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.service.authentication.AuthService;

/**
 * Makes REST clients for the server's own APIs.
 */
@Component("xsbRestClientFactory")
public class RestClientFactory {

	@Autowired
	private AuthService authService;

	/**
	 * @return a client of protocol://host:port + endpoint that calls as the native admin
	 */
	public RestAdminClient createRestAdminClient(String protocol, String host, String port, String endpoint) {
		RestAdminClient client = new RestAdminClient(authService);
		client.setRootUrl(protocol + "://" + host + (port == null || port.isEmpty() ? "" : ":" + port));
		client.setEntryPoint(endpoint == null ? "" : endpoint);
		return client;
	}
}
