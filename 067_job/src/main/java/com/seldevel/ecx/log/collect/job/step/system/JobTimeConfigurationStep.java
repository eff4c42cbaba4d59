/*
 * Registers the shared time-configuration step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.TimeConfigurationStep;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobTimeConfigurationStep extends TimeConfigurationStep<JobContext> {

    protected JobTimeConfigurationStep(
            @Value("${step.system.timeConfig.destination}") final String destination
    ) {
        super(destination);
    }

}
