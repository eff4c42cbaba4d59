/*
 * Carries an error reported by a plugin: its id, its message and its stack trace text. The
 * three-argument constructor also folds all three into the base message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class PluginErrorException extends XSBException {

	private static final long serialVersionUID = 1032817516132039447L;

	/**
	 * Set only by the three-argument constructor; the other constructors leave these fields null.
	 */
	private String id;
	private String message;
	private String stacktrace;

	public PluginErrorException() {
		super();
	}

	public PluginErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginErrorException(String message) {
		super(message);
	}

	/**
	 * For example, id "7", message "bad" and stacktrace "s" give the base message "Error occurred
	 * in plugin (ID: 7, message: bad, stacktrace: s)", while getMessage returns just "bad".
	 */
	public PluginErrorException(String id, String message, String stacktrace) {
		super("Error occurred in plugin (ID: " + id + ", message: " + message + ", stacktrace: " + stacktrace + ")");
		this.id = id;
		this.message = message;
		this.stacktrace = stacktrace;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the message field, which only the three-argument constructor sets, or the super message when it is unset.
	 */
	@Override
	public String getMessage() {
		return message != null ? message : super.getMessage();
	}

	public String getPluginStackTrace() {
		return stacktrace;
	}
}
