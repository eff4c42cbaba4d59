/*
 * Sends identity, certificate and storage requests to a REST API on localhost port 8082 through
 * the inherited RestClient helpers. Each public operation opens a Login in try-with-resources and
 * passes its session id to the inherited get, post, put or delete helper; close then ends any
 * session that Login had to create. getLocalHref rewrites remote hrefs so that only their path and
 * query are kept and sent to the local endpoint. Identity request bodies get a serializer that
 * masks the password on a mapper set up by setupObjectMapperForLog. The helper beans come from
 * SpringTool, so they are null until SpringTool holds a context.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapStorageResp;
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
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SPPRestClient extends RestClient {

    /**
     * Body for changing an identity, with name, username and password as bean properties. It is
     * also the base of the create body, so one masking serializer handles both.
     */
    private static class ModifyIdentityRequestBody {
        private String name, username, password;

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

    /**
     * Create body; it adds type and ostype, which addIdentityUser fills with fixed values.
     */
    private static class CreateIdentityRequestBody extends ModifyIdentityRequestBody {
        private String type, ostype;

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

    private static class IdentityRequestBodySerializer extends JsonSerializer<ModifyIdentityRequestBody> {
        @Override
        public void serialize(ModifyIdentityRequestBody value, JsonGenerator gen, SerializerProvider serializers)
                throws IOException {
            // Writes the fields by hand rather than through bean properties, so the output has
            // exactly these keys and no others.
            gen.writeStartObject();
            gen.writeStringField("name", value.getName());
            gen.writeStringField("username", value.getUsername());
            // The real password is never written; a fixed mask is written in its place, so any
            // body serialized this way carries no secret.
            gen.writeStringField("password", "******");
            // Only the create body has type and ostype, so the two extra keys are written only for
            // that subclass.
            if (value instanceof CreateIdentityRequestBody) {
                gen.writeStringField("type", ((CreateIdentityRequestBody) value).getType());
                gen.writeStringField("ostype", ((CreateIdentityRequestBody) value).getOstype());
            }
            gen.writeEndObject();
        }
    }

    // login as the local admin
    private class Login implements AutoCloseable {
        /**
         * sessionId is set only when this object logged in itself, and close ends only that
         * session; id is the session id handed to the calls, either reused or new.
         */
        private final SessionIdentifier sessionId;
        private final String id;

        public Login() {
            SessionIdentifier sessionId = null;
            String id = null;
            // An existing session is taken from securityHelper first. Any exception, including one
            // from a null securityHelper, is ignored and treated as no session.
            try {
                id = securityHelper.getSessionId();
            } catch (Exception e) {
            }
            // A native admin login happens only when there is no current session id, so a call
            // made while a session exists reuses it.
            if (id == null) {
                // do real login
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
            // logout
            if (sessionId != null) {
                // Logout errors are ignored, so a failed session delete never replaces the result
                // or exception of the block that used this Login.
                try {
                    authService.deleteSession(sessionId);
                } catch (Exception e) {
                }
            }
        }
    };

    private SecurityHelper securityHelper = null;
    private AuthService authService = null;
    private static final Logger logger = LoggerFactory.getLogger(SPPRestClient.class);

    public SPPRestClient() {
        super(false);
        logger.debug("SPPRestClient - constructor");
        // Beans are looked up by name. SpringTool returns null before it holds a context, and a
        // null here is only logged.
        securityHelper = (SecurityHelper) SpringTool.getBean("securityHelper");
        if (securityHelper == null)
            logger.debug("SPPRestClient - securityHelper is null");
        authService = (AuthService) SpringTool.getBean("authService");
        if (authService == null)
            logger.debug("SPPRestClient - authService is null");
    }

    protected void setupObjectMapperForLog(ObjectMapper om) {
        // mask passwords of identity request bodies in logged output
        SimpleModule module = new SimpleModule();
        // Both the base and the subclass are registered. The serializer itself decides, by type,
        // whether to add the create-only fields.
        module.addSerializer(ModifyIdentityRequestBody.class, new IdentityRequestBodySerializer());
        module.addSerializer(CreateIdentityRequestBody.class, new IdentityRequestBodySerializer());
        om.registerModule(module);
    }

    /**
     * Creates an identity. If the create call throws, it instead updates the first existing
     * identity with the same name. Returns links.self.href from whichever response succeeded, or
     * null when neither yields one. A create that succeeds but has no href in its response returns
     * null, and the update is not tried.
     */
    public ObjWithHref addIdentityUser(String identityName, String username, String password) {
        try (Login login = new Login();) {
            String sessionId = login.getSessionId();
            // adding an identity
            ObjWithHref hrefRet = null;
            // create identity
            CreateIdentityRequestBody createReq = new CreateIdentityRequestBody();
            createReq.setName(identityName);
            createReq.setUsername(username);
            createReq.setPassword(password);
            // Every identity created here gets these fixed type and ostype values.
            createReq.setType("system");
            createReq.setOstype("LINUX");
            boolean createFailed = false;
            try {
                logger.debug("POST http://localhost:8082/api/identity/user...");
                long startTime = System.currentTimeMillis();
                // The response is read as a tree so the href can be taken from links.self.href; if
                // any level is missing, hrefRet stays null.
                JsonNode resp = postRemoteWithHref(createReq, "http://localhost:8082/api/identity/user", sessionId,
                        JsonNode.class);
                long timeUsage = System.currentTimeMillis() - startTime;
                logger.debug("REST call time usage: " + timeUsage + " ms.");
                if (resp != null) {
                    JsonNode links = resp.get("links");
                    if (links != null) {
                        JsonNode self = links.get("self");
                        if (self != null) {
                            JsonNode href = self.get("href");
                            if (href != null) {
                                hrefRet = new ObjWithHref(href.asText());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the POST, not only a particular error, switches to the
                // lookup-and-update path.
                createFailed = true;
                logger.error("Create identity failed. Exception: " + e.toString());
            }
            if (createFailed) {
                // get existing identity
                String existingUserId = null;
                logger.debug("GET http://localhost:8082/api/identity/user...");
                long startTime = System.currentTimeMillis();
                // This GET is outside any try here, so a failure propagates out of the method
                // after the Login is closed.
                JsonNode usersResp = getRemoteWithHref("http://localhost:8082/api/identity/user", JsonNode.class,
                        login.getSessionId());
                long timeUsage = System.currentTimeMillis() - startTime;
                logger.debug("REST call time usage: " + timeUsage + " ms.");
                if (usersResp != null) {
                    // The users value is cast to ArrayNode; if it is not an array, a
                    // ClassCastException is thrown.
                    ArrayNode users = (ArrayNode) usersResp.get("users");
                    if (users != null) {
                        for (JsonNode user : users) {
                            JsonNode name = user.get("name");
                            // Names are compared case-sensitively, and the loop stops at the first
                            // match. If that entry has no id, no update is made.
                            if (name != null && name.asText().equals(identityName)) {
                                JsonNode id = user.get("id");
                                if (id != null) {
                                    existingUserId = id.asText();
                                }
                                logger.warn("Found existing identity " + identityName);
                                break;
                            }
                        }
                    }
                }
                if (existingUserId != null) {
                    // The update body has only name, username and password; type and ostype are
                    // not sent.
                    ModifyIdentityRequestBody modifyReq = new ModifyIdentityRequestBody();
                    modifyReq.setName(identityName);
                    modifyReq.setUsername(username);
                    modifyReq.setPassword(password);
                    // A failed update is only logged and leaves hrefRet null.
                    try {
                        logger.debug("PUT http://localhost:8082/api/identity/user/" + existingUserId + "...");
                        startTime = System.currentTimeMillis();
                        JsonNode resp = putRemote(modifyReq,
                                "http://localhost:8082/api/identity/user/" + existingUserId, sessionId, JsonNode.class);
                        timeUsage = System.currentTimeMillis() - startTime;
                        logger.debug("REST call time usage: " + timeUsage + " ms.");
                        if (resp != null) {
                            JsonNode links = resp.get("links");
                            if (links != null) {
                                JsonNode self = links.get("self");
                                if (self != null) {
                                    JsonNode href = self.get("href");
                                    if (href != null) {
                                        hrefRet = new ObjWithHref(href.asText());
                                    }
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

    public String getCertificateString(String certHref) {
        logger.debug("get certificates from " + certHref);
        String downloadHref = getLocalHref(certHref);
        if (downloadHref == null) {
            logger.debug("local href is null.");
            return null;
        }
        if (downloadHref.charAt(downloadHref.length() - 1) != '/') {
            // make sure the string ends with '/'
            downloadHref += '/';
        }
        downloadHref += "download";
        // Exceptions from the login or the GET are caught and logged, and the method then returns
        // null.
        try (Login login = new Login();) {
            String sessionId = login.getSessionId();
            logger.debug("GET " + downloadHref + "...");
            long startTime = System.currentTimeMillis();
            String resp = getRemoteWithHref(downloadHref, String.class, sessionId);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");
            return resp;
        } catch (Exception e) {
            logger.error("Download certificate failed. Exception: " + e.toString());
        }
        return null;
    }

    /**
     * Parses the downloaded text as X.509 certificates. Returns null when the download fails, when
     * no certificate is found, or when parsing throws, so callers see null for every failure.
     */
    public Certificate[] getCertificates(String certHref) {
        try {
            String resp = getCertificateString(certHref);
            if (resp == null) {
                return null;
            }
            // The text is turned back into bytes with the platform default charset before parsing.
            ByteArrayInputStream cert = new ByteArrayInputStream(resp.getBytes());
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // generateCertificates reads a whole sequence, so text with several PEM blocks yields
            // several entries.
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(cert);
            if (certificates.isEmpty()) {
                logger.warn("expected non-empty set of trusted certificates");
                return null;
            }
            return certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception e) {
            logger.error("Unserializing certificates failed. Exception: " + e.toString());
        }
        return null;
    }

    /**
     * Posts a named certificate with type sp and validate=true, and returns an ObjWithHref holding
     * links.self.href from the response. Failures, including a failed login, are logged and
     * rethrown.
     */
    public ObjWithHref UploadCertificate(String name, String certBody) {
        logger.debug("Upload certificate " + name);
        JSONObject req = new JSONObject();
        req.put("name", name);
        req.put("type", "sp");
        req.put("crt", certBody);
        // This object is created before the call, so a response without links or self still
        // returns a non-null object with no href set.
        ObjWithHref hrefRet = new ObjWithHref();
        try (Login login = new Login();) {
            String sessionId = login.getSessionId();
            logger.debug("POST http://localhost:8082/api/security/certificate?validate=true...");
            long startTime = System.currentTimeMillis();
            JSONObject resp = postRemoteWithHref(req, "http://localhost:8082/api/security/certificate?validate=true",
                    sessionId, JSONObject.class);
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
     * Deletes the certificate at the localized href. A malformed href returns quietly and a failed
     * delete is only logged, so the caller gets no signal either way.
     */
    public void DeleteCertifficate(String certificateHref) {
        logger.debug("Delete certificate at " + certificateHref);
        String localHref = getLocalHref(certificateHref);
        if (localHref == null) {
            logger.debug("local href is null");
            return;
        }
        try (Login login = new Login();) {
            String sessionId = login.getSessionId();
            deleteRemoteWithHref(localHref, sessionId);
        } catch (Exception e) {
            logger.error("Delete certificate failed: " + e.getMessage());
        }
    }

    /**
     * Sends a PUT to the storage entry that always carries siteId, isFromTofu true and
     * skipSshKeys. It adds certificate, key, keyType and keyFingerprint only when their arguments
     * are non-null, so a null leaves that key out. The response is discarded, and failures are
     * logged and rethrown.
     */
    public void UpdateStorageForTofu(String storageId, String siteId, ObjWithHref certificate, String sshKey,
            String sshKeyType, String sshFingerprint, boolean skipSshKeys) {
        logger.debug("Update storage for " + storageId);
        JSONObject req = new JSONObject();
        req.put("siteId", siteId);
        req.put("isFromTofu", true);
        req.put("skipSshKeys", skipSshKeys);
        if (certificate != null) {
            req.put("certificate", certificate);
        }
        if (sshKey != null) {
            req.put("key", sshKey);
        }
        if (sshKeyType != null) {
            req.put("keyType", sshKeyType);
        }
        if (sshFingerprint != null) {
            req.put("keyFingerprint", sshFingerprint);
        }
        try (Login login = new Login();) {
            String sessionId = login.getSessionId();
            logger.debug("PUT http://localhost:8082/api/storage/" + storageId + "...");
            long startTime = System.currentTimeMillis();
            putRemote(req, "http://localhost:8082/api/storage/" + storageId, sessionId, JSONObject.class);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");
        } catch (Exception e) {
            logger.error("Update storage failed: " + e.getMessage());
            throw e;
        }
        return;
    }

    /**
     * Reads a storage entry with isFromTofu=true and maps it onto VsnapStorageResp; failures,
     * including a failed login, are logged and rethrown.
     */
    public VsnapStorageResp getStorage(String storageId) {
        logger.debug("Get storage for " + storageId);
        try (Login login = new Login();) {
            String sessionId = login.getSessionId();
            logger.debug("GET http://localhost:8082/api/storage/" + storageId + "?isFromTofu=true...");
            long startTime = System.currentTimeMillis();
            VsnapStorageResp resp = getRemoteWithHref("http://localhost:8082/api/storage/" + storageId + "?isFromTofu=true", VsnapStorageResp.class, sessionId);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");
            return resp;
        } catch (Exception e) {
            logger.error("Get storage failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Chains getStorage, the storage's certificate href and getCertificateString. Returns an empty
     * string when any step throws, for example a storage with no certificate, but returns null
     * when getCertificateString gives null.
     */
    public String getVsnapStorageCertificateString(String storageId) {
        try {
            VsnapStorageResp resp = getStorage(storageId);
            String certHref = resp.getCertificate().getHref();
            return getCertificateString(certHref);
        } catch (Exception ex) {
            logger.error("Failed to get storage " + storageId + "certificate: " + ex.getMessage());
        }

        return "";
    }

    private String getLocalHref(String href) {
        try {
            // change URL to localhost
            URL url = new URL(href);
            String ret = "http://localhost:8082" + url.getFile();
            logger.debug(href + " => " + ret);
            return ret;
        } catch (MalformedURLException e) {
            logger.error("Failed to get local href for " + href + ", err: " + e.getMessage());
            return null;
        }
    }
}
