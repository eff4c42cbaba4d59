/*
 * Registers a Spring step that always runs and collects a single file. The managedb source and
 * destination properties become Paths once, at construction. Each createCollector call builds a
 * FileCollector from those two Paths under the name "managedb".
 */
package com.seldevel.ecx.log.collect.system.step.db;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.FileCollector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ManageDbStep implements Step<SystemContext> {

	private final Path source;
	private final Path destination;

	protected ManageDbStep(
		@Value("${step.local.file.managedb.source}") String source,
		@Value("${step.local.file.managedb.destination}") String destination) {

		// Both properties are converted here, so every collector built later shares the same two
		// Paths.
		this.source = InputUtils.requireValidPath(source);
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("managedb");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return new FileCollector(getMetadata(), source, destination);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		return true;
	}
}
