/*
 * Exposes a unique id plus an API key and secret pair, and can be verified.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface ApiKey extends Verifiable {
	String getUniqueId();

	String getApiKey();

	String getApiSecret();
}
