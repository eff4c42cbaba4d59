/*
 * Security exception for refusing to delete a user while a job is active; constructors pass an
 * optional reason and cause to XSBSecurityException.
 */
package com.seldevel.ecx.api.security.domain;

public class XSBUserCannotDeleteWhenJobActiveException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBUserCannotDeleteWhenJobActiveException(){
	   super();
	}
	 
	public XSBUserCannotDeleteWhenJobActiveException(String reason){
	   super(reason);
	}

	public XSBUserCannotDeleteWhenJobActiveException(String reason, Throwable cause){
	   super(reason, cause);
	}
}
