/*
 * Default connection and CLI command settings, in milliseconds where they are times, that
 * ClientParam uses as the starting values of its fields.
 */
package com.seldevel.ecx.ibmproviderfcm;

public class Constants {

	public static final int DEFAULT_CHANNEL_CONNECT_RETRY_COUNT = 3;
	/**
	 * Set timeout to 2 mins (120sec * 1000millis = 120000)
	 */
	public static final int DEFAULT_SESSION_CONNECT_TIMEOUT = 120 * 1000;
	
	public static final int DEFAULT_SERVER_ALIVE_COUNT_MAX = 5;
	/**
	 * 300 * 1000 gives 300000 ms, five minutes between keep-alives.
	 */
	public static final int DEFAULT_SERVER_ALIVE_INTERVAL = 300 * 1000;
	public static final long DEFAULT_COMMAND_TIMEOUT = 300 * 1000; // 5 minutes

	private Constants() {}
}
