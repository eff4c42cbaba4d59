/*
 * Plugin error exception with the empty, message and message-with-cause constructors, all passed
 * unchanged to the shared base exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class UnknownPluginErrorException extends XSBException {

	private static final long serialVersionUID = -725653573070606604L;

	public UnknownPluginErrorException() {
		super();
	}

	public UnknownPluginErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownPluginErrorException(String message) {
		super(message);
	}
}
