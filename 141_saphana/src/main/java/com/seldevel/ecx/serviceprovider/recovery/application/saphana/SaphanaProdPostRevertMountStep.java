/*
 * Mounts production volumes again after a revert, through OsVolumeHandler with the
 * MOUNT_PROD_POSTREVERT operation. run stores the job context, message source and status manager,
 * writes a job-log line, runs the handler, and then rethrows any restore exception that the
 * handler recorded. The step therefore fails visibly even though the handler itself returns
 * normally.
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

/**
 * A step for mounting production volume(s) through OsVolumeHandler after
 * revert happens.
 * 
 */
@Component("RECOVERY_APPLICATION_SaphanaPostRevertMountStep")
@Scope("prototype")
public class SaphanaProdPostRevertMountStep extends ApplicationJobStep {
        private static final Logger logger =
                LoggerFactory.getLogger(SaphanaProdPostRevertMountStep.class);

        @Autowired
        private RemoteExecutorFactory remoteExecutorFactory;
        private HypervisorJobContext vnajc;

        private EnumMessageSource messageSource;
        private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

        @Override
        public LogMessages getStepID() {
                return LogMessages.INFO_STEP_SAPHANAPOSTREVERT_MOUNT;
        }

        /*
         * Interface method implementation.
         */

        @Override
        public void run(JobsessionContext jc, HypervisorJobContext vnajc,
                        RecoveryStatusUpdater statusUpdater) {
                // The fields are set at the start of each run, because the status manager needs
                // the job's status style and message source.
                this.vnajc = vnajc;
                this.messageSource = ApplicationMessageSourceContext.get(jc);
                // The step name comes from this step's own id.
                this.recoveryStepStatusMsgMgr =
                                new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
                                                getStepID(), statusUpdater,
                                                messageSource);

                LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName()
                                + ": Mount production volumes(s) that were dismounted prior to revert.");
                // Mounting is delegated to OsVolumeHandler with MOUNT_PROD_POSTREVERT. This step
                // sets up status reporting, writes the job log line and rethrows a mount failure
                // that the handler recorded.
                OsVolumeHandler volumeHandler =
                        new OsVolumeHandler(remoteExecutorFactory);
                volumeHandler.execute(OsVolumeHandler.STEPOPERATION.MOUNT_PROD_POSTREVERT, jc,
                        vnajc, statusUpdater);
                // run declares no checked exceptions, so throwing HypervisorJobException here
                // requires it to be unchecked. When it is thrown, the job sees the step fail; when
                // it is null, the mount succeeded and the step ends quietly.
                HypervisorJobException restoreException = volumeHandler.getRestoreException();
                if (null != restoreException)
                        throw restoreException;
        }
}
