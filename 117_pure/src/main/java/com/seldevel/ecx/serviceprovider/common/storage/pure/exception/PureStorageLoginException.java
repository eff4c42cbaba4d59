/*
 * XSBException subclass carrying no extra state; each of its three constructors forwards the given
 * message and cause to the superclass unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageLoginException extends XSBException {
	private static final long serialVersionUID = -3213497719383570552L;

	public PureStorageLoginException() {
		super();
	}

	public PureStorageLoginException(String msg, Throwable e) {
		super(msg, e);
	}

	public PureStorageLoginException(String msg) {
		super(msg);
	}
}
