/*
 * Message-only exception the loader throws when loading fails; it needs no throws clause, so it is
 * unchecked.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.syncsort.dp.xsb.commons.XSBException;

public  class StorageLoaderException extends XSBException {
	
	private static final long serialVersionUID = 840021505216533062L;

	public StorageLoaderException(String message) {
		super(message);
	}

	
}
