/*
 * Builds a collector that gathers the status of each configured service and writes one summary
 * log, using three Spring-injected properties. The constructor turns the two destination strings
 * into paths and the service string into a list. Each createCollector call passes these values and
 * the step's metadata to a new ServiceStatusCollector. shouldRun keeps the step off DOCKER
 * deployments.
 */
package com.seldevel.ecx.log.collect.system.step.service;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.system.service.ServiceStatusCollector;
import com.seldevel.ecx.log.collect.system.SystemContext;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Step to collect the statuses of the configured services
 * and a summary log of them.
 */
@Component
public class ServiceStatusStep implements Step<SystemContext> {
	/**
	 * Status destination handed unchanged to ServiceStatusCollector, which decides what is written
	 * there.
	 */
	private final Path statusDirectory;
	private final Path summaryDestination;
	private final List<String> services;
	
	/**
	 * The service list is split on commas without trimming, so "a, b" yields "a" and " b". The
	 * list from Arrays.asList is fixed-size, so adding to it throws.
	 */
	@Autowired
	public ServiceStatusStep(
			@Value("${step.service.status.destination}") String statusDirectory,
			@Value("${step.service.status.summary.destination}") String summaryDestination,
			@Value("${step.service.status.services}") String services) {
		// Paths.get only parses the string and does not check that the directory exists.
		this.statusDirectory = Paths.get(statusDirectory);
		this.summaryDestination = Paths.get(summaryDestination);
		// services are configured as a comma-separated list
		this.services = Arrays.asList(services.split(","));
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("ServiceStatus Statuses");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return (Collector) new ServiceStatusCollector(this.getMetadata(), this.statusDirectory, this.summaryDestination,
				this.services);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {		
		// Runs on every deployment type except DOCKER.
		return environment.getDeploymentType().isNot(Environment.DeploymentType.DOCKER);
	}
}
