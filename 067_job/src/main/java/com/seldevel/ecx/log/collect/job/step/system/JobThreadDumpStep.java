/*
 * Registers the shared thread-dump step for job contexts as a Spring component, wiring in a
 * DiagnosticService along with the output destination.
 */
package com.seldevel.ecx.log.collect.job.step.system;

import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.common.system.ThreadDumpStep;
import com.ibm.storage.protectplus.service.diag.DiagnosticService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JobThreadDumpStep extends ThreadDumpStep<JobContext> {

    /**
     * The superclass takes the service first and the destination second, the reverse of this
     * constructor's parameter order.
     */
    @Autowired
    public JobThreadDumpStep(
            @Value("${step.system.threadDump.destination}") final String destination,
            final DiagnosticService service) {
        super(service, destination);
    }

}
