/*
 * Each constructor passes the message, plus an optional cause, to XSBException and repeats it as a
 * one-element setParams array.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapSslHandshakeException extends XSBException{

	private static final long serialVersionUID = 1L;
	
	public VsnapSslHandshakeException(String msg) {
		super(msg);
		setParams(new Object[] { msg });
	}

	public VsnapSslHandshakeException(String msg, Throwable cause) {
		super(msg, cause);
		setParams(new Object[] { msg });
	}
	
	
}
