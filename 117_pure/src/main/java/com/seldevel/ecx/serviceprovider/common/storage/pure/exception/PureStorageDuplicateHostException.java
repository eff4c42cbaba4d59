/*
 * XSBException subclass with no fields of its own; each of its three constructors hands message
 * and cause directly to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageDuplicateHostException extends XSBException {
	private static final long serialVersionUID = -7800622705332894610L;

	public PureStorageDuplicateHostException() {
		super();
	}

	public PureStorageDuplicateHostException(String msg, Throwable e) {
		super(msg, e);
	}

	public PureStorageDuplicateHostException(String msg) {
		super(msg);
	}
}
