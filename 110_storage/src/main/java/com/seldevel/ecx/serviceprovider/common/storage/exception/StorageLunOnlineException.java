/*
 * Exception for a failure while bringing a LUN online. It records the LUN name next to the storage
 * and server context passed to StorageException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageLunOnlineException extends StorageException {

    private static final long serialVersionUID = 1956857906818615145L;
    
    /**
     * The field stays null when the message-only constructor is used, because only the
     * five-argument constructor sets it.
     */
    private String lunName;
    
    public StorageLunOnlineException(Storage storage, StorageServer storageServer, String msg, Throwable nested,
            String lunName) {
        super(storage, storageServer, msg, nested);
        this.lunName = lunName;
    }
    
    public String getLunName() {
        return lunName;
    }


    public StorageLunOnlineException(String msg) {
        super(msg);
        
    }

}
