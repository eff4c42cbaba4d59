/*
 * Reports an image whose size differs from the expected size. It keeps both the expected and the
 * actual width and height, so callers can build their own message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class ImageDimensionsException extends XSBException {

	private static final long serialVersionUID = -3236897341581371453L;

	private int expectedWidth;
	private int expectedHeight;

	private int width;
	private int height;

	public ImageDimensionsException() {
		super();
	}

	public ImageDimensionsException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ImageDimensionsException(final String message) {
		super(message);
	}

	/**
	 * Passes no message to the base class. The other constructors leave all four sizes at 0, which
	 * the icon and image dimension exceptions would then print as 0x0.
	 */
	public ImageDimensionsException(int expectedWidth, int expectedHeight, int width, int height) {
		this.expectedWidth = expectedWidth;
		this.expectedHeight = expectedHeight;
		this.width = width;
		this.height = height;
	}

	public int getExpectedWidth() {
		return expectedWidth;
	}

	public int getExpectedHeight() {
		return expectedHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
