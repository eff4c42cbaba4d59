/*
 * Serves calls to one server using settings copied from a builder. Each call method creates a new
 * CallImpl, passing this client and the credentials, and wraps it in a RetryCall when retries are
 * set. The RestTemplate is either the one given to the builder or is built lazily on the first
 * getRestTemplate call. The SSL trust comes from the ignoreCert flag or the given certificates.
 * Time-outs can change after creation: each change is pushed to the template's request factory if
 * a template exists, and getRestTemplate pushes them again on every call.
 */
package com.seldevel.ecx.restclient.impl;

import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.exception.RestException;

/**
 * A client of one server: makes {@link CallImpl}s (repeated by {@link RetryCall} when retries
 * are set) that run on one RestTemplate, built with the SSL trust and time-outs of the builder.
 */
public class RestClientImpl implements RestClient {

	private final String host;
	private final Integer port;
	private final boolean ssl;
	private final String username;
	private final String password;
	private final boolean ignoreCert;
	private final boolean ignoreHostname;
	private final Certificate[] certificates;
	private final int maxRetries;
	private final int retryDelay;
	/**
	 * These fields are not final because the setters change the time-outs after construction and
	 * getRestTemplate fills in the template.
	 */
	private Integer readTimeout;
	private Integer connectionTimeout;
	private RestTemplate restTemplate;

	RestClientImpl(RestClientBuilderImpl builder) {
		this.host = builder.host;
		this.port = builder.port;
		this.ssl = builder.ssl;
		this.username = builder.username;
		this.password = builder.password;
		this.ignoreCert = builder.ignoreCert;
		this.ignoreHostname = builder.ignoreHostname;
		this.certificates = builder.certificates;
		this.maxRetries = builder.maxRetries;
		this.retryDelay = builder.retryDelay;
		this.readTimeout = builder.readTimeout;
		this.connectionTimeout = builder.connectionTimeout;
		this.restTemplate = builder.restTemplate;
	}

	@Override
	public Call call(String path) {
		// The path goes to CallImpl together with this client's host, port and ssl flag.
		// callWithUrl and callWithUri pass a full address instead, adding only the credentials.
		return withRetries(new CallImpl(this, host, port, ssl, path, username, password));
	}

	@Override
	public Call callWithUrl(String url) {
		return withRetries(new CallImpl(this, url, username, password));
	}

	@Override
	public Call callWithUri(URI uri) {
		return withRetries(new CallImpl(this, uri, username, password));
	}

	private Call withRetries(Call call) {
		// A maxRetries of 0 or less returns the bare call, so a connection failure reaches the
		// caller at once.
		return maxRetries > 0 ? new RetryCall(call, maxRetries, retryDelay) : call;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public Integer getPort() {
		return port;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setTimeout(Integer timeout) {
		this.readTimeout = timeout;
		this.connectionTimeout = timeout;
		// applyTimeouts does nothing while no template exists; the stored values are applied once
		// getRestTemplate builds it.
		applyTimeouts();
	}

	@Override
	public void setReadTimeout(Integer timeout) {
		this.readTimeout = timeout;
		applyTimeouts();
	}

	@Override
	public void setConnectionTimeout(Integer timeout) {
		this.connectionTimeout = timeout;
		applyTimeouts();
	}

	@Override
	public synchronized RestTemplate getRestTemplate() {
		// Being synchronized, concurrent first callers build only one template.
		if (restTemplate == null) {
			restTemplate = new RestTemplate(createRequestFactory());
		}
		// This runs on every call, so time-outs changed through the setters reach the template.
		// For a template given to the builder, it also overwrites that factory's time-outs
		// whenever values are set here.
		applyTimeouts();
		return restTemplate;
	}

	private void applyTimeouts() {
		if (restTemplate == null) {
			return;
		}
		ClientHttpRequestFactory factory = restTemplate.getRequestFactory();
		// Only an HttpComponentsClientHttpRequestFactory receives time-outs. A supplied template
		// with another kind of factory keeps its own, and a null value leaves that setting as it
		// is.
		if (factory instanceof HttpComponentsClientHttpRequestFactory) {
			HttpComponentsClientHttpRequestFactory httpFactory = (HttpComponentsClientHttpRequestFactory) factory;
			if (readTimeout != null) {
				httpFactory.setReadTimeout(readTimeout);
			}
			if (connectionTimeout != null) {
				httpFactory.setConnectTimeout(connectionTimeout);
			}
		}
	}

	private HttpComponentsClientHttpRequestFactory createRequestFactory() {
		try {
			SSLContext sslContext;
			// ignoreCert takes precedence over any certificates: the context then trusts every
			// server certificate.
			if (ignoreCert) {
				sslContext = SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
			} else if (certificates != null && certificates.length > 0) {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) initialises an empty store, which must happen before entries
				// can be set.
				trustStore.load(null, null);
				for (int i = 0; i < certificates.length; i++) {
					// The aliases cert0, cert1 and so on only need to be distinct within this
					// store.
					trustStore.setCertificateEntry("cert" + i, certificates[i]);
				}
				sslContext = new SSLContextBuilder().loadTrustMaterial(trustStore, null).build();
			} else {
				// With neither option set, the default context trusts the JVM's configured
				// authorities.
				sslContext = SSLContexts.createDefault();
			}
			// Host name checking is skipped when certificates are ignored or ignoreHostname is
			// set. Otherwise the standard verifier matches the host against the certificate.
			HostnameVerifier verifier = ignoreCert || ignoreHostname ? NoopHostnameVerifier.INSTANCE
					: SSLConnectionSocketFactory.getDefaultHostnameVerifier();
			CloseableHttpClient httpClient = HttpClients.custom()
					.setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext, verifier)).build();
			return new HttpComponentsClientHttpRequestFactory(httpClient);
		} catch (GeneralSecurityException | java.io.IOException e) {
			// Key store and SSL failures become an unchecked RestException, which surfaces from
			// getRestTemplate, the only caller.
			throw new RestException("Cannot set up the SSL context: " + e.getMessage(), e);
		}
	}
}
