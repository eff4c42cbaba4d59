package com.syncsort.dp.xsb.resourceprovider.misc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.utility.UserUtil;

/**
 * Finds the credential of a registered node: the identity user it refers to (by href or id, in the
 * node's user field or in its properties under "user"), else a user name and password kept in its
 * properties.
 */
final class NodeCredentials {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private NodeCredentials() {
	}

	static Credential of(String what, Object node, String userRef, String properties, IdentityUserMisc identityUserMisc) {
		if (node == null) {
			throw new XSBNotFoundException(what + " does not exist");
		}
		JsonNode props = null;
		if (properties != null && !properties.trim().isEmpty()) {
			try {
				props = MAPPER.readTree(properties);
			} catch (Exception e) {
				props = null;
			}
		}
		if ((userRef == null || userRef.isEmpty()) && props != null && props.has("user")) {
			JsonNode user = props.get("user");
			userRef = user.isObject() ? (user.has("href") ? user.get("href").asText() : user.path("id").asText(null)) : user.asText();
		}
		if (userRef != null && !userRef.isEmpty()) {
			return identityUserMisc.getCredential(UserUtil.extractUserIdFromHref(userRef));
		}
		if (props != null && props.has("username")) {
			Credential credential = new Credential();
			credential.setUsername(props.get("username").asText());
			credential.setPassword(props.path("password").asText(null));
			return credential;
		}
		throw new XSBNotFoundException(what + " has no credential");
	}
}
