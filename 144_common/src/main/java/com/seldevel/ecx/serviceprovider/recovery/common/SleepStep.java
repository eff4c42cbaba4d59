/*
 * Waits for the number of seconds the job context gives, showing the seconds left as status about
 * twice a second. Interrupts and other exceptions end the wait without failing the job.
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

@Component("sleepStep")
@Scope("prototype")
public class SleepStep implements RecoveryJobStep<RecoveryJobContext> {

    private static final Logger logger = LoggerFactory.getLogger(SleepStep.class);
    private StepLogger stepLogger;

    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_SLEEP;
    }

    @Override
    public String getStepName(JobsessionContext jc, RecoveryJobContext rjc) {
        return LogUtil.getMessage(null, getStepID());
    }

    @Override
    public void run(JobsessionContext jc, RecoveryJobContext rjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        stepLogger = slf.createStepLogger(logger, getStepID());
        try {
            stepLogger.begin();
            long sleep = rjc.getSleep();
            long start = System.currentTimeMillis();
            long diff = (System.currentTimeMillis() - start) / 1000;
            // The loop compares elapsed whole seconds, so the wait is about one second longer than
            // requested. With sleep 2 it shows 2, 2, 1, 1, 0, 0 and exits when diff reaches 3,
            // after about 3 s. With a negative sleep it never loops.
            while (diff <= sleep) {
                stepLogger.getMessage(LogMessages.INFO_STEP_SLEEPFOR_SECONDS, sleep - diff).toStatus();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the step returns without end; the finally
                    // block still calls exit.
                    Thread.currentThread().interrupt();
                    return;
                }
                diff = (System.currentTimeMillis() - start) / 1000;
            }
            stepLogger.end();
        } catch (Exception e) {
            logger.info(stepLogger.getStepName() + " - Exception - " + e.getMessage());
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
