/*
 * Exception built on XSBException; besides forwarding a message and optional cause, one
 * constructor records parameter values through setParams.
 */
package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerDuplicateHostException extends XSBException 
{
    private static final long serialVersionUID = 5581169046365061780L;

    public ApplicationServerDuplicateHostException(String message)
    {
        super( message );
    }

    /**
     * Uses reason as the message and also stores type then reason, in that order, as the parameter
     * array.
     */
    public ApplicationServerDuplicateHostException(String type, String reason)
    {
        super( reason );
        setParams(new String[] { type, reason });
    }

    public ApplicationServerDuplicateHostException(String reason, Throwable cause)
    {
        super( reason, cause );
    }
}
