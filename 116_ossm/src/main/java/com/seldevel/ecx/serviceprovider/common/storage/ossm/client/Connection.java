/*
 * Holds the address, port and credentials for one endpoint, with a RestClient built once in the
 * constructor, and hands out OssmCall wrappers for paths or full URLs. It also caches one Auth
 * token. getToken creates it lazily, and refreshToken replaces it only when the caller's failed
 * token is still the cached one, both under the instance lock, so several callers hitting the same
 * authorization failure cause one new login. Tokens are created through AuthClientV1, which is
 * handed this connection.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientBuilder;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.AuthClientV1;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Connection {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(Connection.class);

	public static final int START_WAIT_FOR_TASK_SLEEP = 500;
	public static final int MAX_WAIT_FOR_TASK_SLEEP = 30000;
	/**
	 * In seconds; getRestClient multiplies it by 1000, so 600 becomes a read timeout of 600000 ms.
	 */
	public static final int READ_TIMEOUT_SECONDS = 600;

	private final String address;
	private final int port;
	private final String username;
	private final String password;
	/**
	 * Static, so rest client construction is serialized across all Connection instances, not only
	 * within one.
	 */
	private static final Object restTemplateLock = new Object();
	private final RestClient restClient;
	/**
	 * The token shared by every call on this connection; it is read and replaced only inside the
	 * synchronized getToken and refreshToken.
	 */
	private Auth auth;

	public Connection(RestClientFactory factory, String address, int port, String username, String password,
			Map<String, Object> args, Certificate[] certificates)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		// Passes null timeout, retries and retry timeout, so getRestClient skips those builder
		// settings.
		this(factory, address, port, username, password, null, null, null, args, certificates);
	}

	public Connection(RestClientFactory factory, String address, int port, String username, String password,
			Integer timeout, Integer retries, Integer retryTimeout, Map<String, Object> args,
			Certificate[] certificates) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		this.address = address;
		this.port = port;
		this.username = username;
		this.password = password;
		restClient = getRestClient(factory, address, port, timeout, retries, retryTimeout, certificates);
	}

	private RestClient getRestClient(RestClientFactory factory, String address, int port, Integer timeout,
			Integer retries, Integer retryTimeout, Certificate[] certificates) {
		RestClient restClient = null;
		synchronized (restTemplateLock) {
			// SSL is always enabled for this endpoint.
			RestClientBuilder builder = factory.createRestClient(address).port(port).ssl(true);
			// When certificates are given, certificate and hostname checks stay on and the given
			// certificates are used; without them, certificate checking is switched off.
			if (certificates != null) {
				builder.ignoreCert(false).ignoreHostname(false).certificates(certificates);
			} else {
				builder.ignoreCert(true);
			}
			if (timeout != null) {
				builder.timeout(timeout);
			}
			// Retries are set only when both values are present; one given without the other is
			// dropped.
			if (retries != null && retryTimeout != null) {
				builder.retries(retries, retryTimeout);
			}
			builder.readTimeout(READ_TIMEOUT_SECONDS * 1000);
			restClient = builder.create();
		}
		return restClient;
	}

	public RestClient getRestClient() {
		return this.restClient;
	}

	public String getAddress() {
		return this.address;
	}

	public int getPort() {
		return this.port;
	}

	public OssmCall call(String path) {
		return new OssmCall(this, this.restClient.call(path));
	}

	public OssmCall callByUrl(String url) {
		return new OssmCall(this, this.restClient.callWithUrl(url));
	}

	/**
	 * Lazily creates the token on first use; later calls return the same cached instance until
	 * refreshToken replaces it.
	 */
	public synchronized Auth getToken() {
		if (this.auth == null)
			this.auth = createAuth();
		return this.auth;
	}

	public synchronized Auth refreshToken(Auth token) {
		// Logs in again only if nothing is cached or the caller's token has the cached id. If
		// another thread already refreshed, the ids differ and the newer token is returned as is;
		// a null token with a cache present also returns the cache unchanged.
		if (this.auth == null || (token != null && this.auth.id().equals(token.id()))) {
			this.auth = createAuth();
		}
		return this.auth;
	}

	/**
	 * Not synchronized and does not touch the cache; each call builds a new Auth through
	 * AuthClientV1.
	 */
	public Auth createAuth() {
		final Auth token;
		// The username "ossm" selects the password-only login; any other username, null included,
		// uses the username and password form.
		if ("ossm".equals(username)) {
			token = new AuthClientV1(this).createAuth(password);
		} else {
			token = new AuthClientV1(this).createAuth(username, password);
		}
		return token;
	}

	public String getUserName() {
		return username;
	}

	public String getPasscode() {
		return password;
	}
}
