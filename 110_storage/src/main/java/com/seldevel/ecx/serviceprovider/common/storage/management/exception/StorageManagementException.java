/*
 * Reports a storage-management failure on top of XSBException, optionally naming the storage and
 * the storage server involved.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StorageManagementException extends XSBException {

    // Each class that implements java.io.Serializable should declare
    // a private static final field named serialVersionUID of type long.
    // to avoid java.io.InvalidClassException.
    private static final long serialVersionUID = 2284690959675464697L;

	/**
	 * Both names keep these initial values unless the four-argument constructor sets them, and
	 * that constructor stores whatever it is passed, null included.
	 */
	private String storageName = "";
	private String serverName = "";

    public StorageManagementException(String message) {
        super(message);
    }

    public StorageManagementException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageManagementException(String storageName, String storageServerName,
            String message, Throwable cause) {
        super(message, cause);
        this.storageName = storageName;
        this.serverName = storageServerName;
        // Params go to setParams as storage name then message; the server name is kept only in
        // serverName and reaches no params.
        super.setParams(new String[]{storageName, message});
    }

    public String getStorageName() {
        return storageName;
    }

    public String getStorageServerName() {
        return serverName;
    }

}
