/*
 * Runs one OS volume operation, such as mount, rescan or cleanup, as an application job step.
 * `execute` picks a new step for the operation, runs it synchronously with the job contexts, and
 * returns its JSON output when the step provides one. `CacheRestoreStep` uses `MOUNT` and passes
 * the result into its restore inputs.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeCleanupStep;
import com.seldevel.ecx.serviceprovider.recovery.application.steps.OsVolumeRescanStep;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsVolumeHandler {

	/**
	 * Package-private; passed to each step this handler creates.
	 */
	RemoteExecutorFactory remoteExecutorFactory;
	private static final Logger logger = LoggerFactory.getLogger(OsVolumeHandler.class);

	public enum STEPOPERATION {
		/**
		 * Mount the OS Volume
		 **/
		MOUNT,
		/**
		 * Volume Rescan
		 */
		RESCAN,
		/**
		 * Cleanup the objects which are no more required in workflow
		 */
		CLEANUP,
		/**
		 * Cleanup the objects from Application host
		 */
		APPCLEANUP;
	}

	public OsVolumeHandler(RemoteExecutorFactory remoteExecutorFactory) {
		super();
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	/**
	 * Each call builds a new step with `new`, so the remote executor factory is handed over
	 * through its setter.
	 */
	private ApplicationJobStep getJobStepBasedOnOperation(STEPOPERATION operation) {
		switch (operation) {
		case MOUNT:
			CacheOsVolumeMountStep osVolumeMountStep = new CacheOsVolumeMountStep();
			osVolumeMountStep.setRemoteExecutorFactory(remoteExecutorFactory);
			return osVolumeMountStep;

		case RESCAN:
			OsVolumeRescanStep osVolumeRescanStep = new OsVolumeRescanStep();
			osVolumeRescanStep.setRemoteExecutorFactory(remoteExecutorFactory);
			return osVolumeRescanStep;

		case CLEANUP:
			OsVolumeCleanupStep osVolumeCleanupStep = new OsVolumeCleanupStep();
			osVolumeCleanupStep.setRemoteExecutorFactory(remoteExecutorFactory);
			return osVolumeCleanupStep;
		case APPCLEANUP:
			CacheAppCleanupStep cacheAppCleanupStep = new CacheAppCleanupStep();
			cacheAppCleanupStep.setRemoteExecutorFactory(remoteExecutorFactory);
			return cacheAppCleanupStep;
		default:
			return null;
		}
	}

	/**
	 * Returns null when the chosen step does not implement `HasJsonOutput`, and callers then get
	 * no restore output.
	 */
	public JSONObject execute(STEPOPERATION operation, JobsessionContext jc, HypervisorJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {
		logger.info(" Performing operation : " + operation.toString() + "  on osvolume ");
		ApplicationJobStep step = getJobStepBasedOnOperation(operation);
		step.run(jc, vnajc, statusUpdater);
		if (step instanceof HasJsonOutput) {
			return ((HasJsonOutput) step).getRestoreOutput();
		}
		return null;
	}
}
