/*
 * Security exception for a password that contains a space, with constructors that pass an optional
 * reason and cause to the parent.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBPasswordHasSpaceException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBPasswordHasSpaceException(){
	   super();
	}
	 
	public XSBPasswordHasSpaceException(String reason){
	   super(reason);
	}

	public XSBPasswordHasSpaceException(String reason, Throwable cause){
	   super(reason, cause);
	}
}
