package com.seldevel.ecx.api.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Raised when a configuration lookup fails. Each constructor only hands its message and cause on
 * to XSBException.
 */
public class ConfigurationFindFailedException extends XSBException
{
    private static final long serialVersionUID = 1407012033716104292L;

    /**
     * Default Constructor
     */
    public ConfigurationFindFailedException()
    {
        super();
    }

    /**
     * Constructor which takes an error message and cause exception
     *
     * @param message
     * @param e
     */
    public ConfigurationFindFailedException(String message, Throwable e)
    {
        super(message, e);
    }

    /**
     * Constructor which takes an error message
     *
     * @param message
     */
    public ConfigurationFindFailedException(String message)
    {
        super(message);
    }
}
