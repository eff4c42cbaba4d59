/*
 * Registers under a name, description and URL, returning the issued ApiKey.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface RegistrationClient {
	ApiKey register(String name, String description, String url);
}
