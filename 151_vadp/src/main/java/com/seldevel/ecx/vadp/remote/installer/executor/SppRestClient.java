/*
 * Calls the local server's REST API with a session obtained per call. Each public method opens a
 * Login in try-with-resources, which reuses the caller's current session id if the security helper
 * gives one, or else logs in as the native admin user and deletes that session on close.
 * addIdentityUser creates a system identity or updates an existing one of the same name;
 * getCertificates, UploadCertificate and DeleteCertifficate handle certificates;
 * UpdateStorageForTOFU sends key and certificate data to a storage entry. getLocalHref rewrites
 * server hrefs to the local endpoint. SpringTool must already hold an instance, since Login and
 * the constructor read its fields through getTool().
 */
package com.seldevel.ecx.vadp.remote.installer.executor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.restclient.RestClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SppRestClient extends RestClient {

	/**
	 * Body for the identity PUT; its name, username and password form the JSON fields, and the
	 * subclass adds the fields used only on creation.
	 */
	private static class ModifyIdentityRequestBody {
		private String name;
		private String username;
		private String password;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}

	private static class CreateIdentityRequestBody extends ModifyIdentityRequestBody {
		private String type;
		private String ostype;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getOstype() {
			return ostype;
		}

		public void setOstype(String ostype) {
			this.ostype = ostype;
		}
	}

	/**
	 * Used by the mapper set up in setupObjectMapperForLog. It writes name and username as they
	 * are and a fixed mask in place of the password, and it writes type and ostype only for
	 * creation bodies.
	 */
	private static class IdentityRequestBodySerializer extends JsonSerializer<ModifyIdentityRequestBody> {

		@Override
		public void serialize(ModifyIdentityRequestBody value, JsonGenerator gen, SerializerProvider serializers)
				throws IOException {
			gen.writeStartObject();
			gen.writeStringField("name", value.getName());
			gen.writeStringField("username", value.getUsername());
			gen.writeStringField("password", "******");
			if (value instanceof CreateIdentityRequestBody) {
				gen.writeStringField("type", ((CreateIdentityRequestBody) value).getType());
				gen.writeStringField("ostype", ((CreateIdentityRequestBody) value).getOstype());
			}
			gen.writeEndObject();
		}
	}

	private class Login implements AutoCloseable {
		private final SessionIdentifier sessionId;
		private final String id;

		public Login() {
			SessionIdentifier sessionId = null;
			String id = null;
			// Any failure reading the current session is ignored, so the code falls back to an
			// admin login below.
			try {
				id = SpringTool.getTool().securityHelper.getSessionId();
			} catch (Exception e) {
				// bypass
			}
			// sessionId stays null when an existing session is reused, which is what keeps close()
			// from deleting a session this Login did not create.
			if (id == null) {
				sessionId = SpringTool.getTool().authService.loginAsNativeAdminUser();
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
			// Deletion errors are swallowed so that a failed logout never turns a successful call
			// in the try block into a failure.
			if (sessionId != null) {
				try {
					SpringTool.getTool().authService.deleteSession(sessionId);
				} catch (Exception e) {
					// bypass
				}
			}
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(SppRestClient.class);

	public SppRestClient() {
		super(false);
		logger.debug("SppRestClient - constructor");
		// These checks only log; the call also needs getTool() to return an instance.
		if (SpringTool.getTool().securityHelper == null) {
			logger.debug("SppRestClient - securityHelper is null");
		}
		if (SpringTool.getTool().authService == null) {
			logger.debug("SppRestClient - authService is null");
		}
	}

	/**
	 * Registers IdentityRequestBodySerializer for both body classes, so either request written
	 * through this mapper shows the mask instead of the password.
	 */
	protected void setupObjectMapperForLog(ObjectMapper om) {
		SimpleModule module = new SimpleModule();
		module.addSerializer(ModifyIdentityRequestBody.class, new IdentityRequestBodySerializer());
		module.addSerializer(CreateIdentityRequestBody.class, new IdentityRequestBodySerializer());
		om.registerModule(module);
	}

	/**
	 * Tries a POST to create the identity. If that throws for any reason, it lists all identities,
	 * picks the first whose name equals identityName exactly, and PUTs the new username and
	 * password to it. For example, if creating "backup" fails and the list holds {name: "backup",
	 * id: "1005"}, the update goes to .../identity/user/1005. Returns the links.self.href of
	 * whichever call answered, or null.
	 */
	public ObjWithHref addIdentityUser(String identityName, String username, String password) {
		try (Login login = new Login()) {
			String sessionId = login.getSessionId();
			ObjWithHref hrefRet = null;
			CreateIdentityRequestBody createReq = new CreateIdentityRequestBody();
			createReq.setName(identityName);
			createReq.setUsername(username);
			createReq.setPassword(password);
			createReq.setType("system");
			createReq.setOstype("LINUX");
			// Only an exception sets this; a POST that succeeds but returns no links.self.href
			// gives null without trying the update.
			boolean createFailed = false;
			try {
				logger.debug("POST http://localhost:8082/api/identity/user...");
				long startTime = System.currentTimeMillis();
				JsonNode resp = this.postRemoteWithHref(createReq, "http://localhost:8082/api/identity/user",
						sessionId, JsonNode.class);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");
				if (resp != null) {
					JsonNode links = resp.get("links");
					if (links != null) {
						JsonNode self = links.get("self");
						if (self != null) {
							JsonNode href = self.get("href");
							if (href != null)
								hrefRet = new ObjWithHref(href.asText());
						}
					}
				}
			} catch (Exception e) {
				createFailed = true;
				logger.error("Create identity failed. Exception: " + e.toString());
			}
			if (createFailed) {
				String existingUserId = null;
				// check existing user
				logger.debug("GET http://localhost:8082/api/identity/user...");
				long startTime = System.currentTimeMillis();
				// Unlike the POST and the PUT, an exception from this GET is not caught here and
				// leaves the method after the Login closes.
				JsonNode usersResp = this.getRemoteWithHref("http://localhost:8082/api/identity/user",
						JsonNode.class, sessionId);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");
				if (usersResp != null) {
					// Assumes "users" is a JSON array. A matching entry without an id leaves
					// existingUserId null, so no update is sent.
					ArrayNode users = (ArrayNode) usersResp.get("users");
					if (users != null) {
						for (JsonNode user : users) {
							JsonNode name = user.get("name");
							if (name != null) {
								if (name.asText().equals(identityName)) {
									JsonNode id = user.get("id");
									if (id != null)
										existingUserId = id.asText();
									logger.debug("Found existing identity " + identityName);
									break;
								}
							}
						}
					}
				}
				if (existingUserId != null) {
					ModifyIdentityRequestBody modifyReq = new ModifyIdentityRequestBody();
					modifyReq.setName(identityName);
					modifyReq.setUsername(username);
					modifyReq.setPassword(password);
					try {
						logger.debug("PUT http://localhost:8082/api/identity/user/" + existingUserId + "...");
						startTime = System.currentTimeMillis();
						JsonNode resp = this.putRemote(modifyReq,
								"http://localhost:8082/api/identity/user/" + existingUserId, sessionId,
								JsonNode.class);
						timeUsage = System.currentTimeMillis() - startTime;
						logger.debug("REST call time usage: " + timeUsage + " ms.");
						if (resp != null) {
							JsonNode links = resp.get("links");
							if (links != null) {
								JsonNode self = links.get("self");
								if (self != null) {
									JsonNode href = self.get("href");
									if (href != null)
										hrefRet = new ObjWithHref(href.asText());
								}
							}
						}
					} catch (Exception e) {
						logger.error("Modify identity failed. Exception: " + e.toString());
					}
				}
			}
			return hrefRet;
		}
	}

	/**
	 * Downloads the certificate chain behind certHref: the href is mapped to the local endpoint,
	 * "/download" is appended, and the text response is parsed as X.509. Returns null when the
	 * href is malformed, the response is null, no certificate is found or any step throws;
	 * exceptions are only logged.
	 */
	public Certificate[] getCertificates(String certHref) {
		logger.debug("get certificates from " + certHref);
		String downloadHref = this.getLocalHref(certHref);
		if (downloadHref == null) {
			logger.warn("local href is null.");
			return null;
		}
		// Ensures a single slash before "download", so ".../certificate/7" and
		// ".../certificate/7/" both become ".../certificate/7/download".
		if (downloadHref.charAt(downloadHref.length() - 1) != '/')
			downloadHref = downloadHref + '/';
		downloadHref = downloadHref + "download";
		try {
			try (Login login = new Login()) {
				String sessionId = login.getSessionId();
				logger.debug("GET " + downloadHref + "...");
				long startTime = System.currentTimeMillis();
				String resp = this.getRemoteWithHref(downloadHref, String.class, sessionId);
				long timeUsage = System.currentTimeMillis() - startTime;
				logger.debug("REST call time usage: " + timeUsage + " ms.");
				if (resp == null)
					return null;
				// getBytes uses the platform default charset. generateCertificates reads every
				// certificate in the stream, so a chain comes back as several array entries.
				ByteArrayInputStream cert = new ByteArrayInputStream(resp.getBytes());
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(cert);
				if (certificates.isEmpty()) {
					logger.warn("expected non-empty set of trusted certificates");
					return null;
				}
				return certificates.toArray(new Certificate[certificates.size()]);
			}
		} catch (Exception e) {
			logger.error("Download certificate failed. Exception: " + e.toString());
		}
		return null;
	}

	/**
	 * Posts the name, the type "sp" and the certificate text, with validation requested. The
	 * returned ObjWithHref is never null but gets an href only when the response holds
	 * links.self.href; any exception is logged and rethrown to the caller.
	 */
	public ObjWithHref UploadCertificate(String name, String certBody) {
		logger.debug("Upload certificate " + name);
		JSONObject req = new JSONObject();
		req.put("name", name);
		req.put("type", "sp");
		req.put("crt", certBody);
		ObjWithHref hrefRet = new ObjWithHref();
		try (Login login = new Login()) {
			logger.debug("UploadCertificate: logged in");
			String sessionId = login.getSessionId();
			logger.debug("UploadCertificate: sessionId obtained");
			logger.debug("POST http://localhost:8082/api/security/certificate?validate=true...");
			long startTime = System.currentTimeMillis();
			JSONObject resp = this.postRemoteWithHref(req,
					"http://localhost:8082/api/security/certificate?validate=true", sessionId, JSONObject.class);
			logger.debug("UploadCertificate: response: " + resp);
			long timeUsage = System.currentTimeMillis() - startTime;
			logger.debug("REST call time usage: " + timeUsage + " ms.");
			JSONObject links = (JSONObject) resp.get("links");
			if (links != null) {
				JSONObject self = (JSONObject) links.get("self");
				if (self != null) {
					String href = self.getString("href");
					hrefRet.setHref(href);
				}
			}
		} catch (Exception e) {
			logger.error("upload certificate failed: " + e.getMessage());
			throw e;
		}
		return hrefRet;
	}

	/**
	 * Sends a DELETE to the local form of certificateHref. A malformed href or any failure is only
	 * logged, so callers get no signal.
	 */
	public void DeleteCertifficate(String certificateHref) {
		logger.debug("Delete certificate at " + certificateHref);
		String localHref = this.getLocalHref(certificateHref);
		if (localHref == null) {
			logger.warn("local href is null");
			return;
		}
		try (Login login = new Login()) {
			String sessionId = login.getSessionId();
			this.deleteRemoteWithHref(localHref, sessionId);
		} catch (Exception e) {
			logger.error("Delete certificate failed: " + e.getMessage());
		}
	}

	/**
	 * The body always carries siteId and isFromTOFU=true, and carries certificate, key, keyType
	 * and keyFingerprint each only when non-null. Returns true once the PUT completes without an
	 * exception; the response body is not examined.
	 */
	public boolean UpdateStorageForTOFU(String storageId, String siteId, ObjWithHref certificate, String sshKey,
			String sshKeyType, String sshFingerprint) {
		logger.debug("Update storage for " + storageId);
		JSONObject req = new JSONObject();
		req.put("siteId", siteId);
		req.put("isFromTOFU", true);
		if (certificate != null)
			req.put("certificate", certificate);
		if (sshKey != null)
			req.put("key", sshKey);
		if (sshKeyType != null)
			req.put("keyType", sshKeyType);
		if (sshFingerprint != null)
			req.put("keyFingerprint", sshFingerprint);
		try (Login login = new Login()) {
			String sessionId = login.getSessionId();
			logger.debug("PUT http://localhost:8082/api/storage/" + storageId + "...");
			long startTime = System.currentTimeMillis();
			this.putRemote(req, "http://localhost:8082/api/storage/" + storageId, sessionId, JSONObject.class);
			long timeUsage = System.currentTimeMillis() - startTime;
			logger.debug("REST call time usage: " + timeUsage + " ms.");
			return true;
		} catch (Exception e) {
			logger.error("Update storage failed: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Keeps the path and query of href (URL.getFile()) and swaps the scheme, host and port for the
	 * local endpoint. For example, a href with path /api/x/7 and query a=1 yields the local base
	 * plus "/api/x/7?a=1". Returns null for a malformed URL, which callers check before use.
	 */
	private String getLocalHref(String href) {
		try {
			URL url = new URL(href);
			String ret = "http://localhost:8082" + url.getFile();
			logger.debug(href + " => " + ret);
			return ret;
		} catch (MalformedURLException e) {
			logger.error("Failed to get local href for " + href + ", err: " + e.getMessage());
		}
		return null;
	}
}
