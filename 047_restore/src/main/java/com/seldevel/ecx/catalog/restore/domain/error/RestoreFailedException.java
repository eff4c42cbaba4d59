/*
 * Signals a failed restore; JobRestorer raises it when creating the policy, creating or starting
 * the job, or a rollback delete fails.
 */
package com.seldevel.ecx.catalog.restore.domain.error;

import com.syncsort.dp.xsb.commons.XSBException;

public class RestoreFailedException extends XSBException {
	private static final long serialVersionUID = 1L;

	public RestoreFailedException(){
        super();
    }

    public RestoreFailedException(String message, Throwable cause){
            super(message, cause);
    }

    public RestoreFailedException(String message){
            super(message);
    }
}
