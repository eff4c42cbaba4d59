package com.seldevel.ecx.serviceprovider.recovery.common.logger;

import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.List;

public interface StepLogger {
    // Call at the beginning of the step. Sets the status message to show the
    // step name as in progress.
    void begin();

    // Call at the end of the step. Removes the exit message.
    void end();

    // Call at the end of the step with a final count. Removes the exit message.
    void end(int finalCount);

    // Call at any exit from this step, except for end(). If neither end() nor
    // cancel() was called, writes a final message for the step: a failure
    // message, or a done message in the protection style.
    void exit();

    // Same as exit(), but the final message includes a count.
    void exit(int finalCount);

    // Call instead of end() if the step is canceled. Removes the exit message.
    void cancel();

    // Gives the name of this step.
    String getStepName();

    /**
     * Creates a message for this step with format arguments. Nothing is sent until toStatus() or
     * toLog() is called on it.
     */
    StepMessage getMessage(String messageKey, Object... args);

    StepMessage getMessage(Enum<?> code, Object... args);

    // Reports the progress percentage in the status.
    void setProgress(int percent);

    // List of job session statistics for tracked resources
    void setJobStatistics(List<JobSessionResourceStatistics> statistics);
}
