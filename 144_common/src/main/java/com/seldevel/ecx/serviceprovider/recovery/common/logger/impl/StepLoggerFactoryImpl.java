/*
 * Builds StepLoggerImpl instances that share one status updater and one style, pairing each
 * step-name enum with its arguments into a MessageKeyArgs that the logger keeps as its step name.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.logger.impl;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;

import org.slf4j.Logger;

public class StepLoggerFactoryImpl implements StepLoggerFactory {
    private final RecoveryStatusUpdater statusUpdater;
    private final StepLoggerImpl.Style style;

    /**
     * The style picks which done, completed or failed messages every logger from this factory
     * writes.
     */
    public StepLoggerFactoryImpl(RecoveryStatusUpdater statusUpdater, StepLoggerImpl.Style style) {
        this.statusUpdater = statusUpdater;
        this.style = style;
    }

    @Override
    public StepLogger createStepLogger(Logger logger, Enum<?> stepName, Object... args) {
        MessageKeyArgs name = new MessageKeyArgs(stepName, args);
        return new StepLoggerImpl(logger, statusUpdater, style, name);
    }
}
