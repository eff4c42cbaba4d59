/*
 * Bridges JSch's logging to slf4j: the constructor derives a JSch threshold from the most verbose
 * slf4j level that is enabled, isEnabled filters messages by that threshold, and log forwards each
 * message to an slf4j level.
 */
package com.seldevel.ecx.ssh;

import com.jcraft.jsch.Logger;

import org.slf4j.LoggerFactory;

/**
 * Implementation of com.jcraft.jsch.Logger interface to bridge the JSch APIs
 * framework logging to slf4j logging framework.
 *
 */

public class JschLogger implements com.jcraft.jsch.Logger {
	private static final org.slf4j.Logger	logger = LoggerFactory.getLogger(JschLogger.class);

	private int	debugLevel;

	/**
	 * If no slf4j level is enabled at all, the threshold falls back to INFO.
	 */
	public JschLogger() {
		/*
		 * Map slf4j log level to com.jcraft.jsch.Logger log level
		 */
		if(logger.isDebugEnabled()) 		this.debugLevel = com.jcraft.jsch.Logger.DEBUG;
		else if(logger.isInfoEnabled()) 	this.debugLevel = com.jcraft.jsch.Logger.INFO;
		else if(logger.isWarnEnabled()) 	this.debugLevel = com.jcraft.jsch.Logger.WARN;
		else if(logger.isErrorEnabled()) 	this.debugLevel = com.jcraft.jsch.Logger.ERROR;
		else 								this.debugLevel = com.jcraft.jsch.Logger.INFO;
	}

    public int	getDebugLevel() {
    	return this.debugLevel;
    }

    public void setDebugLevel(int newLevel) {
    	this.debugLevel = newLevel;
    }

    /**
     * Relies on JSch level constants rising with severity, so a message passes when it is at or
     * above the threshold; with a WARN threshold, ERROR passes but INFO does not.
     */
    public boolean isEnabled(int level) {
    	return (level >= this.debugLevel);
    }

    public void log(int level, String msg) {
    	switch(level) {
    	case com.jcraft.jsch.Logger.ERROR:
    	case com.jcraft.jsch.Logger.FATAL:
    		logger.error(msg);
    		break;

    	// JSch warnings and info messages are written one slf4j level lower, as info and debug.
    	case com.jcraft.jsch.Logger.WARN:
    		logger.info(msg);
    		break;

    	case com.jcraft.jsch.Logger.INFO:
    		logger.debug(msg);
    		break;
    	case com.jcraft.jsch.Logger.DEBUG:
    		logger.debug(msg);
    		break;
    	// Any other level is still written, at warn, with the level number attached.
    	default:
    		logger.warn("Unknown Jsch log level({}) for message({})", level, msg);
    		break;
    	}
    }
}
