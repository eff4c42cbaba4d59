/*
 * Turns an image size mismatch into an icon error.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class PluginIconDimensionsException extends XSBException {

	private static final long serialVersionUID = 7044948920130679136L;

	public PluginIconDimensionsException() {
		super();
	}

	public PluginIconDimensionsException(String message, Throwable cause) {
		super(message, cause);
	}

	public PluginIconDimensionsException(String message) {
		super(message);
	}

	/**
	 * Builds the message from the wrapped exception's sizes and keeps that exception as the cause.
	 * For example, expected 32 by 32 with 40 by 30 provided gives "Icon dimensions must be 32x32
	 * (provided: 40x30)".
	 */
	public PluginIconDimensionsException(final ImageDimensionsException e) {
		super("Icon dimensions must be " +
				e.getExpectedWidth() + "x" + e.getExpectedHeight() + " (provided: " +
				e.getWidth() + "x" + e.getHeight() + ")", e);
	}
}
