package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Installer arguments were invalid.
 * 
 */
public class InvalidInstallerParameterException extends XSBException {
    private static final long serialVersionUID = 1L;
    private static final String MESSAGE = "Invalid or missing parameter (name = %s)";
    
    /**
     * The name of the parameter that is invalid.
     */
    private String parameterName = "unknown";
    
    /**
     * Create an exception with information about the offending parameter.
     * 
     * @param paramName Name of the invalid parameter.
     */
    public InvalidInstallerParameterException(String paramName) {
        // The name goes into both the message and the field, e.g. "port" gives "Invalid or missing
        // parameter (name = port)". The only constructor always overwrites the "unknown" default,
        // so a null name is stored as null.
        super(String.format(MESSAGE, paramName));
        parameterName = paramName;
    }
    
    /**
     * Allows callers to retrieve the name of the parameter that failed validation.
     * 
     * @return Name of the parameter that failed validation.
     */
    public String getOffendingParameter() {
        return parameterName;
    }
}
