/*
 * Parent type that the exceptions beside it in this package extend, so catching it covers them
 * all; its constructors hand reason and cause unchanged to XSBException.
 */
package com.seldevel.ecx.api.security.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBSecurityException extends XSBException {
	private static final long serialVersionUID = 1L;

	public XSBSecurityException() {
		super();
	}

	public XSBSecurityException(String reason) {
		super(reason);
	}

	public XSBSecurityException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
