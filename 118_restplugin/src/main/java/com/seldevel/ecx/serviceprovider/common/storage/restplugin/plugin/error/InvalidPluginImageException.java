/*
 * Wraps plugin image validation failures. An InvalidImageException passed in becomes the cause,
 * under a fixed message saying the image is invalid.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidPluginImageException extends XSBException {

	private static final long serialVersionUID = -2048844855295993163L;

	public InvalidPluginImageException() {
		super();
	}

	public InvalidPluginImageException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidPluginImageException(String message) {
		super(message);
	}

	public InvalidPluginImageException(final InvalidImageException e) {
		super("Plugin image is invalid", e);
	}
}
