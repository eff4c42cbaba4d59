/*
 * Registers a Spring step that always runs and gathers a whole directory. The guestDeployer source
 * and destination properties are turned into Paths in the constructor. createCollector hands them
 * to a DirectoryCollector labelled "Guest Deployer", and the context argument is not consulted.
 */
package com.seldevel.ecx.log.collect.system.step.deployer;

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
public class GuestDeployerStep implements Step<SystemContext> {

	private final Path source;
	private final Path destination;

	@Autowired
	public GuestDeployerStep(
		@Value("${step.local.directory.guestDeployer.source}") String source,
		@Value("${step.local.directory.guestDeployer.destination}") String destination) {

		// Source goes first and destination second in the DirectoryCollector call, and both stay
		// fixed for the life of the bean.
		this.source = InputUtils.requireValidPath(source);
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("Guest Deployer");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return new DirectoryCollector(getMetadata(), source, destination);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		return true;
	}
}
