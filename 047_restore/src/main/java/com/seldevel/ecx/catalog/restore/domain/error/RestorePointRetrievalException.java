package com.seldevel.ecx.catalog.restore.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * An exception that is thrown when retrieval of a restore point from a restore point source fails.
 * 
 */
public class RestorePointRetrievalException extends XSBException {
	private static final long serialVersionUID = 1L;

	/**
	 * All constructors pass their arguments straight to the matching XSBException constructor
	 * unchanged.
	 */
	public RestorePointRetrievalException(){
        super();
    }

    public RestorePointRetrievalException(String message, Throwable cause){
            super(message, cause);
    }

    public RestorePointRetrievalException(String message){
            super(message);
    }
}
