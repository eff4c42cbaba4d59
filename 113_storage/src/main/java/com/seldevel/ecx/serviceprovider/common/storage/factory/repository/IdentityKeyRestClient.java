/*
 * Talks to a local identity-key REST service to read stored key credentials, create keys, find a
 * key's href by name and type, and delete keys. Each public operation opens a Login in
 * try-with-resources, which reuses the caller's session id from SecurityHelper or, failing that,
 * logs in as the native admin user and deletes that session on close. Key hrefs are BASE_PATH plus
 * the key id, and incoming hrefs pass through HttpUtil.replaceHttpsWithHttp before use. The nested
 * static classes are the Jackson shapes for the create request and the list response.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.repository;

import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityKeyRestClient extends RestClient {

	@Autowired
	private SecurityHelper securityHelper;

	@Autowired
	private IdentityKeyMisc identityKeyMisc;

	@Autowired
	private AuthService authService;

	public static final String BASE_PATH = "http://localhost:8082/api/identity/key";
	
	/**
	 * Returns the defaults initialised below unless every check passes: href is non-null, the
	 * fetch returns a node, the node has a keytype, and that type is aws_key, iam_key or ossm_key
	 * (case-insensitive); only then is access read from the JSON and the secret looked up by key
	 * id.
	 */
	public UsernamePasswordAuthenticationData getCredential(String href) {
		String access = "";
		String secret = "";
		try (Login login = new Login()) {
			if (href != null) {
				JsonNode keyNode = getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(href), JsonNode.class, login.getSessionId());
				if (keyNode != null) {
					JsonNode keyTypeNode = keyNode.get("keytype");
					if (keyTypeNode != null) {
						String keyType = keyTypeNode.asText();
						if (keyType.equalsIgnoreCase("aws_key")
								|| keyType.equalsIgnoreCase("iam_key")
								|| keyType.equalsIgnoreCase("ossm_key")
								) {
							access = keyNode.get("access").asText();
							String id = keyNode.get("id").asText();
							secret = identityKeyMisc.getSecret(id);
						}
					}
				}
			}
		}
		return new UsernamePasswordAuthenticationData(access, secret);
	}

	/**
	 * Posts with force=true, throws XSBException if the service returns no body, and returns the
	 * new key's href built from the returned id.
	 */
	public String createKey(final String name, final String access, final String secret, final String type) {
		try (Login login = new Login()) {
			IdentityKeyCreateParams request = new IdentityKeyCreateParams();
			request.setName(name);
			request.setAccess(access);
			request.setSecret(secret);
			request.setKeytype(type);

			String href = BASE_PATH + "?force=true";
			JsonNode keyNode = postRemoteWithHref(request, href, login.getSessionId(), JsonNode.class);
			if (keyNode == null)
				throw new XSBException("Failed to create key identity");
			String id = keyNode.get("id").asText();
			return getHref(id);
		}
	}

	public String getKeyHrefByNameAndType(final String name, final String type) {
		try (Login login = new Login()) {
			// The server filters only on keytype; the name is matched below on the client side.
			String filter = "[{\"property\":\"keytype\",\"value\":\""+type+"\",\"op\":\"=\"}]";
			// URL-encoding lets the JSON array travel as one query-parameter value.
			filter = URLEncoder.encode(filter, "UTF-8");
			String href = BASE_PATH + "?filter=" + filter;
			Keys keys = getRemoteWithHref(href, Keys.class, login.getSessionId());
			// The first key whose name matches exactly (case-sensitive) wins; when none match, the
			// method falls through to return null.
			for (Key key : keys.getKeys()) {
				if (name.contentEquals(key.getName()))
					return getHref(key.getKeyId());
			}
		} catch (UnsupportedEncodingException e) {}
		// Also reached when UTF-8 encoding fails, since that exception is swallowed.
		return null;
	}

	public void deleteKey(final String href) {
		// Any other href, including null, makes this a no-op; the check is case-insensitive
		// because the href is lowercased first.
		if (href != null && href.toLowerCase().contains("/key/")) {
			try (Login login = new Login()) {
				final String path = HttpUtil.replaceHttpsWithHttp(href) + "?force=true";
				deleteRemoteWithHref(path, login.getSessionId());
			}
		}
	}

	/**
	 * Session holder for one REST operation; close deletes the session only when this object
	 * created it.
	 */
	public class Login implements AutoCloseable {
		/**
		 * Non-null only when the constructor logged in as admin, so it marks ownership of the
		 * session for close.
		 */
		private final SessionIdentifier sessionId;
		private final String id;

		public Login() {
			SessionIdentifier sessionId = null;
			String id = null;
			try {
				id = securityHelper.getSessionId();
			} catch (Exception ignore) {}
			// Admin login runs both when the helper returns null and when it throws.
			if (id == null) {
				sessionId = authService.loginAsNativeAdminUser();
				id = sessionId.getID();
			}
			this.sessionId = sessionId;
			this.id = id;
		}

		public String getSessionId() {
			return id;
		}

		@Override
		public void close() {
			// A reused caller session leaves this null, so the caller's session is never deleted
			// here.
			if (sessionId != null) {
				try {
					authService.deleteSession(this.sessionId);
				} catch (Exception ignore) {}
			}
		}
		
	}
	
	/**
	 * Request body for createKey; each field is serialized under its own name.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class IdentityKeyCreateParams {

		@JsonProperty
		private String keytype;

		@JsonProperty
		private String name;

		@JsonProperty
		private String access;

		@JsonProperty
		private String secret;

		public String getKeytype() {
			return keytype;
		}

		public void setKeytype(String keytype) {
			this.keytype = keytype;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAccess() {
			return access;
		}

		public void setAccess(String access) {
			this.access = access;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}

	}

	/**
	 * Response body of the filtered list call, holding the "keys" array.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Keys {
		@JsonProperty
		private List<Key> keys;

		public List<Key> getKeys() {
			return this.keys;
		}

		public void setKeys(List<Key> keys) {
			this.keys = keys;
		}

	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Key {
		/**
		 * Maps the JSON "id" field onto keyId.
		 */
		@JsonProperty(value = "id")
		private String keyId;

		@JsonProperty
		private String name;

		public String getKeyId() {
			return keyId;
		}

		public void setKeyId(String keyId) {
			this.keyId = keyId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * For example, id "abc" yields BASE_PATH followed by "/abc".
	 */
	public static String getHref(final String id) {
		return BASE_PATH+'/'+id;
	}

}
