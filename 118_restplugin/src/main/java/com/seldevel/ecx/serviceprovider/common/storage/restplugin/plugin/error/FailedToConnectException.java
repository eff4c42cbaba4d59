/*
 * Exception for a connection failure. Extending PluginConnectionException lets handlers that catch
 * that type deal with this one too.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

public class FailedToConnectException extends PluginConnectionException {

	private static final long serialVersionUID = 2561346805820702261L;

	public FailedToConnectException() {
		super();
	}

	public FailedToConnectException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public FailedToConnectException(final String message) {
		super(message);
	}
}
