/*
 * Holds the settings of one REST client while a caller chains setters on it, then passes itself to
 * RestClientImpl, whose constructor copies each field once. Every setter returns this, so the
 * setters can be called in any order before create(). The fields are package-private because that
 * constructor reads them directly. Fields left unset keep their Java defaults: null for the
 * Integer and object fields, false for the flags, and zero for the retry settings, which means
 * calls get no retry wrapper.
 */
package com.seldevel.ecx.restclient.impl;

import java.security.cert.Certificate;

import org.springframework.web.client.RestTemplate;

import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientBuilder;

/**
 * Collects the settings of a {@link RestClientImpl}.
 */
public class RestClientBuilderImpl implements RestClientBuilder {

	/**
	 * Host, port and scheme come from the constructor. A null port means none was given, which is
	 * what RestClientFactoryImpl passes when the URI has no port.
	 */
	String host;
	Integer port;
	boolean ssl;
	String username;
	String password;
	boolean ignoreCert;
	boolean ignoreHostname;
	Certificate[] certificates;
	RestTemplate restTemplate;
	/**
	 * The time-outs stay null until set, and RestClientImpl skips null values, so the request
	 * factory's own time-outs stay in place.
	 */
	Integer readTimeout;
	Integer connectionTimeout;
	/**
	 * A maxRetries of 0, the default, makes RestClientImpl hand out calls unwrapped. retryDelay is
	 * in milliseconds because RetryCall passes it to Thread.sleep.
	 */
	int maxRetries;
	int retryDelay;

	public RestClientBuilderImpl(String host, Integer port, boolean ssl) {
		this.host = host;
		this.port = port;
		this.ssl = ssl;
	}

	@Override
	public RestClient create() {
		// Each create() builds a new client from the current field values. A setter called
		// afterwards does not reach clients already created, although the certificates array and
		// the RestTemplate are passed by reference.
		return new RestClientImpl(this);
	}

	@Override
	public RestClientBuilder port(int port) {
		// The int is boxed, so once this is called the port is never null.
		this.port = port;
		return this;
	}

	@Override
	public RestClientBuilder ssl(boolean ssl) {
		this.ssl = ssl;
		return this;
	}

	@Override
	public RestClientBuilder auth(String username, String password) {
		this.username = username;
		this.password = password;
		return this;
	}

	@Override
	public RestClientBuilder ignoreCert(boolean value) {
		this.ignoreCert = value;
		return this;
	}

	@Override
	public RestClientBuilder ignoreHostname(boolean value) {
		this.ignoreHostname = value;
		return this;
	}

	@Override
	public RestClientBuilder certificates(Certificate[] certificates) {
		this.certificates = certificates;
		return this;
	}

	@Override
	public RestClientBuilder restTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
		return this;
	}

	@Override
	public RestClientBuilder timeout(int timeout) {
		// Sets both time-outs at once; a later readTimeout or connectionTimeout call overrides
		// only that one.
		this.readTimeout = timeout;
		this.connectionTimeout = timeout;
		return this;
	}

	@Override
	public RestClientBuilder readTimeout(int timeout) {
		this.readTimeout = timeout;
		return this;
	}

	@Override
	public RestClientBuilder connectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
		return this;
	}

	@Override
	public RestClientBuilder retries(int maxRetries, int delay) {
		this.maxRetries = maxRetries;
		this.retryDelay = delay;
		return this;
	}
}
