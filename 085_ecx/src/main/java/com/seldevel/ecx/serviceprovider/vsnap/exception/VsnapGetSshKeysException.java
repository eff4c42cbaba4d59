/*
 * Both constructors pass the message, plus an optional cause, to XSBException and also hand it to
 * setParams as a one-element array.
 */
package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class VsnapGetSshKeysException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public VsnapGetSshKeysException(String msg) {
		super(msg);
		setParams(new Object[] { msg });
	}

	public VsnapGetSshKeysException(String msg, Throwable cause) {
		super(msg, cause);
		setParams(new Object[] { msg });
	}

}
