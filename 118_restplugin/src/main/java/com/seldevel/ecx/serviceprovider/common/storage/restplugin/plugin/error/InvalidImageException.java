package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * The plugin's image or icon URL could not be read as an image.
 */
public class InvalidImageException extends XSBException {

	private static final long serialVersionUID = 1L;

	public InvalidImageException() {
		super();
	}

	public InvalidImageException(String message, Throwable cause) {
		super(message, cause);
	}
}
