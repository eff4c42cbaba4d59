/*
 * Unmounts the NFS share of each volume's mounted snapshot clone and counts the successful
 * unmounts for the step status messages. run stores the repositories, message source, storage
 * context and status manager in fields before the loop, because unmount reads them. A failed
 * unmount posts an error and a bubbled-up exception message and marks the step partial. Without
 * continue-on-error it aborts the step at once; with it, the run ends with a PARTIAL exception.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("unmountVolumeShareStep")
@Scope("prototype")
public class UnmountVolumeShareStep extends StorageJobStep {
	private static final Logger logger = LoggerFactory.getLogger(UnmountVolumeShareStep.class);
	private StorageRecoveryRepositories srr;
	private StorageContext sc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	/**
	 * Set by any failed unmount and never reset; prototype scope gives each instance its own flag.
	 */
	private boolean isPartial = false;
	private EnumMessageSource messageSource;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_UNMOUNTVOLUMESHARE;
	}

	private boolean unmount(RecoveryPoint.Snapshot.Mounted snapshot) {
		if (snapshot == null) {
			return false;
		}

		// Stays empty when there is no volume clone, so the error messages still get a name
		// argument.
		String volumeName = "";
		StorageVolume volume = snapshot.getVolumeClone(sc);
		if (volume != null) {
			volumeName = volume.getName();
		}

		try {
			if (volume != null) {
				volume.unmountNfs(null);
				LogUtil.jobLog(
						logger,
						messageSource.getMessage(XSBEnv.getLogLocale(),
								LogMessages.INFO_UNMOUNT_VOLUME_SHARE,
								new Object[] { volume.getName() }));
				// True only when the clone exists and unmountNfs returned without an exception;
				// every other path returns false.
				return true;
			} else {
				LogUtil.jobLog(logger, "Snapshot has no volumes to unmount.");
				return false;
			}

		} catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true,
					true,
					e, 
					LogMessages.ERROR_UNMOUNTVOLUMESHARE,
					volumeName, 
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false,
					true,
					e, 
					LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
			isPartial = true;
			// With continue-on-error off the failure ends the step here; with it on, the method
			// falls through to return false and the loop goes on.
			if (!srr.getRecoveryOptions().isContinueOnError()) {
				throw new StorageJobException(e);
			}
		} catch (StorageVolumeUnmountException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true,
					true,
					e, 
					LogMessages.ERROR_UNMOUNTVOLUMESHARE,
					volumeName,
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false,
					true,
					e, 
					LogMessages.ERROR_NETAPP_UNMOUNT_VOLUME,
					volumeName);
			isPartial = true;
			if (!srr.getRecoveryOptions().isContinueOnError()) {
				throw new StorageJobException(e);
			}
		}

		return false;
	}

	@Override
	public void run(JobsessionContext jc,
			StorageRecoveryRepositories srr, 
			EnumMessageSource messageSource,
			RecoveryStatusUpdater statusUpdater) {
		this.srr = srr;
		this.messageSource = messageSource;
		this.sc = StorageContext.get(jc);
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater, messageSource);
		int volumes = 0;
		
		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			
			for (Volume vol : srr.getVolumes()) {
				RecoveryPoint.Snapshot snapshot = vol.getSnapshot(srr, messageSource);
				// The null check comes first, so getMounted is never called on a missing snapshot;
				// a null mounted part makes unmount return false, so the volume is not counted.
				if (snapshot != null && unmount(snapshot.getMounted())) {
					++volumes;
				}
			}

			// Example: three volumes with continue-on-error on, two unmounted and one failed, give
			// volumes = 2 and a PARTIAL exception here; the finally block still posts the count of
			// 2.
			if (isPartial) {
				throw new StorageJobException(XSBStatus.PARTIAL,
						XSBStatus.PARTIAL);
			}
		
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
		} finally {
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
		}
	}
}
