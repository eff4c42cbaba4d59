/*
 * Reads the provider description with a GET on the base hypervisor path built from the session id.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Connection;

import org.springframework.http.HttpMethod;

public class ProviderClient {
	private final Connection connection;
	
	public ProviderClient(Connection connection) {
		this.connection = connection;
	}
	
	public Provider getProvider() {
		// No segments beyond hypervisor and the session id.
		final String path = new HypervisorPathBuilder(connection.getSessionId())
				.toString();
		
		Provider provider = connection
			.call(path)
			.executeWaitForTask(HttpMethod.GET, Provider.class);
		
		return provider;
	}
}
