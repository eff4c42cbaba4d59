/*
 * Binds the shared RebootStep to SystemContext and supplies its destination from the
 * step.system.reboot.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.RebootStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link RebootStep}.
 */
@Component
public class SystemRebootStep extends RebootStep<SystemContext> {

	@Autowired
	public SystemRebootStep(
			@Value("${step.system.reboot.destination}") String destination) {
		// The destination string is passed unconverted, so RebootStep decides how it is parsed.
		super(destination);
	}
}
