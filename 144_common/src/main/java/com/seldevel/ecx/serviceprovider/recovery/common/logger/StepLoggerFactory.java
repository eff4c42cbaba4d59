/*
 * Builds the StepLogger for one named step, with optional step-name arguments.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.logger;

import org.slf4j.Logger;

public interface StepLoggerFactory {
    StepLogger createStepLogger(Logger logger, Enum<?> stepName, Object... args);
}
