/*
 * Authentication failure exception. Its no-argument constructor supplies a fixed message about a
 * wrong username or password, while the other constructors take the caller's message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class IncorrectUsernameAndPasswordException extends XSBException {

	private static final long serialVersionUID = 4152413607747868999L;

	public IncorrectUsernameAndPasswordException() {
		super("Failed to authenticate with storage plugin due to incorrect username or password");
	}

	public IncorrectUsernameAndPasswordException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IncorrectUsernameAndPasswordException(final String message) {
		super(message);
	}
}
