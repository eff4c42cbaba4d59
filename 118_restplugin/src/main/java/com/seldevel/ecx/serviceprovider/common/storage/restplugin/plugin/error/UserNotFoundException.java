/*
 * Signals a missing user; it has only the empty and message constructors, so no cause can be
 * passed in.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class UserNotFoundException extends XSBException {

	private static final long serialVersionUID = 3730446894723857157L;

	public UserNotFoundException() {
		super();
	}

	public UserNotFoundException(final String message) {
		super(message);
	}
}
