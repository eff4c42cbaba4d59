/*
 * XSBException subclass adding no state; its constructors pass message and cause straight to the
 * superclass.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PureStorageConnectionException extends XSBException{
	
	private static final long serialVersionUID = 1499695411874191320L;

	public PureStorageConnectionException(String msg, Throwable e) {
		super(msg, e);
		// Also records the message as the sole parameter, which the other constructors do not do.
		setParams(new String[] {msg});
	}
	
	public PureStorageConnectionException(){}
	public PureStorageConnectionException(String message){
		super(message);
	}
}
