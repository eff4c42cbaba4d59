/*
 * Exception for a failed mapping of a LUN to a host. It also records the LUN and host names, which
 * callers read back through the getters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageHostLunMapException extends StorageException {

    private static final long serialVersionUID = -1571248382315997292L;
	
    /**
     * Both fields stay null when the message-only constructor is used, because only the
     * six-argument constructor sets them.
     */
    private String lunName;
    private String hostName;
    
    public StorageHostLunMapException(Storage storage, StorageServer storageServer, String msg, Throwable nested,
            String lunName,String hostName) {
        // The context goes to StorageException first, and the two names are stored afterwards.
        super(storage, storageServer, msg, nested);
        this.lunName = lunName;
        this.hostName = hostName;
    }
	
    public String getLunName() {
		return lunName;
	}
    
    public String getHostName() {
		return hostName;
	}
	

	public StorageHostLunMapException(String msg) {
		super(msg);
		
	}

}
