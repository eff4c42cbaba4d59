/*
 * Collects YUM log files that match a configured pattern in a configured source directory and
 * copies them to a destination, using a sudo-enabled collector built by FileCollectorFactory. The
 * constructor rejects null properties and stores the paths. createCollector builds a new collector
 * on each call, and shouldRun skips DOCKER deployments.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.command.FileCollectorFactory;
import com.seldevel.ecx.log.collect.system.SystemContext;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Step to collect the YUM logs.
 */
@Component
public class YumLogStep implements Step<SystemContext> {

	private final Path sourceDirectory;
	/**
	 * The pattern is kept as a string and handed, together with the directory, to the factory's
	 * pattern method, so its syntax is defined by that collector.
	 */
	private final String sourcePattern;
	private final Path destination;

	@Autowired
	public YumLogStep(@Value("${step.yum.source.directory}") String sourceDirectory,
			@Value("${step.yum.source.pattern}") String sourcePattern,
			@Value("${step.yum.destination}") String destination) {
		// A null property fails here with NullPointerException before any path is built. The
		// pattern is checked inline when it is assigned.
		Objects.requireNonNull(sourceDirectory);
		Objects.requireNonNull(destination);
		this.sourceDirectory = Paths.get(sourceDirectory);
		this.sourcePattern = Objects.requireNonNull(sourcePattern);
		this.destination = Paths.get(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("YUM Logs");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		// The chain creates the factory from this step, applies sudo(), and then pattern(...)
		// returns the collector for the directory, pattern and destination.
		return (Collector) FileCollectorFactory.create(this).sudo().pattern(sourceDirectory, sourcePattern, destination);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		// Runs on every deployment type except DOCKER.
		return environment.getDeploymentType().isNot(Environment.DeploymentType.DOCKER);
	}
}
