package com.syncsort.dp.xsb.executor.notify.email;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.SMTPBase;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

/**
 * The mail notifier's client of the server's own REST API (localhost:8082): the SMTP server
 * record and the certificate store its TLS connections trust. Calls run under the caller's
 * session or, outside a request, under a native admin session opened for the call.
 */
@Component
public class SppRestClient extends RestClient {

	private static final Logger logger = LoggerFactory.getLogger(SppRestClient.class);
	private static final String SMTP_URL = "http://localhost:8082/api/smtp/";
	private static final String CERTIFICATE_URL = "http://localhost:8082/api/security/certificate";

	@Autowired
	private SecurityHelper securityHelper;
	@Autowired
	private AuthService authService;

	/** A session for one call: the caller's, or a native admin one that close() ends. */
	private class Login implements AutoCloseable {
		private SessionIdentifier opened;
		private final String id;

		Login() {
			String current = securityHelper.getSessionId();
			if (current == null) {
				opened = authService.loginAsNativeAdminUser();
				current = opened.getID();
			}
			id = current;
		}

		@Override
		public void close() {
			if (opened != null) {
				authService.deleteSession(opened);
			}
		}
	}

	/** Trust managers that trust the certificates (chain) stored at the given certificate href. */
	public TrustManager[] getTrustManagers(String certHref) {
		String href = getLocalHref(certHref);
		try (Login login = new Login()) {
			String pem = getRemoteWithHref(href + (href.endsWith("/") ? "" : "/") + "download", String.class, login.id);
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			int i = 0;
			for (Certificate cert : CertificateFactory.getInstance("X.509")
					.generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)))) {
				trusted.setCertificateEntry("smtp" + i++, cert);
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(trusted);
			return factory.getTrustManagers();
		} catch (XSBException e) {
			throw e;
		} catch (Exception e) {
			throw new XSBException("Cannot read the certificate " + certHref + ": " + e.getMessage(), e);
		}
	}

	/** The SMTP server record of the given id. */
	public SMTPBase getSmtp(String smtpId) {
		try (Login login = new Login()) {
			return getRemoteWithHref(SMTP_URL + smtpId, SMTPBase.class, login.id);
		}
	}

	/** Stores a PEM certificate (type "sp") and gives its href. */
	public ObjWithHref uploadCertificate(String name, String certBody) {
		try (Login login = new Login()) {
			JsonNode resp = postRemoteWithHref(Map.of("name", name, "type", "sp", "crt", certBody),
					CERTIFICATE_URL + "?validate=true", login.id, JsonNode.class);
			return new ObjWithHref(resp.path("links").path("self").path("href").asText(null));
		}
	}

	/** Deletes a stored certificate; a failure is only logged. */
	public void deleteCertificate(String certHref) {
		try (Login login = new Login()) {
			deleteRemoteWithHref(getLocalHref(certHref), login.id);
		} catch (Exception e) {
			logger.error("Delete certificate failed: " + e.getMessage());
		}
	}

	/** Points the SMTP server record at the certificate; false when the update fails. */
	public boolean updateSmtpForTofu(String smtpId, ObjWithHref certificate) {
		try (Login login = new Login()) {
			putRemote(Map.of("certificate", certificate), SMTP_URL + smtpId, login.id, JsonNode.class);
			return true;
		} catch (Exception e) {
			logger.error("Update SMTP server failed: " + e.getMessage());
			return false;
		}
	}

	private static String getLocalHref(String href) {
		try {
			return "http://localhost:8082" + new URL(href).getFile();
		} catch (MalformedURLException e) {
			throw new XSBException("Not a certificate href: " + href, e);
		}
	}
}
