/*
 * Binds the shared ThreadDumpStep to SystemContext, injecting both its destination property and
 * the DiagnosticService bean it depends on, with collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.ThreadDumpStep;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.ibm.storage.protectplus.service.diag.DiagnosticService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link ThreadDumpStep}.
 */
@Component
public class SystemThreadDumpStep extends ThreadDumpStep<SystemContext> {

	@Autowired
	public SystemThreadDumpStep(
			@Value("${step.system.threadDump.destination}") String destination,
			DiagnosticService diagnosticService) {
		// The parent takes the diagnostic service first and the destination second, which is the
		// reverse of this constructor's parameter order.
		super(diagnosticService, destination);		
	}
}
