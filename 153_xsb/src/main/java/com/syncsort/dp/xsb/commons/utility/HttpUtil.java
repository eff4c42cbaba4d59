/*
 * Static URL helpers. createInsecureConnection returns a connection that is not yet connected,
 * with its request method already set; only https connections get TLS changes before any request
 * is sent.
 */
package com.syncsort.dp.xsb.commons.utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** HTTP helpers. */
public final class HttpUtil {

	private HttpUtil() {
	}

	public static String stripTrailingSlash(String url) {
		return url == null ? null : url.replaceAll("/+$", "");
	}

	/**
	 * Opens a connection with the given method; for https it neither checks the server's
	 * certificate nor its host name (used only to probe whether a port answers https).
	 */
	public static HttpURLConnection createInsecureConnection(String url, String method) throws IOException {
		// openConnection does not contact the server, so the socket factory and host name settings
		// below still apply when the connection is later made.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Plain http connections skip the TLS setup and only get their method set.
		if (connection instanceof HttpsURLConnection) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new X509TrustManager() {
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
				} }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
			} catch (GeneralSecurityException e) {
				// Wraps NoSuchAlgorithmException and KeyManagementException so callers deal with a
				// single checked type, IOException.
				throw new IOException(e);
			}
		}
		// An unknown method name throws ProtocolException, a subclass of IOException, from here.
		connection.setRequestMethod(method);
		return connection;
	}
}
