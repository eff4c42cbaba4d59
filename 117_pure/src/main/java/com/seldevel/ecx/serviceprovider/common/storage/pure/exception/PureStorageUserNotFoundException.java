/*
 * XSBException subclass that adds no state; each of its three constructors forwards any given
 * message and cause directly to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageUserNotFoundException extends XSBException {
	private static final long serialVersionUID = 8624114530988835045L;

	public PureStorageUserNotFoundException() {
		super();
	}
	
	public PureStorageUserNotFoundException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public PureStorageUserNotFoundException(String msg) {
		super(msg);
	}
}
