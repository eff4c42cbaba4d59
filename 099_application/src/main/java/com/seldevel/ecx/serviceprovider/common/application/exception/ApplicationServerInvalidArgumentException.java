package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception for an invalid argument of an application server request; the text is the only
 * message parameter.
 */
public class ApplicationServerInvalidArgumentException extends XSBException {

	private static final long serialVersionUID = 4590520142788462002L;

	public ApplicationServerInvalidArgumentException(String message) {
		// The text goes only into the message parameters, not the exception message.
		super.setParams(new String[] { message });
	}

}
