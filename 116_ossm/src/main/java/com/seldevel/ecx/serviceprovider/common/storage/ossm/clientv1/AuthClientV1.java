/*
 * Obtains an Auth by POSTing to the device's auth path, sending either an API key in an x-api-key
 * header or a key and secret as an HTTP Basic header. Both forms go through executeNoToken rather
 * than execute.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Auth;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.AuthClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;

import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;
import org.springframework.http.HttpMethod;

/**
 * Implements the AuthClient functionality to create authentication on a storage device. 
 */
public class AuthClientV1 implements AuthClient {
	private final Connection connection;

	public AuthClientV1(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Auth createAuth(String apiKey) {
		String path = new PathBuilder().auth().toString();
		AuthV1 auth = connection.call(path).header("x-api-key", apiKey).executeNoToken(HttpMethod.POST, AuthV1.class);
		return auth;
	}

	@Override
	public Auth createAuth(String apiKey, String apiSecret) {
		String path = new PathBuilder().auth().toString();
		// The key and secret are sent as username and password of the Basic scheme built below.
		String authorization = getBasicAuthorization(apiKey, apiSecret);
		AuthV1 auth = connection.call(path).header("Authorization", authorization)
				.executeNoToken(HttpMethod.POST, AuthV1.class); 
		return auth;
	}
	
	/**
	 * Create basic authorization header. 
	 * @param username
	 * @param password
	 * @return basic authorization header.
	 */
	public static String getBasicAuthorization(String username, String password) {
		String auth = username + ":" + password;
		// Joins the two values with a colon, encodes them as US-ASCII bytes, then as Base64: "a"
		// and "b" give "a:b" and so "Basic YTpi". Characters outside ASCII become '?' bytes before
		// encoding.
		byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(Charset.forName("US-ASCII")));
		String authHeader = "Basic " + new String(encodedAuth);

		return authHeader;
	}

}
