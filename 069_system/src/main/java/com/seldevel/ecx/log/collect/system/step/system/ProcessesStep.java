/*
 * Captures the process list by running "ps aux" and sending its standard output to a configured
 * file, and is skipped on DOCKER deployments. getCommand builds the command against the given
 * context. createCollector wraps that command in a CommandCollector with the step's metadata, so a
 * new command is built on every createCollector call.
 */
package com.seldevel.ecx.log.collect.system.step.system;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ProcessesStep implements Step<SystemContext> {
	private final Path destination;
	
	protected ProcessesStep(
			@Value("${step.system.processes.destination}") String destination) {
		// The path is checked once here, and getCommand converts it to a File for the stdout
		// redirect.
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("Processes");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return (Collector) new CommandCollector(this.getMetadata(), getCommand(context));
	}
	
	private CollectibleCommand getCommand(SystemContext context) {
		// "aux" lists the processes of all users along with their owner, CPU and memory columns.
		// The output goes to the configured destination file.
		return CommandBuilder.of("ps", "aux")
				.withStdoutDestination(destination.toFile())
				.build(context);
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {		
		// Uses the same rule as the service status step: every deployment type except DOCKER.
		return environment.getDeploymentType().isNot(Environment.DeploymentType.DOCKER);
	}

}
