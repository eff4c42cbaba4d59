/*
 * Registers the shared CPU-usage step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.CpuUsageStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobCpuUsageStep extends CpuUsageStep<JobContext> {
    /**
     * The destination comes from step.system.cpuUsage.destination and is passed unchanged to the
     * superclass constructor.
     */
    @Autowired
    public JobCpuUsageStep(
            @Value("${step.system.cpuUsage.destination}") final String destination
    ) {
        super(destination);
    }
}
