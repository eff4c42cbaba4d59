/*
 * Exception built on XSBException; one constructor also records parameter values through setParams
 * alongside the message.
 */
package com.seldevel.ecx.serviceprovider.common.application.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerUnregisterException extends XSBException 
{
    private static final long serialVersionUID = 5581169046365061882L;

    public ApplicationServerUnregisterException(String message)
    {
        super( message );
    }

    /**
     * Keeps reason as the message and stores the pair type, reason as the parameter array for
     * later use by the parent.
     */
    public ApplicationServerUnregisterException(String type, String reason)
    {
        super( reason );
        setParams(new String[] { type, reason });
    }

    public ApplicationServerUnregisterException(String reason, Throwable cause)
    {
        super( reason, cause );
    }

}
