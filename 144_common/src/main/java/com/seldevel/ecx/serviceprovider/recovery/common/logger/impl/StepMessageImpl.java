/*
 * One message tied to a StepLoggerImpl, built from a key and arguments, with a level that defaults
 * to DETAIL. Level methods and asStepName change this message and return it, while exception,
 * progressComplete, progressFailed and progress return new messages that copy its logger, step
 * name and level. toStatus writes the text to the status under the step-name key, and toLog writes
 * it to the job log at the current level; either one at ERROR level clears the logger's exit flag.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.logger.impl;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.vmware.exception.VMwareException;

public class StepMessageImpl implements StepMessage {
    private final StepLoggerImpl stepLogger;
    private final MessageKeyArgs message;
    /**
     * Decides the job log call in toJobLog and whether toStatus clears the exit flag.
     */
    private Level level = Level.DETAIL;
    /**
     * Starts as the logger's step name; asStepName replaces it, which changes the status name
     * toStatus writes under.
     */
    private MessageKeyArgs stepName;

    private enum Level {
        INFO,
        WARNING,
        ERROR,
        DETAIL,
        DEBUG,
        SUMMARY
    }

    public StepMessageImpl(StepLoggerImpl stepLogger, Enum<?> code, Object... args) {
        this(stepLogger, code.toString(), args);
    }

    public StepMessageImpl(StepLoggerImpl stepLogger, String messageKey, Object[] args) {
        this.stepLogger = stepLogger;
        this.message = new MessageKeyArgs(messageKey, args);
        stepName = stepLogger.getStepNameMessageKeyArgs();
    }

    /**
     * Used for derived messages: keeps the source's logger, step name and level but replaces its
     * message.
     */
    private StepMessageImpl(StepMessageImpl stepMessage, Enum<?> code, Object... args) {
        this.stepLogger = stepMessage.stepLogger;
        this.stepName = stepMessage.stepName;
        this.level = stepMessage.level;
        this.message = new MessageKeyArgs(code, args);
    }

    public String getMessage() {
        return message.toString();
    }

    @Override
    public String toString() {
        return getMessage();
    }

    @Override
    public StepMessage asStepName() {
        // After this, toStatus uses this message's key as the status name, so a key a.b is written
        // as a_b.
        stepName = message;
        return this;
    }

    @Override
    public StepMessage info() {
        level = Level.INFO;
        return this;
    }

    @Override
    public StepMessage error() {
        level = Level.ERROR;
        return this;
    }

    @Override
    public StepMessage warning() {
        level = Level.WARNING;
        return this;
    }

    @Override
    public StepMessage detail() {
        level = Level.DETAIL;
        return this;
    }

    @Override
    public StepMessage debug() {
        level = Level.DEBUG;
        return this;
    }

    @Override
    public StepMessage summary() {
        level = Level.SUMMARY;
        return this;
    }

    @Override
    public StepMessageImpl toStatus() {
        return toStatus(getMessage());
    }

    @Override
    public StepMessage toStatusSeeLogForDetails() {
        // Only the status text is wrapped with FORMAT_SEE_LOG_DETAILS; toLog still writes the
        // unwrapped key and arguments.
        return toStatus(LogUtil.getMessage(null, LogMessages.FORMAT_SEE_LOG_DETAILS, new Object[]{getMessage()}));
    }

    public StepMessageImpl toStatus(String s) {
        return toStatus(stepName.getKey().toString(), s);
    }

    public StepMessageImpl toStatus(String name, String value) {
        RecoveryStatusUpdater statusUpdater = stepLogger.getStatusUpdater();
        // Dots are replaced, so a step key such as step.copy becomes the status name step_copy.
        name = name.replace(".", "_");
        statusUpdater.setStatus(name, value);
        statusUpdater.sendStatusUpdate();
        // Clearing the flag here means a later exit() writes no failed message once an error is
        // already in the status.
        if (level == Level.ERROR) {
            stepLogger.setExitMessageNeeded(false);
        }
        return this;
    }

    @Override
    public StepMessage toLog() {
        toJobLog();
        return this;
    }

    public void toJobLog() {
        // INFO has no case of its own and falls to the default jobLog call.
        switch (level) {
            case ERROR:
                LogUtil.jobLogError(stepLogger.getLogger(), message.getKey(), message.getArgs());
                stepLogger.setExitMessageNeeded(false);
                break;
            case WARNING:
                LogUtil.jobLogWarn(stepLogger.getLogger(), message.getKey(), message.getArgs());
                break;
            case DETAIL:
                LogUtil.jobLogDetail(stepLogger.getLogger(), message.getKey(), message.getArgs());
                break;
            case DEBUG:
                LogUtil.jobLogDebug(stepLogger.getLogger(), message.getKey(), message.getArgs());
                break;
            case SUMMARY:
                LogUtil.jobLogSummary(stepLogger.getLogger(), message.getKey(), message.getArgs());
                break;
            default:
                LogUtil.jobLog(stepLogger.getLogger(), message.getKey(), message.getArgs());
                break;
        }
    }

    /* (non-Javadoc)
     * Create an exception step message based on the type of exception.
     */
    @Override
    public StepMessage exception(Exception ex) {
        // Each branch passes this message's text as the first argument of a format chosen by
        // exception type; VMwareCreateSessionException is tested before VMwareException.
        if (ex instanceof VMwareCreateSessionException) {
            VMwareCreateSessionException errorVMwarereateSession = (VMwareCreateSessionException) ex;
            return new StepMessageImpl(this, LogMessages.FORMAT_VMWARE_CREATESESSION_EXCEPTION_MGS, getMessage(),
                errorVMwarereateSession.getVMwareMessage());
        }
        else if (ex instanceof VMwareException) {
            VMwareException errorVMware = (VMwareException) ex;
            // A remote exception also prints its stack trace to standard error and reports only
            // the vCenter name, without the VMware message.
            if (errorVMware.isRemoteException()) {
                errorVMware.printStackTrace();
                return new StepMessageImpl(this, LogMessages.FORMAT_VMWARE_RMI_EXCEPTION_MGS, getMessage(),
                    errorVMware.getVCenterName());
            }
            return new StepMessageImpl(this, LogMessages.FORMAT_VMWARE_EXCEPTION_MGS, getMessage(),
                errorVMware.getVCenterName(), errorVMware.getVMwareMessage());
        }
        // Any other exception reports its class name and message, and that message may be null.
        return new StepMessageImpl(this, LogMessages.FORMAT_GENERAL_EXCEPTION_MGS, getMessage(),
            ex.getClass().getName(), ex.getMessage());
    }

    @Override
    public StepMessage progressComplete() {
        // Progress messages inherit this message's level, so progressFailed clears the exit flag
        // only if the level is already ERROR.
        return new StepMessageImpl(this, LogMessages.INFO_STEP_COMPLETED);
    }

    @Override
    public StepMessage progressFailed() {
        return new StepMessageImpl(this, LogMessages.ERROR_STEP_FAILED);
    }

    @Override
    public StepMessage progress(int percentage) {
        return new StepMessageImpl(this, LogMessages.INFO_STEP_PROGRESS_PERCENTAGE, percentage);
    }
}
