/*
 * Binds the shared CpuUsageStep to SystemContext and supplies its destination from the
 * step.system.cpuUsage.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.CpuUsageStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link CpuUsageStep}.
 */
@Component
public class SystemCpuUsageStep extends CpuUsageStep<SystemContext> {

	@Autowired
	public SystemCpuUsageStep(
			@Value("${step.system.cpuUsage.destination}") String destination) {
		// The destination string is passed unconverted, so CpuUsageStep decides how it is parsed.
		super(destination);
	}
}
