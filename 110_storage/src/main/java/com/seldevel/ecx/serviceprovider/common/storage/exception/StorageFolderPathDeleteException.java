/*
 * Exception for a failed delete of a folder path.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageFolderPathDeleteException  extends StorageException {

    private static final long serialVersionUID = -3459559809356085032L;

    /**
     * This constructor is package-private, so code outside this package can reach only the
     * message-only constructor.
     */
    StorageFolderPathDeleteException(String msg, Throwable nested) {
		super(msg, nested);	
	}

	public StorageFolderPathDeleteException(String msg) {
		super(msg);
	
	}

}
