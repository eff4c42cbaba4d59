package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * When a configuration update failed.
 * 
 */
public class ConfigurationUpdateFailedException extends XSBException {
	private static final long serialVersionUID = 2954913752874700350L;
	
	/**
     * Constructor.
     */
    public ConfigurationUpdateFailedException() {
        super();
    }
    
    /**
     * Constructor.
     *
     * @param message
     * 			Message.
     */
    public ConfigurationUpdateFailedException(final String message) {
        super(message);
    }
    
    /**
     * Constructor
     * 
     * @param message
     * 			Message.
     * @param e
     * 			Causing exception.
     */
    public ConfigurationUpdateFailedException(
    		final String message,
    		final Throwable e) {
    	// Keeps the causing exception as the cause, so its stack trace is preserved alongside the
    	// message.
    	super(message, e);
    }
}
