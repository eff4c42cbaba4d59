/*
 * Builds the JSON request passed to the remote script. The setters collect the command, the target
 * endpoint and an optional token, and build() nests the command, a space-separated argument string
 * and an ID under one input key. setTarget must be called before build(), because the argument
 * reads the target's host address.
 */
package com.seldevel.ecx.vadp.remote.installer.executor;

import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint;

import java.util.Objects;
import java.util.Optional;

import net.sf.json.JSONObject;

public class InputBuilder {
	private final EnvironmentConfiguration config;
	private final HostnameResolver resolver;
	private final long uniqueId;
	private String command;
	private InstallerEndpoint target; 
	private ApiToken token;
	
	private InputBuilder(EnvironmentConfiguration config, HostnameResolver resolver) {
		this.config = config;
		this.resolver = Objects.requireNonNull(resolver);
		// The ID is fixed when the builder is made, so repeated build() calls on one builder share
		// the same millisecond timestamp.
		this.uniqueId = System.currentTimeMillis();
	}
	
	public static InputBuilder using(EnvironmentConfiguration config, HostnameResolver resolver) {
		return new InputBuilder(config, resolver);
	}
	
	public JSONObject build() {

		JSONObject input = new JSONObject();
		
		input.put(InstallConstants.COMMAND, command);
		input.put(InstallConstants.ARGUMENT, createArgument());
		input.put(InstallConstants.UNIQUEID, Long.toString(uniqueId));
	
		// wrap the command, argument, and uniqueID into a single JSONObject
		JSONObject retVal = new JSONObject();
		retVal.put(InstallConstants.INPUT, input);
	
		return retVal;
	}
	
	/**
	 * Creates the argument for the request: the RabbitMQ server host (or localhost), the target host
	 * address and, if set, the API token.
	 * 
	 * @return the argument
	 */
	private String createArgument() {

		Optional<String> rabbitMqServerHost = resolver.resolve(config);
		String argument = rabbitMqServerHost.orElse("localhost") + " " + target.getHostAddress();

		// The token is appended only when it is set, which gives three fields instead of two.
		if(token != null) {
			argument += " " + token.getValue();
		}
		
		return argument;
	}

	public InputBuilder setCommand(String command) {
		this.command = command;
		return this;
	}

	public InputBuilder setTarget(InstallerEndpoint target) {
		this.target = target;
		return this;
	}

	public InputBuilder setToken(ApiToken token) {
		this.token = token;
		return this;
	}
}
