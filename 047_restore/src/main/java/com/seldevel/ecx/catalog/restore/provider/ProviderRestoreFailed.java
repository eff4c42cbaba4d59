/*
 * Exception for a failed provider restore; it has no fields of its own and passes message and
 * cause straight to XSBException.
 */
package com.seldevel.ecx.catalog.restore.provider;

import com.syncsort.dp.xsb.commons.XSBException;

public class ProviderRestoreFailed extends XSBException {
	private static final long serialVersionUID = 1L;

	public ProviderRestoreFailed(){
        super();
    }

    public ProviderRestoreFailed(String message, Throwable cause){
            super(message, cause);
    }

    public ProviderRestoreFailed(String message){
            super(message);
    }
}
