package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * A plugin call that needs a session was made without one.
 */
public class MissingSessionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public MissingSessionException() {
		super();
	}

	public MissingSessionException(String message, Throwable cause) {
		super(message, cause);
	}
}
