/*
 * Forwards the message, and a cause when given, to XSBException, then stores that same message as
 * the single element of setParams.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapRestCallFailedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public VsnapRestCallFailedException(String msg) {
		super(msg);
		setParams(new Object[] { msg });
	}

	public VsnapRestCallFailedException(String msg, Throwable cause) {
		super(msg, cause);
		setParams(new Object[] { msg });
	}

}
