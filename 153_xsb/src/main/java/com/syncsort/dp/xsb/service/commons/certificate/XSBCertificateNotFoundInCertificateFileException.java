/*
 * Thrown by CertificateService when the data stream is null or, on validation, yields no X.509
 * certificate.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

public class XSBCertificateNotFoundInCertificateFileException extends XSBCertificateException {

	private static final long serialVersionUID = 1L;

	public XSBCertificateNotFoundInCertificateFileException() {
		super();
	}

	public XSBCertificateNotFoundInCertificateFileException(String message) {
		super(message);
	}

	public XSBCertificateNotFoundInCertificateFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
