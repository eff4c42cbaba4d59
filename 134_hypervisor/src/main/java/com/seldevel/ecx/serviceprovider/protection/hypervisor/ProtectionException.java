/*
 * Exception for hypervisor protection failures that carries only a message, handed unchanged to
 * XSBException.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.syncsort.dp.xsb.commons.XSBException;

public class ProtectionException extends XSBException
{

    private static final long serialVersionUID = 1L;

    public ProtectionException(String msg)
    {
        super(msg);

    }

}
