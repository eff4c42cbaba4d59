/*
 * Base for application chunk executors. Subclasses name the log message for each stage of a run,
 * and this class turns step names into step beans and those messages into text. Steps are fetched
 * by name from the injected bean plugin, so each name must match a bean usable as a
 * RecoveryJobStep.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobStep;
import com.seldevel.ecx.serviceprovider.recovery.common.StepChunkExecutor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ApplicationStepChunkExecutor extends StepChunkExecutor<HypervisorJobContext> {

	/**
	 * Set by Spring field injection, so instances must come from the container for createSteps to
	 * work.
	 */
	@Autowired
	private ApplicationBeanPlugin applicationBeanPlugin;

	public abstract LogMessages getJobResultBeforeExecution();

	public abstract LogMessages getJobResultAfterFailedExecution();

	public abstract LogMessages getJobResultAfterSuccessExecution();

	public abstract LogMessages getJobResultAfterStoppedExecution();

	public abstract LogMessages getJobResultAfterCancelledExecution();

	public abstract LogMessages getJobResultBeforeCleanup();

	public abstract LogMessages getJobResultAfterCleanup();

	@Override
	protected void createSteps(List<String> names, List<RecoveryJobStep<HypervisorJobContext>> steps) {
		// Steps are appended in the order of names, so the step list keeps that order.
		for (String name : names) {
			steps.add(applicationBeanPlugin.getBean(name, RecoveryJobStep.class));
		}
	}

	public String getJobResultBeforeExecutionStr() {
		// Passes a null context to LogUtil.getMessage. Subclasses that return null for a stage, as
		// the cancel executors do for cleanup, hand that null on too.
		return LogUtil.getMessage(null, getJobResultBeforeExecution());
	}

	public String getJobResultAfterFailedExecutionStr() {
		return LogUtil.getMessage(null, getJobResultAfterFailedExecution());
	}

	public String getJobResultAfterSuccessExecutionStr() {
		return LogUtil.getMessage(null, getJobResultAfterSuccessExecution());
	}

	public String getJobResultAfterStoppedExecutionStr() {
		return LogUtil.getMessage(null, getJobResultAfterStoppedExecution());
	}

	public String getJobResultAfterCancelledExecutionStr() {
		return LogUtil.getMessage(null, getJobResultAfterCancelledExecution());
	}

	public String getJobResultBeforeCleanupStr() {
		return LogUtil.getMessage(null, getJobResultBeforeCleanup());
	}

	public String getJobResultAfterCleanupStr() {
		return LogUtil.getMessage(null, getJobResultAfterCleanup());
	}
}
