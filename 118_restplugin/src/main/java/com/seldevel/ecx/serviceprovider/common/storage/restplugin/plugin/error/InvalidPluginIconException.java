/*
 * Wraps icon validation failures. The constructor that takes an InvalidImageException sets a fixed
 * message and keeps that exception as the cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidPluginIconException extends XSBException {

	private static final long serialVersionUID = -7538029058569320095L;

	public InvalidPluginIconException() {
		super();
	}

	public InvalidPluginIconException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidPluginIconException(String message) {
		super(message);
	}

	public InvalidPluginIconException(final InvalidImageException e) {
		super("Plugin icon is invalid", e);
	}
}
