package com.seldevel.ecx.serviceprovider.vadpproxy.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.seldevel.ecx.vadp.remote.installer.executor.SpringTool;
import com.syncsort.dp.xsb.commons.SessionIdentifier;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's certificate store as the VADP proxy client trusts it: every certificate the
 * certificate API (/api/security/certificate) holds, such as those stored for VADP proxies at install.
 */
public class SppRestClient extends com.seldevel.ecx.vadp.remote.installer.executor.SppRestClient {

	private static final Logger logger = LoggerFactory.getLogger(SppRestClient.class);
	private static final String CERTIFICATES_URL = "http://localhost:8082/api/security/certificate";

	/**
	 * Returns null when the list cannot be read or holds no certificate.
	 */
	public Certificate[] getAllCertificates() {
		SessionIdentifier session = SpringTool.getTool().authService.loginAsNativeAdminUser();
		List<Certificate> all = new ArrayList<>();
		try {
			JsonNode list = getRemoteWithHref(CERTIFICATES_URL, JsonNode.class, session.getID());
			JsonNode certificates = list == null ? null : list.get("certificates");
			if (certificates != null) {
				for (JsonNode certificate : certificates) {
					JsonNode href = certificate.path("links").path("self").path("href");
					if (href.isTextual()) {
						Certificate[] certs = getCertificates(href.asText());
						if (certs != null) {
							all.addAll(Arrays.asList(certs));
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Listing certificates failed. Exception: " + e.toString());
			return null;
		} finally {
			SpringTool.getTool().authService.deleteSession(session);
		}
		return all.isEmpty() ? null : all.toArray(new Certificate[0]);
	}
}
