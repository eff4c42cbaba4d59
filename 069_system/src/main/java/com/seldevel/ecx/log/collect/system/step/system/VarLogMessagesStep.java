/*
 * Copies the system log by running "sudo cat /var/log/messages" and capturing its standard output
 * in a configured file, on every deployment type. getCommand builds the command for the given
 * context. createCollector wraps that command in a CommandCollector under the "/var/log/messages"
 * metadata name.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Step to collect the system logs contents from /var/log/messages. 
 */
@Component
public class VarLogMessagesStep implements Step<SystemContext> {
	private final Path destination;
	
	@Autowired
	public VarLogMessagesStep(
			@Value("${step.system.varLogMessages.destination}") String destination) {
		// The path is checked once at bean creation and reused for every command built later.
		this.destination = InputUtils.requireValidPath(destination);
	}

	/**
	 * cat runs under sudo, so the file is read with root permissions rather than with the
	 * collecting process's own. Its stdout becomes the destination file.
	 */
	private CollectibleCommand getCommand(SystemContext context) {
		return CommandBuilder.of("sudo", "cat", "/var/log/messages")
				.withStdoutDestination(destination.toFile())
				.build(context);
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		return (Collector) new CommandCollector(this.getMetadata(), getCommand(context));
	}

	public StepMetadata getMetadata() {
		// The metadata name is the literal log path, unlike the descriptive names the other steps
		// use.
		return new StepMetadata("/var/log/messages");
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		// Unlike the process and YUM steps, there is no DOCKER exclusion, so the command is
		// attempted on every deployment.
		return true;
	}

}
