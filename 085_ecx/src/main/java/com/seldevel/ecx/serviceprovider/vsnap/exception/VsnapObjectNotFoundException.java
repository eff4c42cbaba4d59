/*
 * Built either empty or from a message plus an Exception cause, both forwarded unchanged to
 * XSBException.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapObjectNotFoundException extends XSBException{

	private static final long serialVersionUID = -479003666234323521L;

	public VsnapObjectNotFoundException() {
		super();
	}

	public VsnapObjectNotFoundException(String message, Exception e) {
		super(message, e);
	}
}
