/*
 * Shared helpers for turning CLI text into values. Two parsers split command output into
 * name/value IBMSVCOutputProperty pairs: one reads a header followed by data rows, the other reads
 * one key,value pair per line. Converters then turn those strings into Boolean, Integer, Long and
 * byte counts. The class also defines the "." separator used to build unique ids, and it reads and
 * writes yyMMddHHmmss time text in the JVM's default zone.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCResultParseException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IBMSVCProviderUtil {
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCProviderUtil.class);
	
	/**
	 * The three forms of the separator serve string joining, String.split (where a bare dot would
	 * match any character) and searches by char.
	 */
	public static final String UNIQUE_ID_SEPARATOR = ".";
	public static final String UNIQUE_ID_SEPARATOR_REGEX = "\\.";
	public static final char UNIQUE_ID_SEPARATOR_CHAR = '.';
  	private static final String ARRAY_SUFFIX = "--";
	public static String getARRAY_SUFFIX() {
		return ARRAY_SUFFIX;
	}
	/**
	 * 0x400 is 1024, and each larger unit multiplies by 1024 again, so PB_VALUE is 1024⁵ and still
	 * fits in a long.
	 */
	private static final long KB_VALUE = 0x400;
	private static final long MB_VALUE = KB_VALUE * KB_VALUE;
	private static final long GB_VALUE = KB_VALUE * MB_VALUE;
	private static final long TB_VALUE = KB_VALUE * GB_VALUE;
	private static final long PB_VALUE = KB_VALUE * TB_VALUE;
	
	public static IBMSVCOutputProperty[] ParseIBMCliOutput(String output){
		return null;	
	}
	public static IBMSVCOutputProperty[][] parseConciseOutput(String[] lines, String token) {
		return parseConciseOutput(lines, token, null);
	}
	
	/**
	 * A null level falls back to ERROR. The level only sets how a column-count mismatch is logged
	 * before the exception is thrown.
	 */
	public static IBMSVCOutputProperty[][] parseConciseOutput(String[] lines, String token, IBMSVCProvider.LogLevel level) {
		if (level == null) {
			level = IBMSVCProvider.LogLevel.ERROR;
		}
		List<IBMSVCOutputProperty[]> propsList = new ArrayList<IBMSVCOutputProperty[]>();
		String[] names = null;
		// the first line holds the keys;
		// each of the following lines is a set of values
		for (int i=0;i<lines.length;i++) {
			// The token is a regular expression here. The limit of -1 keeps trailing empty fields,
			// so a row ending in the delimiter still has as many fields as the header.
			String[] tmp = lines[i].split(token,-1);
			if (0 == i) {
				names = tmp;
			} else {
				// With header "id,name" a row "3" gives one field against two keys and throws, so
				// no row is silently skipped.
				if (names.length != tmp.length) {
					LogUtil.log(logger, level, "parseConciseOutput: count of values does not equal to count of keys; keys: " + lines[0] + " values: " + lines[i]);
					throw new IBMSVCResultParseException("Failed to parse line " + lines[i]);
				}
				// pair each non-empty value with its key
				List<IBMSVCOutputProperty> props = new ArrayList<IBMSVCOutputProperty>();
				for (int j=0;j<names.length;j++) {
					if (null != tmp[j]) {
						// Empty values are left out, so a blank column looks like an absent
						// property and rows may yield arrays of different lengths. Empty input, or
						// a header with no rows, gives an empty array.
						if (!tmp[j].isEmpty()) {
							props.add(new IBMSVCOutputProperty(names[j], tmp[j]));
						}
					}
				}
				propsList.add(props.toArray(new IBMSVCOutputProperty[props.size()]));
			}
		}
		return propsList.toArray(new IBMSVCOutputProperty[propsList.size()][]);
	}
	
	public static Boolean getBooleanOption(String value) {
		// Matching ignores case, and any other text, including an empty string, gives null.
		if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) {
			return true;
		} else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")) {
			return false;
		} else {
			return null;
		}
	}
	
	public static Integer getIntegerValue(String value) {
		if (null != value && !value.isEmpty()) {
			return Integer.valueOf(value);
		}
		return null;
	}
		
	public static Long getLongValue(String value) {
		if (null != value && !value.isEmpty()) {
			return Long.valueOf(value);
		}
		return null;
	}
	
	public static Long getSizeValue(String value) {
		if (null != value && !value.isEmpty()) {
			// Strings of one or two characters skip suffix handling and must be plain integers.
			if (value.length() > 2) {
				double size = 0.0;
				try {
					if (value.endsWith("KB")) {
						// For "1.50GB" the number 1.50 is multiplied by 1073741824, giving
						// 1610612736. The long cast then drops any fraction.
						size = Double.valueOf(value.substring(0, value.length()-2));
						size *= KB_VALUE;
					} else if (value.endsWith("MB")) {
						size = Double.valueOf(value.substring(0, value.length()-2));
						size *= MB_VALUE;
					} else if (value.endsWith("GB")) {
						size = Double.valueOf(value.substring(0, value.length()-2));
						size *= GB_VALUE;
					} else if (value.endsWith("TB")) {
						size = Double.valueOf(value.substring(0, value.length()-2));
						size *= TB_VALUE;
					} else if (value.endsWith("PB")) {
						size = Double.valueOf(value.substring(0, value.length()-2));
						size *= PB_VALUE;
					} else {
						// A value with no known suffix is read as a plain number of bytes.
						size = Double.valueOf(value);
					}
				} catch (NumberFormatException e) {
					String msg = "Failed to convert " + value + " to double value: " + e.toString();
					logger.error(msg);
					throw new XSBException(msg, e);
				}
				return (long)size;
			} else {
				return Long.valueOf(value);
			}
		}
		return null;
	}
	
	public static IBMSVCOutputProperty[] parseDetailedOutput(String[] lines, String token) {
		List<IBMSVCOutputProperty> props = new ArrayList<>();
		for (int i = 0; i < lines.length; i++) {
			// Only the first token splits the line, so "name,a,b" yields the name "name" and the
			// value "a,b". Lines without the token are skipped. Unlike the concise parser, this
			// search is literal, not a regular expression.
			int index = lines[i].indexOf(token);
			if (index != -1) {
				props.add(new IBMSVCOutputProperty(lines[i].substring(0, index), lines[i].substring(index + token.length())));
			}
		}
		return props.toArray(new IBMSVCOutputProperty[props.size()]);
	}

	public static void sleep(long mills) {
		try {
			Thread.sleep(mills);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets callers still see the interruption, because the
			// method itself returns normally.
			Thread.currentThread().interrupt();
			LogUtil.log(logger, IBMSVCProvider.LogLevel.INFO, "Thread.sleep was interrupted by " + e.toString());
		}
	}
	
	public static long getLongTime(String ibmTime) {
		// The pattern has no zone, so the text is read in the JVM's default zone.
		DateFormat ibmFormat = new SimpleDateFormat("yyMMddHHmmss");
		Date d;
		try {
			d = ibmFormat.parse(ibmTime);
		} catch (ParseException e) {
			throw new IBMSVCResultParseException("Time " + ibmTime + " is not a valid IBM format time", e);
		}
		return d.getTime();
	}
	
	public static String getIbmFormatCurrentTimeStamp() {
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyMMddHHmmss");
		LocalDateTime now = LocalDateTime.now();
		// Writes the same pattern that getLongTime reads, using the default-zone clock.
		return dtf.format(now);
	}
}
