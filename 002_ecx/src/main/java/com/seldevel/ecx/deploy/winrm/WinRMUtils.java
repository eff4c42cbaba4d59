/*
 * Connects to the WinRM HTTPS endpoint of a remote Windows host and hashes the first X.509
 * certificate the server presents into an upper-case hex thumbprint. The connection comes from
 * HttpUtil.createInsecureConnection, and the certificates are read only after connect. Any error
 * is logged rather than thrown, so the caller always gets a WinRMCertificateInfo, whose
 * fingerprint is null when nothing could be hashed.
 */
package com.seldevel.ecx.deploy.winrm;

import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinRMUtils {

	private static final Logger logger = LoggerFactory.getLogger(WinRMUtils.class);
	
    /**
     * Digest name passed to MessageDigest; with SHA-1 the hex thumbprint is 40 characters long.
     */
    protected static final String CERTIFICATE_THUMBPRINT_HASH_ALGORITHM = "SHA-1";

	
	/**
	 * Result holder; getCertificateThumbprint sets only the fingerprint, so certificate and type
	 * stay null unless a caller sets them.
	 */
	public static class WinRMCertificateInfo {

		/** The certificate. */
		private String certificate;

		/** The certificate finger print. */
		private String certificateFingerprint;

		private String type;

		public WinRMCertificateInfo(String certificateFingerprint) {
			this.certificateFingerprint = certificateFingerprint;
		}

		public String getCertificate() {
			return this.certificate;
		}

		public void setCertificate(String certificate) {
			this.certificate = certificate;
		}

		public String getCertificateFingerprint() {
			return this.certificateFingerprint;
		}

		public void setCertificateFingerprint(String certificateFingerprint) {
			this.certificateFingerprint = certificateFingerprint;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Get certificate thumbprint for agent installation via Microsoft WinRM
	 * 
	 * @param remoteWindowsHostAddress the address of the remote Windows host
	 * @return the certificate info holding the thumbprint, or a null thumbprint if none was found
	 */
	public static WinRMCertificateInfo getCertificateThumbprint(String remoteWindowsHostAddress) {
		final String winrmHttpsUrl = String.format("https://%s:%d/wsman", remoteWindowsHostAddress, 5986);
		logger.info("To get certificate thumbprint of url: " + winrmHttpsUrl);
		String certicateThumbprint = null;
		HttpsURLConnection connection = null;
		try {
			URL urlwinrmHttps = new URL(winrmHttpsUrl);
			connection = (HttpsURLConnection) HttpUtil.createInsecureConnection(urlwinrmHttps, "GET");
			connection.connect();
			Certificate[] certs = null;
			// getServerCertificates needs an established connection, so it must follow connect.
			certs = connection.getServerCertificates();
			// The break after the first successful hash keeps only one thumbprint; if hashing one
			// certificate throws, the loop goes on to the next.
			for (Certificate cert : certs) {
				if (cert instanceof X509Certificate) {
					try {
						// Hashes the DER bytes from getEncoded, so the result does not depend on
						// any PEM text.
						certicateThumbprint = DatatypeConverter.printHexBinary(
								MessageDigest.getInstance(CERTIFICATE_THUMBPRINT_HASH_ALGORITHM).digest(cert.getEncoded()))
								.toUpperCase();
						logger.info("Certificate thumbprint: " + certicateThumbprint);
						break;
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				} else {
					logger.error("Unknown certificate type: " + cert);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// Reached on failure too, so callers must test getCertificateFingerprint for null.
		return new WinRMCertificateInfo(certicateThumbprint);
	}
}
