/*
 * Raised for a password without a special character; each constructor passes its optional reason
 * and cause straight to XSBSecurityException.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordAtLeastOneSpecialCharacterException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordAtLeastOneSpecialCharacterException(){
	   super();
	}
	 
	public XSBPasswordAtLeastOneSpecialCharacterException(String reason){
	   super(reason);
	}

	public XSBPasswordAtLeastOneSpecialCharacterException(String reason, Throwable cause){
	   super(reason, cause);
	}
}
