package com.syncsort.dp.xsb.commons.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import com.syncsort.dp.xsb.commons.XSBException;

/** SMTP connection helpers. */
public final class SmtpUtils {

	private static final int TIMEOUT_MILLIS = 10000;

	private SmtpUtils() {
	}

	/** Socket factory for TLS connections that trusts what the given trust managers trust. */
	public static SSLSocketFactory getSSLSocketFactory(TrustManager[] trustManagers) {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, null);
			return context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new XSBException("Cannot create TLS socket factory: " + e.getMessage(), e);
		}
	}

	/**
	 * Whether the server greets in plain text (an SMTP "220" line) on a plain connection, i.e. it
	 * does not expect TLS from the first byte. False when it cannot be reached or says nothing.
	 */
	public static boolean checkForPlainTextSmtp(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
			socket.setSoTimeout(TIMEOUT_MILLIS);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			String greeting = in.readLine();
			return greeting != null && greeting.startsWith("220");
		} catch (Exception e) {
			return false;
		}
	}
}
