package com.seldevel.ecx.catalog.restore.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * An exception that is thrown if a restore point was not found in a restore point source.
 * 
 */
public class RestorePointNotFoundException extends XSBException {
	private static final long serialVersionUID = 1L;

	/**
	 * All constructors pass their arguments straight to the matching XSBException constructor.
	 */
	public RestorePointNotFoundException(){
        super();
    }

    public RestorePointNotFoundException(String message, Throwable cause){
            super(message, cause);
    }

    public RestorePointNotFoundException(String message){
            super(message);
    }
}
