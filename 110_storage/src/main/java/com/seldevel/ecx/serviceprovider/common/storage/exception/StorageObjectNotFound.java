/*
 * Exception for a storage object that cannot be found. Every constructor stores the object type,
 * object name and server name as message params, in that order, after the parent constructor has
 * run.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageObjectNotFound extends StorageException {

    private static final long serialVersionUID = 8329559022289534392L;

    public StorageObjectNotFound(String objectType, String objectName, String serverName, String msg) {
        super(msg);
        // The order is type, then name, then server, so ("volume", "v1", "s1") gives the array
        // {volume, v1, s1}.
        String[] params = {objectType,objectName,serverName};
        setParams(params);
    }
    
    public StorageObjectNotFound(String objectType, String objectName, String serverName, String msg, Throwable nested) {
        super(msg, nested);
        String[] params = {objectType,objectName,serverName};
        setParams(params);
    }
	
    public StorageObjectNotFound(String storageName, String storageServerName, String msg, String objectType, String objectName, Throwable nested) {
		super(storageName, storageServerName, msg, nested);
		// Here the server part of the params is the storageServerName argument, while storageName
		// goes only to StorageException.
		String[] params = {objectType,objectName,storageServerName};
		setParams(params);
	}
	
	public StorageObjectNotFound(Storage storage, StorageServer storageServer, String msg, String objectType, String objectName, Throwable nested) {
        super(storage, storageServer, msg, nested);
        // storageServer must not be null, because its getName() is called to fill the third param.
        String[] params = {objectType,objectName,storageServer.getName()};
        setParams(params);
    }
}
