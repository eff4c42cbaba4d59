/*
 * Binds the shared VirgoJavaOptionsStep to SystemContext and supplies its destination from the
 * step.system.virgoJavaOptions.destination property, with collection behaviour inherited.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.step.common.system.VirgoJavaOptionsStep;
import com.seldevel.ecx.log.collect.system.SystemContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Custom implementation of the {@link VirgoJavaOptionsStep}.
 */
@Component
public class SystemVirgoJavaOptionsStep extends VirgoJavaOptionsStep<SystemContext> {

	@Autowired
	public SystemVirgoJavaOptionsStep(
			@Value("${step.system.virgoJavaOptions.destination}") String destination) {
		// The destination string is passed unconverted, so VirgoJavaOptionsStep decides how it is
		// parsed.
		super(destination);
	}
}
