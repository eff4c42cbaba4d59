/*
 * Registers the shared disk-usage step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.DiskUsageStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobDiskUsageStep extends DiskUsageStep<JobContext> {
    /**
     * The destination comes from step.system.diskUsage.destination and is passed unchanged to the
     * superclass constructor.
     */
    @Autowired
    public JobDiskUsageStep(
            @Value("${step.system.diskUsage.destination}") final String destination
    ) {
        super(destination);
    }
}
