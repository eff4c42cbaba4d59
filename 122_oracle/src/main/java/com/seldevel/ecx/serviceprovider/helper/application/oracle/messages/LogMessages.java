/*
 * Lists the Oracle helper's log message identifiers as plain constants with no text or arguments
 * attached.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle.messages;

public enum LogMessages {
	
	CATALOG_CONDENSE_INSTANCE,
		
	INFO_RESOLVING_SOURCE_VMS,
	
	INFO_IN_PROGRESS,
	
	INFO_DONE_WITH_TOTAL_COUNT,
	
	INFO_RESOLVING_APP_SERVERS,
	
	INFO_IN_PROGRESS_X_OF_TOTAL,
	
	INFO_CATALAOG_APP_SERVER,
	
	INFO_CATALAOG_APP_SERVERS,
	
	JOB_STOP_REQUEST,

	ERROR_GET_IP_ADDRESS,

	WARN_LOW_CONNECTION_TIMEOUT,

	INFO_APPLICATION_TYPE
}
