package com.seldevel.ecx.vadp.remote.installer.executor;

import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;

import java.util.Optional;

/**
 * Identifies the hostname of the RabbitMQ server
 */
@FunctionalInterface
public interface HostnameResolver {

	/**
	 * Resolves the name of the RabbitMQ server
	 * @param config the environment's configuration 
	 * @return the hostname
	 */
	public Optional<String> resolve(EnvironmentConfiguration config);
}
