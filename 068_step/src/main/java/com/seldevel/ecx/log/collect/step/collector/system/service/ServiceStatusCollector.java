/*
 * For each configured service, runs systemctl status, saving its stdout as a log at
 * statusRoot/<service>.txt, and systemctl show, parsed into a ServiceStatus; it then adds a text
 * summary of all parsed statuses at summaryPath. One builder and one statuses list are shared by
 * all per-service calls and finished only after the loop. A failure for one service is logged and
 * does not stop the others.
 */
package com.seldevel.ecx.log.collect.step.collector.system.service;

import com.seldevel.ecx.log.collect.common.command.Command;
import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.step.CollectedLog;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.builder.CommandLineCommand;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceStatusCollector<C extends Context> implements Collector<C> {
	
	private static final Logger logger = LoggerFactory.getLogger(ServiceStatusCollector.class);
	
	/**
	 * Passed as the timeout to each command execution; every service runs two commands.
	 */
	private static final long TIMEOUT_IN_SECS = 20;
	private static final ServiceStatusMapper MAPPER = new ServiceStatusMapper();
	
	private final StepMetadata metadata;
	private final Path statusRoot;
	private final Path summaryPath;
	/**
	 * Iteration order here sets the order of both the status logs and the summary rows.
	 */
	private final List<String> services;
	
	public ServiceStatusCollector(StepMetadata metadata, Path statusRoot, Path summaryPath, List<String> services) {
		this.metadata = metadata;
		this.statusRoot = statusRoot;
		this.summaryPath = summaryPath;
		this.services = services;
	}
	
	@Override
	public CollectedLogs<C> collect(C context) {
		List<ServiceStatus> statuses = new ArrayList<>();
		CollectedLogs.Builder<C> builder = CollectedLogs.Builder.from(metadata);
		
		for (String service : services) {
			collectForService(context, service, statuses, builder);
		}
		
		// Runs even when every service failed, which yields a summary containing only the header
		// lines.
		collectSummary(builder, statuses);
		return builder.build();
	}

	private void collectForService(C context, String service, List<ServiceStatus> statuses, CollectedLogs.Builder<C> builder) {
		try {
			// The raw status log is added before the show output is parsed, so if parsing or the
			// show command fails, that log is kept but the service is missing from the summary.
			collectStatus(context, builder, service);
			ServiceStatus status = parseServiceStatus(context, service);
			statuses.add(status);
		}
		catch (Exception e) {
			logger.error("Failed to collect status for service '" + service + "'.", e);
		}
	}

	private void collectStatus(C context, CollectedLogs.Builder<C> builder, String service) {
		// For the service "backup_monitor" this resolves to statusRoot/backup_monitor.txt.
		File destination = statusRoot.resolve(service + ".txt").toFile();
		Command.Result statusResult = CommandLineCommand.allowingNonZeroExitCodes(context, Commands.status(service))
				.execute(TIMEOUT_IN_SECS, ChronoUnit.SECONDS);
		
		builder.addCollectedLog(new CollectedLog(statusResult.getStdout(), destination.toPath()));
	}

	private static <T extends Context> ServiceStatus parseServiceStatus(T context, String service) {
		Command.Result showResult = CommandLineCommand.allowingNonZeroExitCodes(context, Commands.show(service))
				.execute(TIMEOUT_IN_SECS, ChronoUnit.SECONDS);
		
		// systemctl show prints one Property=Value per line, the form ServiceStatusMapper parses.
		ServiceStatus status = MAPPER.from(showResult.getStdoutAsString());
		
		logger.info("Found new service status: " + status);
		
		return status;
	}
	
	private void collectSummary(CollectedLogs.Builder<C> builder, List<ServiceStatus> statuses) {
		ServiceStatusSummaryGenerator summaryGenerator = new ServiceStatusSummaryGenerator();
		String summary = summaryGenerator.generate(statuses);
		
		// The summary string is encoded to bytes and wrapped as a stream so it can be added like
		// the command outputs.
		CollectedLog summaryLog = new CollectedLog(new ByteArrayInputStream(summary.getBytes()), summaryPath);
		builder.addCollectedLog(summaryLog);
	}
	
	private static final class Commands {
		
		public static String[] status(String service) {
			return new String[] {"sudo", "systemctl", "status", service};
		}
		
		private static String[] show(String service) {
			return new String[] {"sudo", "systemctl", "show", service, "--no-page"};
		}
		
	}
}
