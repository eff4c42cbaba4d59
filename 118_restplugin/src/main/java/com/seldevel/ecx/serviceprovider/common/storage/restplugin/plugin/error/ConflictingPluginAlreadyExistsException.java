/*
 * Exception for a plugin that conflicts with one already present. It offers the no-argument,
 * message and message-with-cause constructors, each passed straight to the shared base exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class ConflictingPluginAlreadyExistsException extends XSBException {
	private static final long serialVersionUID = 8355034990275684897L;

	public ConflictingPluginAlreadyExistsException() {
		super();
	}

	public ConflictingPluginAlreadyExistsException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ConflictingPluginAlreadyExistsException(final String message) {
		super(message);
	}
}
