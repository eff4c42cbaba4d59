/*
 * Registers the shared environment-variables step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.EnvironmentVariablesStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobEnvironmentVariablesStep extends EnvironmentVariablesStep<JobContext> {

    /**
     * The destination comes from the step.system.envvars.destination property and is passed
     * unchanged to the superclass constructor.
     */
    @Autowired
    public JobEnvironmentVariablesStep(
            @Value("${step.system.envvars.destination}") final String destination
    ) {
        super(destination);
    }

}
