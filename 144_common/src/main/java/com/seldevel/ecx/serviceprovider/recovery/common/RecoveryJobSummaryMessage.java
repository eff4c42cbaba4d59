/*
 * Gives the message codes a summary entry logs on success or failure.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public interface RecoveryJobSummaryMessage {
	public String getSuccessMessage();
	public String getFailedMessage();
}
