/*
 * Signals an invalid application server name.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerInvalidNameException extends XSBException {

	private static final long serialVersionUID = 5581169046365061780L;

	public ApplicationServerInvalidNameException(String reason) {
		super(reason);
		// The reason is both the message and the only parameter; the cause constructor below sets
		// no parameters.
		setParams(new String[] { reason });
	}

	public ApplicationServerInvalidNameException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
