package com.seldevel.ecx.vadp.common.domain.security.api;

/**
 * A generator responsible for creating API tokens.
 * 
 */
public interface ApiTokenGenerator {
	/**
	 * Creates and returns a new API token.
	 * 
	 * @return The newly-generated API token.
	 */
	ApiToken generate();
}
