/*
 * Tracks one step's lifecycle and writes its messages both to the job status and to the job log
 * through StepMessageImpl. begin sets isExitMessageNeeded, and end, cancel or an error-level
 * message clears it, so exit writes a final message only when the step left without any of these.
 * The style chooses the wording: PROTECTION reports done on both end and exit, while any other
 * style reports completed on end and failed on exit. Each message from getMessage keeps a
 * reference to this logger to reach its status updater and flag.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.logger.impl;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.List;

import org.slf4j.Logger;

public class StepLoggerImpl implements StepLogger {
    private final Logger logger;
    private final RecoveryStatusUpdater statusUpdater;
    private final MessageKeyArgs stepName;
    private final Style style;
    /**
     * Starts false, so exit before begin writes nothing; begin sets it, and end, cancel or
     * StepMessageImpl at ERROR level clears it.
     */
    private boolean isExitMessageNeeded;

    public enum Style { RECOVERY, PROTECTION }

    public StepLoggerImpl(Logger logger, RecoveryStatusUpdater statusUpdater, Style style, MessageKeyArgs stepName) {
        this.logger = logger;
        this.statusUpdater = statusUpdater;
        this.style = style;
        this.stepName = stepName;
    }

    @Override
    public void begin() {
        // The step-name key is the message argument, and toStatus stores the text under that same
        // key, so the later end, cancel or exit messages go to the same status name.
        getMessage(LogMessages.INFO_STEP_IN_PROGRESS_STEPNAME, stepName.getKey()).toStatus().toLog();
        isExitMessageNeeded = true;
    }

    @Override
    public void cancel() {
        getMessage(LogMessages.INFO_STEP_CANCELED_STEPNAME, stepName.getKey()).toStatus().toLog();
        isExitMessageNeeded = false;
    }

    @Override
    public void end() {
        LogMessages logMessage;
        switch (style) {
            case PROTECTION:
                logMessage = LogMessages.INFO_DONE_STEPNAME;
                break;
            default:
                logMessage = LogMessages.INFO_STEP_COMPLETED_STEPNAME;
                break;
        }
        getMessage(logMessage, stepName.getKey()).toStatus().toLog();
        isExitMessageNeeded = false;
    }

    @Override
    public void end(int count) {
        LogMessages logMessage;
        switch (style) {
            case PROTECTION:
                logMessage = LogMessages.INFO_DONE_WITH_TOTAL_COUNT_STEPNAME;
                break;
            default:
                logMessage = LogMessages.INFO_STEP_COMPLETED_WITH_COUNT_STEPNAME;
                break;
        }
        // The count becomes the second message argument, after the step-name key.
        getMessage(logMessage, stepName.getKey(), count).toStatus().toLog();
        isExitMessageNeeded = false;
    }

    @Override
    public void exit() {
        // The flag is not reset here, so calling exit twice without end or cancel writes the final
        // message twice.
        if (isExitMessageNeeded) {
            LogMessages logMessage;
            // PROTECTION treats a leftover exit as done, matching end(); every other style reports
            // the step as failed.
            switch (style) {
                case PROTECTION:
                    logMessage = LogMessages.INFO_DONE_STEPNAME;
                    break;
                default:
                    logMessage = LogMessages.ERROR_STEP_FAILED_STEPNAME;
                    break;
            }
            getMessage(logMessage, stepName.getKey()).toStatus().toLog();
        }
    }

    @Override
    public void exit(int count) {
        if (isExitMessageNeeded) {
            LogMessages logMessage;
            switch (style) {
                case PROTECTION:
                    logMessage = LogMessages.INFO_DONE_WITH_TOTAL_COUNT_STEPNAME;
                    break;
                default:
                    logMessage = LogMessages.ERROR_STEP_FAILED_WITH_COUNT_STEPNAME;
                    break;
            }
            getMessage(logMessage, stepName.getKey(), count).toStatus().toLog();
        }
    }

    /**
     * StepMessageImpl calls this with false once an error reaches the status or job log, so exit
     * adds no second failure message.
     */
    public void setExitMessageNeeded(boolean isExitMessageNeeded) {
        this.isExitMessageNeeded = isExitMessageNeeded;
    }

    @Override
    public StepMessageImpl getMessage(Enum<?> code, Object... args) {
        return new StepMessageImpl(this, code, args);
    }

    @Override
    public StepMessage getMessage(String messageKey, Object... args) {
        return new StepMessageImpl(this, messageKey, args);
    }

    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getStepName() {
        return stepName.toString();
    }

    public MessageKeyArgs getStepNameMessageKeyArgs() {
        return stepName;
    }

    public RecoveryStatusUpdater getStatusUpdater() {
        return statusUpdater;
    }

    @Override
    public void setProgress(int percent) {
        // Goes to the status only, never to the job log, and leaves the exit flag untouched.
        getMessage(LogMessages.INFO_STEP_PROGRESS_PERCENTAGE, percent).toStatus();
    }

    @Override
    public void setJobStatistics(List<JobSessionResourceStatistics> statistics) {
        // Stores the list as the "statistics" job property, then sends a job status update so the
        // property is published.
        statusUpdater.setJobProperties("statistics", statistics);
        statusUpdater.sendJcStatusUpdate();
    }
}
