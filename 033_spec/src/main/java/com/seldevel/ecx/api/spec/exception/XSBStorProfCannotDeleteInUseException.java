/*
 * Exception that hands its message and optional cause to XSBException, and adds no fields or logic
 * of its own.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBStorProfCannotDeleteInUseException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form gives the superclass an empty message instead of none.
	 */
	public XSBStorProfCannotDeleteInUseException() {
		super("");
	}
	
	public XSBStorProfCannotDeleteInUseException(String errorMessage) {
		super(errorMessage);
	}
	
	public XSBStorProfCannotDeleteInUseException(String errorMessage, Throwable e) {
		super(errorMessage, e);
	}
}
