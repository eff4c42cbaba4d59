/*
 * Starts a RestClientBuilder from a host name, a full URL string or a URI.
 */
package com.seldevel.ecx.restclient;

import java.net.URI;

public interface RestClientFactory {
	
	public RestClientBuilder createRestClient(String host);
	public RestClientBuilder createRestClientFromUrl(String url);
	public RestClientBuilder createRestClientFromUri(URI uri);

}
