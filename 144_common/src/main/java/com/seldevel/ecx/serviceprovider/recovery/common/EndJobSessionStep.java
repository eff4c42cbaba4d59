/*
 * Prototype-scoped Spring step, registered under the bean name that EndSessionChunkExecutor lists
 * as its only step, that records the end of a job session. run opens the step log, sends the
 * session-ended message to both the log and the job status, then closes the log. It reads nothing
 * from either context and has no cancel check.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_COMMON_EndJobSessionStep")
@Scope("prototype")
public class EndJobSessionStep implements RecoveryJobStep<RecoveryJobContext> {
    private static final Logger logger = LoggerFactory.getLogger(EndJobSessionStep.class);

    private LogMessages getStepID() {
        return LogMessages.STEP_NAME_END_SESSION;
    }

    @Override
    public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
        return LogUtil.getMessage(null, getStepID());
    }

    @Override
    public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        StepLogger stepLogger = slf.createStepLogger(logger, getStepID());
        try {
            stepLogger.begin();
            stepLogger.getMessage(LogMessages.SESSION_ENDED)
                      .toLog()
                      .toStatus();
            stepLogger.end();
        } finally {
            // exit sits in finally so the step log is closed even when begin, the message or end
            // throws.
            stepLogger.exit();
        }
    }

    @Override
    public List<String> addExtraSteps() {
        // No extra steps follow this one, and isProgress reports false.
        return null;
    }

    @Override
    public boolean isProgress() {
        return false;
    }

}
