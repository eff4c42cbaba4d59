/*
 * Registers the shared reboot step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.RebootStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobRebootStep extends RebootStep<JobContext> {
    /**
     * The destination comes from step.system.reboot.destination and is passed unchanged to the
     * superclass constructor.
     */
    @Autowired
    public JobRebootStep(
            @Value("${step.system.reboot.destination}") final String destination
    ) {
        super(destination);
    }
}
