package com.seldevel.ecx.catalog.restore.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * An exception that is thrown when a restore point source is not found.
 * 
 */
public class RestorePointSourceNotFoundException extends XSBException {
	private static final long serialVersionUID = 1L;

	/**
	 * All constructors pass their arguments straight to the matching XSBException constructor.
	 */
	public RestorePointSourceNotFoundException(){
        super();
    }

    public RestorePointSourceNotFoundException(String message, Throwable cause){
            super(message, cause);
    }

    public RestorePointSourceNotFoundException(String message){
            super(message);
    }
}
