package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBPluginNotFoundException;

public class StorageProviderFactoryNotFoundException extends XSBPluginNotFoundException {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the message unset; withType adds the type as a parameter.
	 */
	public StorageProviderFactoryNotFoundException() {
		super();
	}

	public StorageProviderFactoryNotFoundException(String message) {
		super(message);
	}
	
	/**
     * Create a new {@code StorageProviderFactoryNotFoundException} with the given type.
     * @param type storage provider type
     * @return exception created
     */
	public static StorageProviderFactoryNotFoundException withType(String type) {
		// No message text is set here; the type travels only as the single message parameter.
		StorageProviderFactoryNotFoundException e = new StorageProviderFactoryNotFoundException();
		e.setParams(new Object[]{type});
		return e;
	}

}
