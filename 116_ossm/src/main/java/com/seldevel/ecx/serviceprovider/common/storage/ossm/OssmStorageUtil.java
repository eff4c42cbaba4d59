package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class OssmStorageUtil {
	
	public static final String KEY_TYPE = "ossm_key";
	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Drops any offset after "+" and any fractional seconds, then parses the rest in the default
	 * time zone. Returns null for null or unparseable input.
	 */
	public static Date timeStringToDate(String time){
		
		try{
			String formatTime = time;
			if(time.indexOf("+") >= -1){
				formatTime = StringUtils.substringBefore(time, "+");
			}
			if(time.indexOf(".") >= -1){
				formatTime = StringUtils.substringBefore(formatTime, ".");
			}
			
		
			SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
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
