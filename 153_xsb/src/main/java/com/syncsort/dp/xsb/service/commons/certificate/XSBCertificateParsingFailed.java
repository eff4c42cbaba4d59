/*
 * Thrown when X.509 parsing fails, carrying the parser's message and the CertificateException as
 * cause.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

public class XSBCertificateParsingFailed extends XSBCertificateException {

	private static final long serialVersionUID = 1L;

	public XSBCertificateParsingFailed() {
		super();
	}

	public XSBCertificateParsingFailed(String message) {
		super(message);
	}

	public XSBCertificateParsingFailed(String message, Throwable cause) {
		super(message, cause);
	}
}
