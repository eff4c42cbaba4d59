package com.seldevel.dp.xsb.cim;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A CIM datetime as WMI writes it, yyyymmddHHMMSS.mmmmmmsUUU (UUU = the offset from UTC in minutes).
 */
public class CimDateTime {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private final String value;

	public CimDateTime(String value) {
		this.value = value;
	}

	/** The time in milliseconds since the epoch. */
	public long getTimestamp() {
		LocalDateTime local = LocalDateTime.parse(value.substring(0, 14), FORMAT);
		long micros = Long.parseLong(value.substring(15, 21));
		int offsetMinutes = Integer.parseInt(value.substring(21).replace("+", ""));
		return local.toInstant(ZoneOffset.ofTotalSeconds(offsetMinutes * 60)).toEpochMilli() + micros / 1000;
	}

	@Override
	public String toString() {
		return value;
	}
}
