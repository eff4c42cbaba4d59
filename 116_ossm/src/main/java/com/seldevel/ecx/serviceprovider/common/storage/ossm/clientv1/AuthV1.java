package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Auth;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The session token an authentication gives; every later call carries it in the x-auth-token
 * header. Two tokens are the same session when their ids are equal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthV1 implements Auth {

	static final String TOKEN_HEADER = "x-auth-token";

	@JsonProperty
	private String token;

	@Override
	public String verify() {
		return null;
	}

	@Override
	public Call addAuthorization(Call call) {
		return call.header(TOKEN_HEADER, token);
	}

	@Override
	public String id() {
		return token;
	}
}
