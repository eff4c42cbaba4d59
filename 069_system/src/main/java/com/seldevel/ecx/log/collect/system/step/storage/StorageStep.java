/*
 * Copies a configured storage log directory to a configured destination through a
 * DirectoryCollector, on every deployment type. The constructor turns both property values into
 * paths once, when the bean is created. Each createCollector call builds a new collector from
 * those paths and the step's metadata.
 */
package com.seldevel.ecx.log.collect.system.step.storage;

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

/**
 * Step to collect "storage" logs.
 */
@Component
public class StorageStep implements Step<SystemContext> {
	
	private final Path source;
	private final Path destination;

	@Autowired
	public StorageStep(
			@Value("${step.local.directory.storage.source}") final String source,
			@Value("${step.local.directory.storage.destination}") final String destination) {
		// requireValidPath turns each property into a Path while the bean is created, so a value
		// it rejects stops the step from being built rather than failing during collection.
		this.source = InputUtils.requireValidPath(source);	
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("Storage");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return (Collector) new DirectoryCollector(this.getMetadata(), this.source, this.destination);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		// There is no environment check, so the storage directory is also collected under DOCKER.
		return true;
	}


}
