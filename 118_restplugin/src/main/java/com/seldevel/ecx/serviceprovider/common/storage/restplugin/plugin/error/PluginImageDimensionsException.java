/*
 * Turns an image size mismatch into a plugin image error.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class PluginImageDimensionsException extends XSBException {

	private static final long serialVersionUID = -8797041848237804557L;

	public PluginImageDimensionsException() {
		super();
	}

	public PluginImageDimensionsException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginImageDimensionsException(String message) {
		super(message);
	}

	/**
	 * Reads the four sizes off the given exception, which must not be null, and keeps it as the
	 * cause. Expected 200x100 with 150x100 provided yields "Image dimensions must be 200x100
	 * (provided: 150x100)".
	 */
	public PluginImageDimensionsException(final ImageDimensionsException e) {
		super("Image dimensions must be " +
				e.getExpectedWidth() + "x" + e.getExpectedHeight() + " (provided: " +
				e.getWidth() + "x" + e.getHeight() + ")", e);
	}
}
