/*
 * Subclass of XSBCertificateException with no added state; its constructors only pass message and
 * cause upward.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

public class XSBPrivateKeyNotFoundInCertificateFileException extends XSBCertificateException {

	private static final long serialVersionUID = 1L;

	public XSBPrivateKeyNotFoundInCertificateFileException() {
		super();
	}

	public XSBPrivateKeyNotFoundInCertificateFileException(String message) {
		super(message);
	}

	public XSBPrivateKeyNotFoundInCertificateFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
