/*
 * Calls the local REST service to download, upload and delete certificates and to read and update
 * hypervisor records. Each public method opens a Login in try-with-resources, so it reuses the
 * session of the current caller when one exists and otherwise works under a temporary native-admin
 * session that is deleted afterwards. Hrefs taken from remote records are rewritten by
 * getLocalHref to the same path and query on the local endpoint before use. Most failures are
 * logged and turned into null or false, but uploadCertificate logs and rethrows.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class SppRestClient extends RestClient {
    // Use try-with-resources to enclose the Login usage so that login.close() will
    // eventually be called if login succeeded.
    private class Login implements AutoCloseable {
        private final SessionIdentifier sessionId;
        private final String id;

        public Login() {
            // sessionId stays null unless this Login creates its own session, so close() only ever
            // deletes a session it created and never the caller's.
            SessionIdentifier sessionId = null;
            String id = null;
            try {
                // Any failure to read the current session is treated the same as having none,
                // which falls through to the admin login below.
                id = securityHelper.getSessionId();
            } catch (Exception e) {
                // do nothing
            }
            if (null == id) {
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
            if (null != sessionId) {
                try {
                    authService.deleteSession(sessionId);
                } catch (Exception e) {
                    // DO not block by session release failure.
                }
            }
        }
    }

    /**
     * Target for mapping the hypervisor JSON returned by getHypervisor; only the name and
     * certificate reference are bound here.
     */
    public static class HypervisorResp {
        private String name;
        private ObjWithHref certificate;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ObjWithHref getCertificate() {
            return certificate;
        }

        public void setCertificate(ObjWithHref certificate) {
            this.certificate = certificate;
        }

        /**
         * True only when a certificate reference exists and its href is non-null and non-empty,
         * e.g. a certificate object with an empty href counts as invalid.
         */
        public boolean isCertificateValid() {
            if (null == certificate
                    || null == certificate.getHref()
                    || certificate.getHref().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(SppRestClient.class);

    @Autowired
    private SecurityHelper securityHelper;
    @Autowired
    private AuthService authService;

    public SppRestClient() {
        super(false);
    }

    /**
     * Returns every certificate in the downloaded body, or null when the href cannot be rewritten,
     * the body is null, it holds no certificates, or any step throws.
     */
    public Certificate[] getCertificates(String certHref) {
        logger.debug("get certificates from " + certHref);

        String downloadHref = getLocalHref(certHref);
        if (null == downloadHref) {
            logger.info("local href is null.");
            return null;
        }

        // Makes sure exactly one slash separates the path and the download suffix, e.g. a
        // certificate href ending in /certificate/1003 becomes /certificate/1003/download on the
        // local endpoint.
        if (downloadHref.charAt (downloadHref.length() - 1) != '/') {
            downloadHref = downloadHref + '/';
        }
        downloadHref += "download";

        try (Login login = new Login()) {
            String sessionId = login.getSessionId();

            logger.debug ("GET " + downloadHref + "...");

            long startTime = System.currentTimeMillis();
            String resp = getRemoteWithHref (downloadHref, String.class, sessionId);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");

            if (null == resp){
                return null;
            }

            // The body is parsed as X.509 data by CertificateFactory.generateCertificates, which
            // can read several certificates in one stream.
            ByteArrayInputStream cert = new ByteArrayInputStream (resp.getBytes());
            final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            final Collection<? extends Certificate> certs = certificateFactory.generateCertificates(cert);
            if (certs.isEmpty()) {
                logger.warn ("expected non-empty set of trusted certificates");
                return null;
            } else {
                return certs.toArray(new Certificate[certs.size()]);
            }
        } catch (Exception e){
            logger.error("Download certificate failed. Exception: " + e.toString());
        }

        return null;
    }

    /**
     * Posts the certificate with type "sp" and asks the service to validate it; the returned
     * object carries the new certificate's self href.
     */
    public ObjWithHref uploadCertificate (String name, String certBody) {
        logger.debug("Uploading certificate " + name + "...");

        JSONObject req = new JSONObject();
        req.put ("name", name);
        req.put ("type", "sp");
        req.put ("crt", certBody);
        ObjWithHref hrefRet = new ObjWithHref();

        try (Login login = new Login()) {
            String sessionId = login.getSessionId();

            final String url = "http://localhost:8082/api/security/certificate?validate=true";
            logger.debug ("POST " + url + "...");

            long startTime = System.currentTimeMillis();
            JSONObject resp = postRemoteWithHref(req, url, sessionId, JSONObject.class);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");

            // The href is read from links.self.href; if either level is missing the returned
            // object keeps an unset href.
            JSONObject links = (JSONObject) resp.get("links");
            if (null != links){
                JSONObject self = (JSONObject) links.get("self");
                if (null != self) {
                    String href = self.getString ("href");
                    hrefRet.setHref (href);
                }
            }
        } catch (Exception e) {
            logger.error("upload certificate failed: " + e.getMessage());
            // Unlike the other methods, a failure here reaches the caller after being logged.
            throw e;
        }

        return hrefRet;
    }

    /**
     * Deletion failures, and hrefs that cannot be rewritten, are only logged, so the caller gets
     * no signal that nothing was deleted.
     */
    public void deleteCertifficate (String certificateHref) {
        logger.debug ("Delete certificate at " + certificateHref);

        String localHref = getLocalHref(certificateHref);
        if (null == localHref){
            logger.warn ("local href is null");
            return;
        }

        try (Login login = new Login()) {
            String sessionId = login.getSessionId();
            deleteRemoteWithHref (localHref, sessionId);
        } catch (Exception e) {
            logger.error ("Delete certificate failed: " + e.getMessage());
        }
    }

    /**
     * Returns the mapped hypervisor record, or null when the request fails.
     */
    public HypervisorResp getHypervisor (String hypervisorId) {
        logger.debug ("Get hypervisor for " + hypervisorId);

        try (Login login = new Login()) {
            String sessionId = login.getSessionId();

            final String url = "http://localhost:8082/api/hypervisor/" + hypervisorId;
            logger.debug ("GET " + url + "...");

            long startTime = System.currentTimeMillis();
            HypervisorResp resp = getRemoteWithHref (url, HypervisorResp.class, sessionId);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");

            return resp;
        } catch (Exception e) {
            logger.error ("Get hypervisor failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends a PUT with type "vmware" and the given certificate reference; the response body is
     * discarded and the result is true whenever no exception was thrown.
     */
    public boolean updateHypervisorForTofu (String hypervisorId, ObjWithHref certificate) {
        logger.debug ("Update hypervisor for " + hypervisorId);

        JSONObject req = new JSONObject();
        req.put ("type", "vmware");
        req.put ("certificate", certificate);

        String url = "http://localhost:8082/api/hypervisor/" + hypervisorId;
        try (Login login = new Login()) {
            String sessionId = login.getSessionId();

            logger.debug ("PUT " + url + "...");

            long startTime = System.currentTimeMillis();
            putRemote (req, url, sessionId, JSONObject.class);
            long timeUsage = System.currentTimeMillis() - startTime;
            logger.debug("REST call time usage: " + timeUsage + " ms.");

            return true;
        } catch (Exception e) {
            logger.error ("Update hypervisor failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Keeps only the path and query of the href, since URL.getFile returns both, and puts them on
     * the local endpoint; a malformed href gives null.
     */
    private String getLocalHref (String href){
        try {
            URL url = new URL (href);
            String ret = "http://" + "localhost:8082" + url.getFile();
            logger.debug (href + " => " + ret);
            return ret;
        } catch (MalformedURLException e) {
            logger.error ("Failed to get local href for " + href + ", err: " + e.getMessage());
            return null;
        }
    }
}
