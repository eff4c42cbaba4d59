/*
 * Gives access to the recovery options of a job.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public interface RecoveryOptionsRepository {
	public RecoveryOptions getRecoveryOptions();
}
