/*
 * Queries system-wide facts through the CLI. The lssystem output, parsed as key,value lines, fills
 * an IBMSVCSystemInfo. The svqueryclock output gives either the system's current time or its zone
 * abbreviation. Both clock methods read only the first output line and throw
 * IBMSVCGetSystemTimeException when there is none. Date formats are created anew in each call, so
 * no parser state is shared between calls.
 */
package com.seldevel.ecx.ibmsvcprovider.cli.impl;

import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCGetSystemTimeException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IBMSVCProviderSystem {
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCProviderSystem.class);
	
	public IBMSVCSystemInfo getSystemInfo(IBMSVCClient client) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("lssystem", "-delim", ",");
		IBMSVCOutputProperty[] props = IBMSVCProviderUtil.parseDetailedOutput(result.getStdout(), ",");
		return buildSystemInfo(props);
	}
	
	/**
	 * Keys not listed here are ignored, and a key missing from the output leaves its field unset.
	 * Size fields go through getSizeValue, so "2.00TB" becomes 2 × 1024⁴ = 2199023255552 bytes.
	 */
	private IBMSVCSystemInfo buildSystemInfo(IBMSVCOutputProperty[] props) {
		IBMSVCSystemInfo info = new IBMSVCSystemInfo();
		
		for (IBMSVCOutputProperty property : props) {
			if (property.getName().equals("id")) {
				info.setPrimaryKey(property.getValue());
			} else if (property.getName().equals("name")) {
				info.setName(property.getValue());
			} else if (property.getName().equals("code_level")) {
				info.setCodeLevel(property.getValue());
			} else if (property.getName().equals("console_IP")) {
				info.setConsoleIP(property.getValue());
			} else if (property.getName().equals("cluster_isns_IP_address")) {
				info.setClusterIsnsIPAddress(property.getValue());
			} else if (property.getName().equals("cluster_ntp_IP_address")) {
				info.setClusterNtpIPAddress(property.getValue());
			} else if (property.getName().equals("product_name")) {
				info.setProductName(property.getValue());
			} else if (property.getName().equals("total_mdisk_capacity")) {
				info.setTotalCapacity(IBMSVCProviderUtil.getSizeValue(property.getValue()));
			} else if (property.getName().equals("space_allocated_to_vdisks")) {
				info.setTotalAllocated(IBMSVCProviderUtil.getSizeValue(property.getValue()));
			} else if (property.getName().equals("total_free_space")) {
				info.setTotalFreeSpace(IBMSVCProviderUtil.getSizeValue(property.getValue()));
			}  else if (property.getName().equals("vdisk_protection_time")) {
				info.setVdiskProtectionTime(IBMSVCProviderUtil.getLongValue(property.getValue()));
			}  else if (property.getName().equals("vdisk_protection_enabled")) {
				// Any value other than yes, no, true or false leaves null here.
				info.setVdiskProtectionEnabled(IBMSVCProviderUtil.getBooleanOption(property.getValue()));
			}
		}		
		return info;
	}
	
	public Calendar getSystemTime(IBMSVCClient client) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("svqueryclock");
		if (result.getStdout() == null || result.getStdout().length < 1) {
			throw new IBMSVCGetSystemTimeException("Failed to get system time with svqueryclock command");
		}
		logger.info("svqueryclock: " + result.getStdout()[0]);
		return parseIBMSVCSystemTime(result.getStdout()[0]);
	}
	
	public String getSystemTimeZone(IBMSVCClient client) {
		IBMSVCConnection connection = (IBMSVCConnection)client.getConnection();
		IBMSVCCliResult result = connection.executeIBMCli("svqueryclock");
		if (result.getStdout() == null || result.getStdout().length < 1) {
			throw new IBMSVCGetSystemTimeException("Failed to get system time with svqueryclock command");
		}
		logger.info("svqueryclock: " + result.getStdout()[0]);
		return getSystemTimeZone(result.getStdout()[0]);
	}

	// the zone is the three characters between the time and the year
	private String getSystemTimeZone(String time) {
		// The expected length is 28, the length of the pattern text itself, which only matches
		// clock output whose zone has exactly three letters. The characters at positions 19 and 23
		// must be the spaces around the zone, so a line with "UTC" in that place yields "UTC". Any
		// other shape returns null rather than throwing.
		if (time == null || time.length() != "EEE MMM dd HH:mm:ss zzz yyyy".length()) {
			return null;
		}
		if (time.charAt(19) != ' ' || time.charAt(23) != ' ') {
			return null;
		}
		return time.substring(20, 23);
	}
	
	public Calendar parseIBMSVCSystemTime(String time) {
		// The first pattern expects a zone name such as UTC. The second is tried only when the
		// first fails and expects an ISO offset such as +01 or Z in the same place. The English
		// locale lets day and month names parse whatever the JVM default locale is.
		SimpleDateFormat[] svqueryclockFormats = {new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH),
	    		new SimpleDateFormat("EEE MMM dd HH:mm:ss X yyyy", Locale.ENGLISH)};
		Calendar calendar = Calendar.getInstance();
		// Keeps the last parse failure, so the thrown error carries the reason the second format
		// failed.
		ParseException e =null;
		Date date = null;
		SimpleDateFormat format = null;
		for (SimpleDateFormat f : svqueryclockFormats) {
			try {
				date = f.parse(time);
				format = f;
				break;
			} catch (ParseException ex) {
				e = ex;
			}
		}
		if (date == null) {
			logger.error("Failed to parse " + time, e);
			throw new IBMSVCGetSystemTimeException("Failed to parse " + time, e);
		}
		// Parsing may reset the format's zone to the one read from the text. Copying it makes the
		// Calendar report fields in the system's zone instead of the JVM default, while the
		// instant itself comes from setTime.
		calendar.setTimeZone(format.getTimeZone());
		calendar.setTime(date);
		return calendar;
	}
}
