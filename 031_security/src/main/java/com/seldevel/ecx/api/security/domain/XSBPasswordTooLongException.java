/*
 * Reports a password that is too long; the constructors pass an optional reason and cause through
 * to XSBSecurityException.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordTooLongException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordTooLongException(){
	   super();
	}
	 
	public XSBPasswordTooLongException(String reason){
	   super(reason);
	}

	public XSBPasswordTooLongException(String reason, Throwable cause){
	   super(reason, cause);
	}
}
