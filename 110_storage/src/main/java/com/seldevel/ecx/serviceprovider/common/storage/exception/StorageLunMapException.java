/*
 * Exception for a failed LUN mapping. It also records the LUN name and the initiator, which
 * callers read back through the getters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageLunMapException extends StorageException {

    private static final long serialVersionUID = -8611886226814571546L;
	
    /**
     * Both fields stay null when the message-only constructor is used, because only the
     * six-argument constructor sets them.
     */
    private String lunName;
    private String initiator;
    
    
    public StorageLunMapException(Storage storage, StorageServer storageServer, String msg, Throwable nested,
            String lunName,String initiator) {
        // The context goes to StorageException first, and the two names are stored afterwards.
        super(storage, storageServer, msg, nested);
        this.lunName = lunName;
        this.initiator = initiator;
    }
	
    public String getLunName() {
		return lunName;
	}
    
    public String getInitiator() {
		return initiator;
	}
	

	public StorageLunMapException(String msg) {
		super(msg);
		
	}

}
