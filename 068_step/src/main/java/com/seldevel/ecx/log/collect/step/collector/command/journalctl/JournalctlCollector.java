/*
 * Collects the systemd journal of one unit. It builds a journalctl -u <service> command whose
 * standard output goes to the destination file, then runs it through a CommandCollector with the
 * default one-minute timeout. The command is rebuilt on each collect call, using that call's
 * context.
 */
package com.seldevel.ecx.log.collect.step.collector.command.journalctl;

import com.seldevel.ecx.log.collect.common.command.CollectibleCommand;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.CommandCollector;
import com.seldevel.ecx.log.collect.step.collector.command.FailedToCreateCommandException;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandBuilder;

import java.nio.file.Path;
import java.util.Objects;

public class JournalctlCollector<C extends Context> implements Collector<C> {
	private final String serviceName;
	private final Path destination;
	private final StepMetadata metadata;

	public JournalctlCollector(String serviceName, Path destination, StepMetadata metadata) {
		this.serviceName = Objects.requireNonNull(serviceName);
		this.destination = Objects.requireNonNull(destination);
		this.metadata = Objects.requireNonNull(metadata);
	}

	@Override
	public CollectedLogs<C> collect(C context) {
		// getCommand runs before the CommandCollector exists, so a FailedToCreateCommandException
		// from it propagates straight to the caller instead of being turned into a
		// StepFailedException.
		return (new CommandCollector<C>(metadata, getCommand(context))).collect(context);
	}

	private CollectibleCommand getCommand(C context) {
		try {
			return CommandBuilder
				.of("journalctl", "-u", serviceName)
				.withStdoutDestination(destination.toFile())
				.build(context);
		} catch (Exception e) {
			throw new FailedToCreateCommandException("Failed to create journalctl command.", e);
		}
	}
}
