package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Represents an instance where an attempt to register a VADP host was made, but
 * a duplicate host already exists within the system.
 * 
 */
public class DuplicateVadpException extends XSBException {
	private static final long serialVersionUID = 7641641057780991535L;
	
	/**
	 * Carries no message or parameters, so nothing identifies the duplicate host.
	 */
	public DuplicateVadpException() {
		
	}
	
	public DuplicateVadpException(String message) {
		super(message);
	}
}
