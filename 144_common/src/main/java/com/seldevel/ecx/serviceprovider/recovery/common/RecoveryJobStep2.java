/*
 * Base for a runnable recovery step that keeps the step logger factory given at construction for
 * subclasses, and asks them for a name, further step objects and whether they report progress.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;

import java.util.List;

public abstract class RecoveryJobStep2 implements Runnable {

	private final StepLoggerFactory stepLoggerFactory;
	
	public abstract String getName();
	
	public abstract List<RecoveryJobStep2> addExtraSteps();

	public abstract boolean isProgress();
	
	public RecoveryJobStep2(StepLoggerFactory stepLoggerFactory) {
		this.stepLoggerFactory = stepLoggerFactory;
	}
	
	public StepLoggerFactory getStepLoggerFactory() {
		return stepLoggerFactory;
	}
}
