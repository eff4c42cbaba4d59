/*
 * Subclass of XSBCertificateException adding no state or behaviour; its three constructors pass
 * message and cause straight up.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

public class XSBCertificateDoesNotMatchHostNameException extends XSBCertificateException {

	private static final long serialVersionUID = 1L;

	public XSBCertificateDoesNotMatchHostNameException() {
		super();
	}

	public XSBCertificateDoesNotMatchHostNameException(String message) {
		super(message);
	}

	public XSBCertificateDoesNotMatchHostNameException(String message, Throwable cause) {
		super(message, cause);
	}
}
