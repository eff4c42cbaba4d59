/*
 * XSBException subclass adding no state; its three constructors forward an optional message and
 * cause unchanged to the matching superclass constructor.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageDefaultSiteDoesNotExistException extends XSBException {
	private static final long serialVersionUID = -509880052134818290L;

	public PureStorageDefaultSiteDoesNotExistException() {
		super();
	}

	public PureStorageDefaultSiteDoesNotExistException(String msg, Throwable e) {
		super(msg, e);
	}

	public PureStorageDefaultSiteDoesNotExistException(String msg) {
		super(msg);
	}
}
