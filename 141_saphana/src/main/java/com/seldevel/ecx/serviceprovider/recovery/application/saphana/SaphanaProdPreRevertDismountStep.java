/*
 * A prototype-scoped Spring step in a SAP HANA recovery job that dismounts production volumes
 * before a revert. Each run stores the job context, resolves the message source and builds a
 * status message manager for this step. It then logs the action and hands the dismount operation
 * to an OsVolumeHandler. Finally, it rethrows any exception the handler recorded.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_SaphanaPreRevertDismountStep")
@Scope("prototype")
public class SaphanaProdPreRevertDismountStep extends ApplicationJobStep {

	private static final Logger logger = LoggerFactory
			.getLogger(SaphanaProdPreRevertDismountStep.class);

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	private HypervisorJobContext vnajc;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * This ID labels the status messages and the step name used in the job log.
	 */
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_SAPHANAPREREVERT_DISMOUNT;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		// The message source must be resolved first because the status manager's constructor takes
		// it.
		this.messageSource = ApplicationMessageSourceContext.get(jc);
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
				vnajc.getStatusStyle(), getStepID(), statusUpdater,
				messageSource);

		LogUtil.jobLog(
				logger,recoveryStepStatusMsgMgr.getStepName() + ": Dismount production volumes(s) prior to revert."
		);

		// A new handler is built on each run from the injected factory.
		OsVolumeHandler volumeHandler = new OsVolumeHandler(this.remoteExecutorFactory);
		volumeHandler.execute(
				OsVolumeHandler.STEPOPERATION.DISMOUNT_PROD_PREREVERT, jc, vnajc, statusUpdater
		);
		// The handler records a failure instead of throwing it, so this check is what lets a
		// dismount error leave run() to the caller.
		HypervisorJobException restoreException = (null!=volumeHandler) ? volumeHandler.getRestoreException() : null ;
		if(null != restoreException)
			throw restoreException;

	}// run()

}
