/*
 * Signals a password with no digit, extending XSBSecurityException and passing an optional reason
 * and cause unchanged to its constructors.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordAtLeastOneNumberException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordAtLeastOneNumberException(){
	   super();
	}
	 
	public XSBPasswordAtLeastOneNumberException(String reason){
	   super(reason);
	}

	public XSBPasswordAtLeastOneNumberException(String reason, Throwable cause){
	   super(reason, cause);
	}
}
