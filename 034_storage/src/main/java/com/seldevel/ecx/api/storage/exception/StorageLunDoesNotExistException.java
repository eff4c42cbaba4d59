/*
 * An XSBException subtype whose message-plus-cause constructor records the cause object as its
 * only parameter, with no storage name.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageLunDoesNotExistException extends XSBException {
	private static final long serialVersionUID = 7201565962335242104L;

	public StorageLunDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
		super.setParams(new Object[] {cause});
	}

	public StorageLunDoesNotExistException() {};
	
	public StorageLunDoesNotExistException(String message) {
		super(message);
	}

}
