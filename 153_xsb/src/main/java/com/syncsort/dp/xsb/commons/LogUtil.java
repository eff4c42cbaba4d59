package com.syncsort.dp.xsb.commons;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.MDC;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import com.syncsort.dp.xsb.commons.context.support.EnumResourceBundleMessageSource;

/**
 * Job log: messages given by key (a message enum or its name) are resolved from the message bundles
 * and written to the logger under a marker naming the job log type; the job ids set with
 * {@link #setJobMarkers} travel in the MDC.
 */
public final class LogUtil {

	public enum LogType {
		DEBUG, DETAIL, INFO, SUMMARY, WARN, ERROR
	}

	private LogUtil() {
	}

	/** Text of key (enum or key name) with args. */
	public static String getMessage(Locale locale, Object key, Object... args) {
		return EnumResourceBundleMessageSource.resolve(locale, keyName(key), args);
	}

	public static String getLogMessage(Locale locale, String key, Object... args) {
		return getMessage(locale, key, args);
	}

	public static void jobLog(Logger logger, LogType type, Locale locale, Object key, Object... args) {
		write(logger, type, getMessage(locale, key, args));
	}

	public static void jobLog(Logger logger, Object key, Object... args) {
		jobLog(logger, LogType.INFO, null, key, args);
	}

	public static void jobLogError(Logger logger, Object key, Object... args) {
		jobLog(logger, LogType.ERROR, null, key, args);
	}

	public static void jobLogWarn(Logger logger, Object key, Object... args) {
		jobLog(logger, LogType.WARN, null, key, args);
	}

	public static void jobLogDetail(Logger logger, Object key, Object... args) {
		jobLog(logger, LogType.DETAIL, null, key, args);
	}

	public static void jobLogSummary(Logger logger, Object key, Object... args) {
		jobLog(logger, LogType.SUMMARY, null, key, args);
	}

	public static void jobLogDebug(Logger logger, Object key, Object... args) {
		jobLog(logger, LogType.DEBUG, null, key, args);
	}

	/** Summary line whose key is given by name. */
	public static void jobLogSummaryByName(Logger logger, String keyName, Object... args) {
		jobLog(logger, LogType.SUMMARY, null, keyName, args);
	}

	/** Warning that goes to the debug log only, not to the job log. */
	public static void jobDebugLogWarn(Logger logger, String message) {
		logger.warn(message);
	}

	/**
	 * Message reported by an application on a remote host: "KEY|arg1|arg2...", the key resolved with
	 * the arguments and prefixed by the source.
	 */
	public static void jobLogAppMessage(Logger logger, LogType type, String source, String messagePattern) {
		String[] parts = messagePattern == null ? new String[] { null } : messagePattern.split("\\|", -1);
		Object[] args = Arrays.copyOfRange(parts, 1, parts.length, Object[].class);
		String text = getMessage(null, parts[0], args);
		write(logger, type, source == null ? text : source + " " + text);
	}

	/** Plain log line at the level named by level (TRACE, DEBUG, INFO, WARN, ERROR). */
	public static void log(Logger logger, Enum<?> level, String message) {
		switch (level.name()) {
		case "TRACE":
			logger.trace(message);
			break;
		case "DEBUG":
			logger.debug(message);
			break;
		case "WARN":
			logger.warn(message);
			break;
		case "ERROR":
			logger.error(message);
			break;
		default:
			logger.info(message);
		}
	}

	/** Puts the job ids of the current thread into the MDC (null ids are left out). */
	public static void setJobMarkers(String jobsessionId, String taskId, String policyId, String jobId) {
		put(XSBLogMarker.JOBSESSIONID, jobsessionId);
		put(XSBLogMarker.TASKID, taskId);
		put(XSBLogMarker.POLICYID, policyId);
		put(XSBLogMarker.JOBID, jobId);
	}

	private static void put(XSBLogMarker marker, String value) {
		if (value != null) {
			MDC.put(marker.name(), value);
		}
	}

	private static String keyName(Object key) {
		if (key instanceof Enum) {
			return ((Enum<?>) key).name();
		}
		return key == null ? null : key.toString();
	}

	private static void write(Logger logger, LogType type, String text) {
		Marker marker = MarkerFactory.getMarker(type.name());
		switch (type) {
		case DEBUG:
			logger.debug(marker, text);
			break;
		case WARN:
			logger.warn(marker, text);
			break;
		case ERROR:
			logger.error(marker, text);
			break;
		default:
			logger.info(marker, text);
		}
	}
}
