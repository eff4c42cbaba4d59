/*
 * Exception for a hostname that already exists.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception that indicates that the supplied hostname already exists.
 * 
 */
public class DuplicateHostnameException extends XSBException {
	private static final long serialVersionUID = -4148727952958950369L;
	
	private DuplicateHostnameException() { }
	
	/**
	 * Uses the private no-message constructor and stores the hostname as the only parameter,
	 * instead of building a message.
	 */
	public static DuplicateHostnameException forHostname(String hostname) {
		final DuplicateHostnameException e = new DuplicateHostnameException();
		e.setParams(new Object[] { hostname });
		return e;
	}
	
	public DuplicateHostnameException(String message) {
		super(message);
	}
}
