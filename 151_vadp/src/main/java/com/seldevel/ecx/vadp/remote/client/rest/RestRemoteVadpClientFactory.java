/*
 * Creates a new RestRemoteVadpClient on each createClient call. Every client shares the injected
 * URL generator and RestOperations and receives the client section of the environment
 * configuration. Spring supplies all three dependencies through the constructor, and each must be
 * non-null.
 */
package com.seldevel.ecx.vadp.remote.client.rest;

import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.remote.client.RemoteVadpClient;
import com.seldevel.ecx.vadp.remote.client.RemoteVadpClientFactory;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestOperations;

public class RestRemoteVadpClientFactory implements RemoteVadpClientFactory {

	private final RestUrlGenerator urlGenerator;
	private final EnvironmentConfiguration config;
	private final RestOperations restOperations;

	@Autowired
	public RestRemoteVadpClientFactory(RestUrlGenerator urlGenerator, 
			EnvironmentConfiguration config,
			RestOperations restOperations) {
		this.urlGenerator = Objects.requireNonNull(urlGenerator);
		this.config = Objects.requireNonNull(config);
		this.restOperations = Objects.requireNonNull(restOperations);
	}
	
	@Override
	public RemoteVadpClient createClient() {
		// config.client() is read on every call, so each new client gets whatever it returns at
		// creation time.
		return new RestRemoteVadpClient(urlGenerator, config.client(), restOperations);
	}
}
