/*
 * Binds the shared RpmInfoStep to SystemContext and supplies its destination from the
 * step.system.rpmInfo.destination property, with all collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.RpmInfoStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link RpmInfoStep}.
 */
@Component
public class SystemRpmInfoStep extends RpmInfoStep<SystemContext> {

	@Autowired
	public SystemRpmInfoStep(
			@Value("${step.system.rpmInfo.destination}") String destination) {
		// The destination string is passed unconverted, so RpmInfoStep decides how it is parsed.
		super(destination);
	}
}
