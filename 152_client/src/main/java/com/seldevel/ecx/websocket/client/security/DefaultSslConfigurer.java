/*
 * Each call builds a new TLS SSLContext whose one trust manager has empty check methods, so no
 * certificate chain is rejected.
 */
package com.seldevel.ecx.websocket.client.security;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.springframework.stereotype.Component;

/**
 * Builds the TLS context a client uses when its configuration asks to ignore SSL certificates:
 * every server certificate is accepted.
 */
@Component
public class DefaultSslConfigurer implements SslConfigurer {

	@Override
	public SSLContext certificateIgnoringContext() throws NoSuchAlgorithmException, KeyManagementException {
		// Returning normally from a check is how an X509TrustManager accepts a chain; the empty
		// issuer array names no preferred issuers.
		TrustManager[] trustAll = { new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers and a null SecureRandom leave those to the installed defaults.
		context.init(null, trustAll, null);
		return context;
	}

}
