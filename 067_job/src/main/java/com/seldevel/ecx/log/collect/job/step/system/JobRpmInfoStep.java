/*
 * Registers the shared RPM-info step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.RpmInfoStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobRpmInfoStep extends RpmInfoStep<JobContext> {
    /**
     * The destination comes from step.system.rpmInfo.destination and is passed unchanged to the
     * superclass constructor.
     */
    @Autowired
    public JobRpmInfoStep(
            @Value("${step.system.rpmInfo.destination}") final String destination
    ) {
        super(destination);
    }
}
