package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SdkStorageUtil {

	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Parses timestamps such as "2016-10-27T18:52:10+00:00": any fraction after "."
	 * is dropped and an offset such as "+00:00", "-05:00" or "Z" is applied when parsing with SimpleDateFormat.
	 * Returns null if the time cannot be parsed.
	 */
	public static Date timeStringToDate(String time) {
		try {
			String formatTime =  time;
			String format = TIME_FORMAT;
			// An offset is applied; a time without an offset is parsed in the JVM default time zone.
			// A null input is caught below and gives null.
			if (time.matches(".*([+-]\\d{2}:\\d{2}|Z)$")) {
				format = TIME_FORMAT + "XXX";
			}
			if (time.indexOf(".") >= -1) {
				formatTime = formatTime.replaceFirst("\\.\\d*", "");
			}
	        SimpleDateFormat sdf = new SimpleDateFormat(format);
	        Date date = sdf.parse(formatTime);
	        return date;
		}catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Identifiers of the form
	 * <Storage Subsystem id>.<Array id>.<Object id>
	 * are reduced to the object id; any other id is returned as is.
	 */
	public static String getId(String id) {
		if (id == null) {
			return id;
		} else {
			// "a.b.c" gives "c", while "a.b" and "a.b.c.d" come back whole.
			String[] elements = id.split("\\.");
			if (elements != null && elements.length == 3) {
				return elements[2];
			} else {
				return id;
			}
		}
	}
	
}
