/*
 * Guard step that halts a job when a session overwrite was requested but the job context reports
 * that the session cannot be overwritten. In that case it loads the job actions from the previous
 * run, reports the overwrite error to the log and status when one is available, and throws
 * RecoveryJobException. Otherwise it does nothing visible.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("autoScheduleCleanupStep")
@Scope("prototype")
public class SessionOverwriteStep implements RecoveryJobStep<RecoveryJobContext> {

    private static final Logger logger = LoggerFactory.getLogger(SessionOverwriteStep.class);
    private StepLogger stepLogger;

    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SESSIONOVERWRITE;
    }

    @Override
    public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
        return LogUtil.getMessage(null, LogMessages.INFO_STEP_SESSIONOVERWRITE);
    }

    @Override
    public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        // A new step logger is created on each run and kept in the field.
        stepLogger = slf.createStepLogger(logger, getStepID());
        try {
            // fail if a session overwrite is requested but the session cannot be overwritten
            if (rjc.isSessionOverwrite() && !rjc.isSessionOverwriteAble()) {
                // begin is called only on the failure path, but exit in the finally block runs in
                // both cases.
                stepLogger.begin();
                rjc.setJobActionsFromPrevious(jc);
                StepMessage message = rjc.getSessionOverwriteError(stepLogger);
                // A null message means no error text is reported, but the job is still halted.
                if (message != null) {
                    message.error().toLog().toStatus();
                }
                // StandaloneStepExecutor sets the job status from this exception and skips the
                // remaining steps. It then runs cleanup steps if the job counts as failed.
                throw new RecoveryJobException();
            }
        } finally {
            stepLogger.exit();
        }
    }

    @Override
    public List<String> addExtraSteps() {
        return null;
    }

    @Override
    public boolean isProgress() {
        return false;
    }
}
