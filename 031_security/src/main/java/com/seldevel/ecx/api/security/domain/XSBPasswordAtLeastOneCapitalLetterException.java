/*
 * Security exception for a password with no uppercase letter; its three constructors pass nothing,
 * a reason, or a reason and cause to XSBSecurityException.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordAtLeastOneCapitalLetterException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordAtLeastOneCapitalLetterException(){
	   super();
	}
	 
	public XSBPasswordAtLeastOneCapitalLetterException(String reason){
	   super(reason);
	}

	public XSBPasswordAtLeastOneCapitalLetterException(String reason, Throwable cause){
	   super(reason, cause);
	}
}
