/*
 * Exception saying NetApp storage registration is not supported, built on XSBException; every
 * constructor delegates its reason and cause to the superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class NetAppStorageRegisterNotSupportedException extends XSBException {

	private static final long serialVersionUID = -5957354070382403435L;

	public NetAppStorageRegisterNotSupportedException(String reason) {
		super(reason);
	}
	
	public NetAppStorageRegisterNotSupportedException(String reason, Throwable cause) {
		super(reason, cause);
	}
	
	public NetAppStorageRegisterNotSupportedException() {
		super();
	}
}
