/*
 * A chainable step message: level methods pick how it is logged, the to... methods send it to the
 * status or job log, and exception and progress methods build derived messages.
 */
package com.seldevel.ecx.serviceprovider.recovery.common.logger;

public interface StepMessage {
    @Override
    String toString();

    StepMessage asStepName();

    StepMessage info();

    StepMessage error();

    StepMessage warning();

    StepMessage detail();

    StepMessage debug();

    StepMessage summary();

    StepMessage toStatus();

    StepMessage toStatusSeeLogForDetails();

    StepMessage toLog();

    StepMessage exception(Exception ex);

    StepMessage progressComplete();

    StepMessage progressFailed();

    StepMessage progress(int percentage);
}
