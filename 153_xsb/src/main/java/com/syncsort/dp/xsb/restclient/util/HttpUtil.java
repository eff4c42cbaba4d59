package com.syncsort.dp.xsb.restclient.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Helpers for the server's REST calls to its own APIs.
 */
public final class HttpUtil {

	public static final String SESSION_HEADER = "X-Endeavour-Sessionid";

	/** Where the server's own APIs are reached from inside (plain HTTP). */
	public static final String LOCAL_API_ROOT = "http://localhost:8082";

	private HttpUtil() {
	}

	/**
	 * A JSON request without body that carries the session id.
	 */
	public static <T> HttpEntity<T> getHttpRequestWithHeaders(String sessionId) {
		return new HttpEntity<T>(null, headers(sessionId));
	}

	/**
	 * A JSON request with the body that carries the session id.
	 */
	public static <T> HttpEntity<T> getHttpRequestWithHeaders(T body, String sessionId) {
		return new HttpEntity<T>(body, headers(sessionId));
	}

	private static HttpHeaders headers(String sessionId) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE);
		if (sessionId != null) {
			headers.set(SESSION_HEADER, sessionId);
		}
		return headers;
	}

	/**
	 * Turns an https href the API gave out (through the front end) into the same path on the
	 * server's own plain HTTP address; other hrefs stay as they are.
	 */
	public static String replaceHttpsWithHttp(String href) {
		return replaceHttpsWithHttp(href, false);
	}

	/**
	 * As {@link #replaceHttpsWithHttp(String)}; with decodeQueryString the query comes back
	 * decoded (for hrefs of any scheme), quoted again only where a URI or HTTP request target needs it
	 * (the caller makes a URI of it).
	 */
	public static String replaceHttpsWithHttp(String href, boolean decodeQueryString) {
		if (href == null) {
			return null;
		}
		boolean https = href.startsWith("https://");
		if (!https && !decodeQueryString) {
			return href;
		}
		URI uri = URI.create(href);
		StringBuilder sb = new StringBuilder();
		if (https) {
			sb.append(LOCAL_API_ROOT);
		} else if (uri.getScheme() != null) {
			sb.append(uri.getScheme()).append("://").append(uri.getRawAuthority());
		}
		sb.append(uri.getRawPath() == null ? "" : uri.getRawPath());
		String query = decodeQueryString ? uri.getQuery() : uri.getRawQuery();
		if (query != null && decodeQueryString) {
			sb.append('?');
			for (byte b : query.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
				char c = (char) (b & 0xff);
				if (c > ' ' && c < 127 && "\"<>[\\]^`{|}#%".indexOf(c) < 0) {
					sb.append(c);
				} else {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		} else if (query != null) {
			sb.append('?').append(query);
		}
		if (uri.getRawFragment() != null) {
			sb.append('#').append(uri.getRawFragment());
		}
		return sb.toString();
	}

	public static String stripTrailingSlash(String url) {
		if (url == null) {
			return null;
		}
		String result = url;
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * @return scheme, host and port of the request, e.g. "https://host:8443"
	 */
	public static String getServerPart(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.getScheme()).append("://").append(request.getServerName());
		int port = request.getServerPort();
		if (port > 0 && !(("http".equals(request.getScheme()) && port == 80) || ("https".equals(request.getScheme()) && port == 443))) {
			sb.append(':').append(port);
		}
		return sb.toString();
	}

	/**
	 * @return the server part of the request as a URL
	 */
	public static URL getServerURL(HttpServletRequest request) {
		try {
			return new URL(getServerPart(request));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid server URL", e);
		}
	}

	/**
	 * Opens a connection that accepts any server certificate, to read a server's certificate
	 * before it is trusted.
	 */
	public static HttpURLConnection createInsecureConnection(URL url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection instanceof HttpsURLConnection) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new TrustManager[] { new AcceptAllTrustManager() }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
				((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
			} catch (GeneralSecurityException e) {
				throw new IOException("Cannot set up the connection", e);
			}
		}
		connection.setRequestMethod(method);
		return connection;
	}

	private static final class AcceptAllTrustManager implements X509TrustManager {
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
	}
}
