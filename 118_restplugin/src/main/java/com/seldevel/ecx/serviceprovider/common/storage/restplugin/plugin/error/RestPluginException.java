/*
 * General plugin exception with the empty, message and message-with-cause constructors, each
 * handing its arguments straight to the shared base exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class RestPluginException extends XSBException {

	private static final long serialVersionUID = -1259453958152199159L;

	public RestPluginException() {
		super();
	}

	public RestPluginException(String message, Throwable cause) {
		super(message, cause);
	}

	public RestPluginException(String message) {
		super(message);
	}
}
