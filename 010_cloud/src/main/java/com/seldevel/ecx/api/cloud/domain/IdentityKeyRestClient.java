/*
 * Fetches an identity key over REST and turns it into a Credential for the current session. The
 * href is switched from https to http and sent with the caller's session id. Only keys of type
 * aws_key or iam_key, compared ignoring case, fill the credential: the access field becomes the
 * user, and the secret fetched by the key's id becomes the password. A null href, no response, no
 * keytype or any other key type returns an empty Credential.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityKeyRestClient extends RestClient {
	@Autowired
	private SecurityHelper securityHelper;
	@Autowired
	private IdentityKeyMisc identityKeyMisc;

	public Credential getCredential(String href) {
		Credential key = new Credential();
		if(href != null) {
			JsonNode keyNode = getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(href), JsonNode.class, securityHelper.getSessionId());
			if(keyNode != null) {
				JsonNode keyTypeNode = keyNode.get("keytype");
				if(keyTypeNode != null) {
					String keyType = keyTypeNode.asText();
					if(keyType.equalsIgnoreCase("aws_key") || keyType.equalsIgnoreCase("iam_key")) {
						key.setUser(keyNode.get("access").asText());
						String id = keyNode.get("id").asText();
						key.setPassword(identityKeyMisc.getSecret(id));
					}
				}
			}
		}
		return key;
	}
}
