/*
 * Binds the shared MemoryUsageStep to SystemContext and supplies its destination from the
 * step.system.memoryUsage.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.MemoryUsageStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link MemoryUsageStep}.
 */
@Component
public class SystemMemoryUsageStep extends MemoryUsageStep<SystemContext> {

	@Autowired
	public SystemMemoryUsageStep(
			@Value("${step.system.memoryUsage.destination}") String destination) {
		// The destination string is passed unconverted, so MemoryUsageStep decides how it is
		// parsed.
		super(destination);
	}
}
