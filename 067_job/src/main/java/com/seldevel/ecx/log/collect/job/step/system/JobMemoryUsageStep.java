/*
 * Registers the shared memory-usage step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.MemoryUsageStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobMemoryUsageStep extends MemoryUsageStep<JobContext> {
    /**
     * The destination comes from step.system.memoryUsage.destination and is passed unchanged to
     * the superclass constructor.
     */
    @Autowired
    public JobMemoryUsageStep(
            @Value("${step.system.memoryUsage.destination}") final String destination
    ) {
        super(destination);
    }
}
