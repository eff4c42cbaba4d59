/*
 * Defines the App Release step, which collects one configured file rather than a directory, using
 * a FileCollector. The source and destination come from the release file properties and are set
 * once when Spring builds the bean. shouldRun always returns true, so the file is collected on
 * every run.
 */
package com.seldevel.ecx.log.collect.system.step.release;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.FileCollector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AppReleaseStep implements Step<SystemContext> {

	private final Path source;

	private final Path destination;

	@Autowired
	public AppReleaseStep(
		@Value("${step.local.file.release.source}") final String source,
		@Value("${step.local.file.release.destination}") final String destination) {
			// Each path goes through InputUtils.requireValidPath once here, so an exception from
			// it stops Spring from creating this step.
			this.source = InputUtils.requireValidPath(source);
			this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
			return new StepMetadata("App Release");
	}

	@Override
	public Collector<SystemContext> createCollector(final SystemContext c) {
			// c is unused; each call builds a new collector from the stored file paths and the App
			// Release label.
			return new FileCollector(getMetadata(), source, destination);
	}

	@Override
	public boolean shouldRun(final SystemContext c, final Environment environment) {
			return true;
	}
}
