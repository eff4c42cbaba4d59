package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OssmStorageUtil {
	
	public static final String KEY_TYPE = "ossm_key";
	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Drops any fractional seconds and applies an offset such as "+00:00", "-05:00" or "Z"; a time
	 * without an offset is parsed in the default time zone. Returns null for null or unparseable input.
	 */
	public static Date timeStringToDate(String time){
		
		try{
			String formatTime = time;
			String format = TIME_FORMAT;
			if(time.matches(".*([+-]\\d{2}:\\d{2}|Z)$")){
				format = TIME_FORMAT + "XXX";
			}
			if(time.indexOf(".") >= -1){
				formatTime = formatTime.replaceFirst("\\.\\d*", "");
			}
			
		
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			Date date = sdf.parse(formatTime);
			return date;
		} catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Keeps the third part of a dotted id with exactly three parts, so "a.b.c" gives "c". Anything
	 * else, including null, is returned unchanged.
	 */
	public static String getId(String id){
		if(id == null){
			return id;
		}
		String[] elements =  id.split("\\.");
		if(elements != null && elements.length == 3){
			return elements[2];
		}
		return id;
	}

}
