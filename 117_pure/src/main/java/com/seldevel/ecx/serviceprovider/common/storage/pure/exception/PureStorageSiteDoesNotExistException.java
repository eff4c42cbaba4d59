/*
 * XSBException subclass with no extra state; all four constructors delegate to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageSiteDoesNotExistException extends XSBException {
	private static final long serialVersionUID = -4576438869869734835L;

	/**
	 * A RuntimeException cause selects this more specific overload, which forwards the same way as
	 * the Throwable version.
	 */
	public PureStorageSiteDoesNotExistException(String msg, RuntimeException e) {
		super(msg, e);
	}
	public PureStorageSiteDoesNotExistException() {
		super();
	}

	public PureStorageSiteDoesNotExistException(String msg, Throwable e) {
		super(msg, e);
	}

	public PureStorageSiteDoesNotExistException(String msg) {
		super(msg);
	}
}
