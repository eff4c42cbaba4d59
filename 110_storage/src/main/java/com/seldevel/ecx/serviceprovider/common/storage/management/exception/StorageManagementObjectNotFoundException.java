/*
 * Reports a storage-management object that was not found, carrying the server identifier along
 * with the message.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementObjectNotFoundException extends StorageManagementException{

	private static final long serialVersionUID = -3480742666493082387L;

	public StorageManagementObjectNotFoundException(String message, String storageManagementServer){
        super(message);
        // Params are set here as server then message, since StorageManagementException(String)
        // does not call setParams itself.
        String[] params = new String[]{storageManagementServer, message};
        this.setParams(params);
    }
}
