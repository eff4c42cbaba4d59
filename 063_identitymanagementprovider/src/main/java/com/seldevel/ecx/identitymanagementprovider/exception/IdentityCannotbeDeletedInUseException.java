/*
 * Defines an XSBException subtype signalling that an identity cannot be deleted while in use; none
 * of its constructors call setParams.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityCannotbeDeletedInUseException  extends XSBException {
	 
	public IdentityCannotbeDeletedInUseException() {
		
	}
	public IdentityCannotbeDeletedInUseException(String reason) {
		super(reason);
	}

	/**
	 * The cause must be non-null, because its message is read to build the super call and a null
	 * cause throws NullPointerException.
	 */
	public IdentityCannotbeDeletedInUseException(Throwable cause) {
		super(cause.getMessage(), cause);		
	}

	public IdentityCannotbeDeletedInUseException(String msg, Throwable cause) {
		super(msg, cause);
	 
	} 
}
