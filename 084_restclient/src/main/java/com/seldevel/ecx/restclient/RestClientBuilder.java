/*
 * Configures a RestClient step by step (port, SSL, basic auth credentials, ignoreCert and
 * ignoreHostname flags, certificates, an existing RestTemplate, timeouts, and a retry count with
 * delay), each setter returning the builder, and create() produces the client.
 */
package com.seldevel.ecx.restclient;

import java.security.cert.Certificate;

import org.springframework.web.client.RestTemplate;

public interface RestClientBuilder {
	
	public RestClient create();
	
	
	public RestClientBuilder port(int port);
	public RestClientBuilder ssl(boolean ssl);
	public RestClientBuilder auth(String username, String password);
	public RestClientBuilder ignoreCert(boolean value);
	public RestClientBuilder ignoreHostname(boolean value);
	public RestClientBuilder certificates(Certificate[] certificates);
	public RestClientBuilder restTemplate(RestTemplate restTemplate);
	
	public RestClientBuilder timeout(int timeout);
	public RestClientBuilder readTimeout(int timeout);
	public RestClientBuilder connectionTimeout(int timeout);
	
	RestClientBuilder retries(int maxRetries, int delay);
	
}
