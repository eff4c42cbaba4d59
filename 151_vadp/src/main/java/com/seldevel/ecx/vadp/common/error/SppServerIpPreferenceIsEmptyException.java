/*
 * Exception for an empty server IP preference. It can be built with no message, with a message, or
 * with a message and its cause.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class SppServerIpPreferenceIsEmptyException extends XSBException {
	private static final long serialVersionUID = 1L;
	
	public SppServerIpPreferenceIsEmptyException() {

	}
	
	public SppServerIpPreferenceIsEmptyException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public SppServerIpPreferenceIsEmptyException(String message) {
		super(message);
	}
	
}
