package com.seldevel.ecx.serviceprovider.recovery.application.logger;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;

/**
 * Supplies the step messages for an application recovery step. An implementation may return null
 * for messages it does not support, as GranularRecoveryStepLogger does.
 */
public interface RecoveryStepLogger {

	/**
	 * Returns context information for the application recovery step.
	 */
	public StepLogger getStepLogger();

	/**
	 * Returns the substep message for an individual application process.
	 */
	public StepMessage getSubstepName(String hostName);
	
	/**
	 * Returns pre-restore message for an application process.
	 */
	public StepMessage getPreRestoreMessage(String databaseName);
	
	/**
	 * Returns pre-restore message for an application group.
	 */
	public StepMessage getParallelPreRestoreMessage(String databaseNames);
	
	/**
	 * Returns group restore message.
	 */
	public StepMessage getJobGroupRestoreMessage(String groupId, String databaseNames);
	
	/**
	 * Returns failed restore message for a host.
	 * @param hostname
	 * @param databaseName
	 * @param e
	 * @param errMsg
	 */
	public StepMessage getFailedRestoreMessage(String hostname, String databaseName, Exception e, String errMsg);
	/**
	 * Returns failed group message.
	 */
	public StepMessage getFailedRestoreMessage(String databaseNames);

	/**
	 * Returns failed start message.
	 */
	public StepMessage getFailedStartMessage(String databaseNames);

	/**
	 * Returns skipped restore message.
	 */
	public StepMessage getSkippedRestoreMessage(String databaseNames);

}
