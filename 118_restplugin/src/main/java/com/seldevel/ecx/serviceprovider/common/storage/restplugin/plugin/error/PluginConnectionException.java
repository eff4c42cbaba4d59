/*
 * Base exception for failures in reaching a plugin. FailedToConnectException extends it, so
 * catching this type covers both.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class PluginConnectionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public PluginConnectionException() {
		super();
	}

	public PluginConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginConnectionException(String message) {
		super(message);
	}
}
