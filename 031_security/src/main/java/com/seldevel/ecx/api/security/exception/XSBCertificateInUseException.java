/*
 * Signals that a certificate is in use, wrapping XSBException with the usual constructor forms
 * plus one that takes a cause alone.
 */
package com.seldevel.ecx.api.security.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBCertificateInUseException extends XSBException {

	private static final long serialVersionUID = 3355735300100736191L;

    public XSBCertificateInUseException() {
		super();
	}

	public XSBCertificateInUseException(String message) {
		super(message);
	}

	/**
	 * The message is taken from the cause, so a null cause throws NullPointerException here.
	 */
	public XSBCertificateInUseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
	
	public XSBCertificateInUseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
