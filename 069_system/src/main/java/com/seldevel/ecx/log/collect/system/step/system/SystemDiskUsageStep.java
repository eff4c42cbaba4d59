/*
 * Binds the shared DiskUsageStep to SystemContext and supplies its destination from the
 * step.system.diskUsage.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.DiskUsageStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link DiskUsageStep}.
 */
@Component
public class SystemDiskUsageStep extends DiskUsageStep<SystemContext> {

	@Autowired
	public SystemDiskUsageStep(
			@Value("${step.system.diskUsage.destination}") String destination) {
		// The destination string is passed unconverted, so DiskUsageStep decides how it is parsed.
		super(destination);
	}
}
