/*
 * Base of this package's certificate exceptions; CertificateService throws it directly for
 * unreadable data and for unknown ids.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBCertificateException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBCertificateException() {
		super();
	}

	public XSBCertificateException(String message) {
		super(message);
	}

	public XSBCertificateException(String message, Throwable cause) {
		super(message, cause);
	}
}
