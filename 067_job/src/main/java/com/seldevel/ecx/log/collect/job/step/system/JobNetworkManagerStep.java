/*
 * Registers the shared network-manager step for job contexts as a Spring component.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.NetworkManagerStep;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobNetworkManagerStep extends NetworkManagerStep<JobContext> {
    /**
     * The destination comes from step.system.networkManager.destination and is passed unchanged to
     * the superclass constructor.
     */
    @Autowired
    public JobNetworkManagerStep(
            @Value("${step.system.networkManager.destination}") final String destination
    ) {
        super(destination);
    }
}
