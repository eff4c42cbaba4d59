package com.seldevel.ecx.serviceprovider.recovery.application.logger;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;

/**
 * Builds one RecoveryStepLogger around the StepLogger of a single recovery step.
 */
public interface RecoveryStepLoggerFactory {

	/**
	 * Create a logger for a recovery step.
	 * 
	 * @param stepLogger The StepLogger for the step
	 * @return a recovery step logger for the specified step
	 */
	public RecoveryStepLogger createRecoveryLogger(StepLogger stepLogger);

}
