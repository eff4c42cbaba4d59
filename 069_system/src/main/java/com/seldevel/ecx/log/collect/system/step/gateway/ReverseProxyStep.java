/*
 * Registers a Spring step that always runs and gathers journalctl output into the configured
 * destination Path. It passes the fixed identifier "reverse-proxy" to the collector, so only the
 * destination can be changed through configuration.
 */
package com.seldevel.ecx.log.collect.system.step.gateway;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.command.journalctl.JournalctlCollector;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ReverseProxyStep implements Step<SystemContext> {

	private final Path destination;

	@Autowired
	public ReverseProxyStep(
		@Value("${step.gateway.reverse-proxy.destination}") String destination) {

		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("Reverse Proxy");
	}

	@Override
	public Collector<SystemContext> createCollector(SystemContext context) {
		// JournalctlCollector takes the identifier first, then the destination, then the metadata,
		// unlike the file collectors, which take metadata first.
		return new JournalctlCollector("reverse-proxy", destination, getMetadata());
	}

	@Override
	public boolean shouldRun(SystemContext context, Environment environment) {
		return true;
	}
}
