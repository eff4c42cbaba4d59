/*
 * Defines the ODA log step, which copies one configured directory into the collected output
 * through a DirectoryCollector. Its two paths come from the oda properties and are fixed at
 * construction. shouldRun always returns true, whatever the context or environment.
 */
package com.seldevel.ecx.log.collect.system.step.oda;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.DirectoryCollector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OdaStep implements Step<SystemContext> {

	private final Path source;

	private final Path destination;

	@Autowired
	public OdaStep(
			@Value("${step.local.directory.oda.source}") final String source,
			@Value("${step.local.directory.oda.destination}") final String destination) {
		// Validation through InputUtils.requireValidPath happens once here, and an exception from
		// it prevents Spring from creating the bean.
		this.source = InputUtils.requireValidPath(source);
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("ODA");
	}

	@Override
	public Collector<SystemContext> createCollector(final SystemContext c) {
		return new DirectoryCollector(getMetadata(), source, destination);
	}

	@Override
	public boolean shouldRun(final SystemContext c,
			final Environment environment) {
		return true;
	}
}
