/*
 * Trust on first use: performTofu reads the SMTP record, getCertificateChain captures the chain
 * the server presents in its TLS handshake as PEM, and that PEM is stored as a certificate the
 * record is then made to point at. When the port greets in plain text, readReply steps through the
 * STARTTLS exchange before the handshake.
 */
package com.syncsort.dp.xsb.executor.notify.email;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.commons.SMTPBase;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.commons.utility.SmtpUtils;

/**
 * Trust on first use for an SMTP server: takes the certificate chain the server presents (on an
 * implicit TLS connection, or after STARTTLS where the port greets in plain text), stores it in the
 * certificate store and points the SMTP server record at it.
 */
@Component
public class SmtpTofu {

	private static final Logger logger = LoggerFactory.getLogger(SmtpTofu.class);
	private static final int TIMEOUT_MILLIS = 10000;

	@Autowired
	private SppRestClient sppRestClient;

	public ObjWithHref performTofu(String smtpId, String user) throws Exception {
		SMTPBase smtp = sppRestClient.getSmtp(smtpId);
		logger.info("TOFU for SMTP server " + smtp.getHostAddress() + ":" + smtp.getPortNumber() + " of " + user);
		String pem = getCertificateChain(smtp.getHostAddress(), smtp.getPortNumber());
		// The random UUID suffix gives each run its own certificate name, so repeating TOFU for
		// the same host never reuses a name.
		ObjWithHref cert = sppRestClient.uploadCertificate(smtp.getHostAddress() + "_" + UUID.randomUUID(), pem);
		// If the record cannot be updated, the uploaded certificate is deleted again so that none
		// is left unreferenced, and then the failure is raised.
		if (!sppRestClient.updateSmtpForTofu(smtpId, cert)) {
			sppRestClient.deleteCertificate(cert.getHref());
			throw new XSBException("TOFU - update SMTP server failed.");
		}
		return cert;
	}

	private static String getCertificateChain(String host, int port) throws Exception {
		// The probe uses its own connection, which closes before the capture connection opens; it
		// is true only when the first line starts with 220.
		boolean startTls = SmtpUtils.checkForPlainTextSmtp(host, port);
		X509Certificate[][] presented = new X509Certificate[1][];
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				presented[0] = chain;
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		try (Socket plain = new Socket()) {
			plain.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
			plain.setSoTimeout(TIMEOUT_MILLIS);
			if (startTls) {
				BufferedReader in = new BufferedReader(new InputStreamReader(plain.getInputStream(), StandardCharsets.US_ASCII));
				OutputStream out = plain.getOutputStream();
				readReply(in);
				out.write("EHLO localhost\r\n".getBytes(StandardCharsets.US_ASCII));
				readReply(in);
				out.write("STARTTLS\r\n".getBytes(StandardCharsets.US_ASCII));
				// Only the STARTTLS reply is checked; a non-220 answer means the server will not
				// switch this connection to TLS.
				if (!readReply(in).startsWith("220")) {
					throw new XSBException("SMTP server " + host + ":" + port + " offers no STARTTLS");
				}
			}
			// TLS is layered over the connected socket after any STARTTLS exchange; with autoClose
			// true, closing it also closes the plain socket.
			try (SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true)) {
				tls.startHandshake();
			}
		}
		StringBuilder pem = new StringBuilder();
		for (Certificate cert : presented[0]) {
			// Each certificate's DER bytes become Base64 in 64-character lines between PEM
			// markers, one block per chain entry, in the order presented.
			pem.append("-----BEGIN CERTIFICATE-----\n")
					.append(Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded()))
					.append("\n-----END CERTIFICATE-----\n");
		}
		return pem.toString();
	}

	/** Reads an SMTP reply (its last line, e.g. "250 ok"). */
	private static String readReply(BufferedReader in) throws Exception {
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new XSBException("SMTP server closed the connection");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		return line;
	}
}
