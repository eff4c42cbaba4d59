/*
 * Exception for a storage type string that is not supported. It keeps the rejected type so callers
 * can read it back.
 */
package com.seldevel.ecx.serviceprovider.common.storage.provider.service;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageTypeNotSupportedException extends XSBException {

	/**
	 * Set only by the single-String constructor. The other two constructors leave it null.
	 */
	private String type;
	
	private static final long serialVersionUID = -3987203256423515689L;

	public StorageTypeNotSupportedException() {
	}

	public StorageTypeNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * For type "tape" the message becomes: Storage type "tape" not supported.
	 */
	public StorageTypeNotSupportedException(String type) {
		super("Storage type \"" + type + "\" not supported");
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
}
