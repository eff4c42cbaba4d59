/*
 * Thin XSBException subclass that passes a message, and optionally the underlying cause, straight
 * to its superclass, adding nothing else.
 */
package com.seldevel.ecx.serviceprovider.helper.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class AppRemoteControlException extends XSBException {

	private static final long serialVersionUID = 8316626279910407676L;

	public AppRemoteControlException(String message) {
		super(message);
	}

	public AppRemoteControlException(String message, Throwable cause) {
		super(message, cause);
	}

}
