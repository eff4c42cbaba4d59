package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider.LogLevel;

import org.slf4j.Logger;

/**
 * Logs a line at the provider's LogLevel; callers that pass no level (null) log at INFO.
 */
public class LogUtil {
	public static void log(Logger logger, LogLevel level, String message) {
		switch (level == null ? LogLevel.INFO : level) {
		case TRACE:
			logger.trace(message);
			break;
		case DEBUG:
			logger.debug(message);
			break;
		case WARN:
			logger.warn(message);
			break;
		case ERROR:
			logger.error(message);
			break;
		default:
			logger.info(message);
		}
	}
}
