/*
 * Registers the shared Virgo Java options step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.VirgoJavaOptionsStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobVirgoJavaOptionsStep extends VirgoJavaOptionsStep<JobContext> {

    /**
     * The destination comes from step.system.virgoJavaOptions.destination and is passed unchanged
     * to the superclass constructor.
     */
    @Autowired
    public JobVirgoJavaOptionsStep(
            @Value("${step.system.virgoJavaOptions.destination}") final String destination
    ) {
        super(destination);
    }
}
