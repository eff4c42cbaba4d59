/*
 * Exception named for a timed-out restore point retrieval; it adds no state and only forwards a
 * message and optional cause to XSBException.
 */
package com.seldevel.ecx.catalog.restore.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class RestorePointRetrievalTimeoutException extends XSBException {
	private static final long serialVersionUID = 1L;

	public RestorePointRetrievalTimeoutException(){
        super();
    }

    public RestorePointRetrievalTimeoutException(String message, Throwable cause){
            super(message, cause);
    }

    public RestorePointRetrievalTimeoutException(String message){
            super(message);
    }
}
