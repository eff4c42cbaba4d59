/*
 * Registers the shared application-info step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.AppInfoStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobAppInfoStep extends AppInfoStep<JobContext> {
    /**
     * The destination comes from step.system.appInfo.destination and is passed unchanged to the
     * superclass constructor.
     */
    @Autowired
    public JobAppInfoStep(
            @Value("${step.system.appInfo.destination}") final String destination
    ) {
        super(destination);
    }
}
