package com.syncsort.dp.xsb.vsphereprovider.type;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a vCenter or ESXi host only when its certificate chain holds one of the certificates added
 * here (those stored for the host on registration), within their validity. It also notes whether the
 * host's certificate names any IP address as a subject alternative name, which callers report when a
 * login by address fails.
 */
public class VsphereTrustManager implements X509TrustManager {

	private static final int SAN_IP_ADDRESS = 7;

	private final List<X509Certificate> trusted = new ArrayList<>();
	private volatile boolean ipPresentInSan = true;

	public static VsphereTrustManager getInstance() {
		return new VsphereTrustManager();
	}

	public synchronized void addTrustedCertificate(X509Certificate certificate) {
		trusted.add(certificate);
	}

	/**
	 * True until a host's certificate has been seen without an IP address among its subject
	 * alternative names.
	 */
	public boolean isIpPresentInSan() {
		return ipPresentInSan;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("Client certificates are not trusted");
	}

	@Override
	public synchronized void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("No server certificate");
		}
		ipPresentInSan = hasIpAddressInSan(chain[0]);
		for (int i = 0; i < chain.length; i++) {
			X509Certificate certificate = chain[i];
			if (trusted.contains(certificate) && isSignedPath(chain, i)) {
				certificate.checkValidity();
				return;
			}
		}
		throw new CertificateException("Server certificate is not trusted: " + chain[0].getSubjectX500Principal());
	}

	@Override
	public synchronized X509Certificate[] getAcceptedIssuers() {
		return trusted.toArray(new X509Certificate[0]);
	}

	private static boolean isSignedPath(X509Certificate[] chain, int anchor) {
		for (int i = anchor; i > 0; i--) {
			try {
				chain[i - 1].verify(chain[i].getPublicKey());
			} catch (GeneralSecurityException e) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasIpAddressInSan(X509Certificate certificate) {
		try {
			Collection<List<?>> names = certificate.getSubjectAlternativeNames();
			if (names != null) {
				for (List<?> name : names) {
					if (Integer.valueOf(SAN_IP_ADDRESS).equals(name.get(0))) {
						return true;
					}
				}
			}
		} catch (CertificateParsingException e) {
			return false;
		}
		return false;
	}
}
