/*
 * An XSBException subtype for an invalid site, created with or without a message; it adds no
 * state.
 */
package com.seldevel.ecx.api.ibmfcm.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBInvalidSiteException extends XSBException {
	private static final long serialVersionUID = -2236269494209300172L;

	public XSBInvalidSiteException() {
		super();
	}

	public XSBInvalidSiteException(String message) {
		super(message);
	}
}
