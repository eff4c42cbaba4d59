package com.syncsort.dp.xsb.serviceprovider.commons.server.validation;

import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;

/**
 * Gives the registration code the check of a server it is about to register.
 */
@Component
public class ServerConfigFactory {

	/** The check of the server, null when there is no server to check. */
	public ServerConfig getServerConfig(ServerObject server, IdentityUserMisc identityUserMisc) {
		return server == null ? null : new ServerConfig(server);
	}
}
