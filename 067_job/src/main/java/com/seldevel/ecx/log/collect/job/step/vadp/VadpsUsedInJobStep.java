/*
 * Collects one job session's VADP directory from a configured local source root into a configured
 * destination, as a Spring-managed step that runs for every job. The constructor validates both
 * configured paths once. Each createCollector call then resolves the job session id under the
 * source root and hands that directory and the step metadata to a DirectoryCollector.
 */
package com.seldevel.ecx.log.collect.job.step.vadp;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.DirectoryCollector;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class VadpsUsedInJobStep implements Step<JobContext> {

	private final Path source;
	private final Path destination;

	protected VadpsUsedInJobStep(
			@Value("${step.local.directory.vadp.source}") String source,
			@Value("${step.local.directory.vadp.destination}") String destination) {
		this.source = InputUtils.requireValidPath(source);
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("VADPs Used in Job");
	}

	@Override
	public Collector<JobContext> createCollector(JobContext jobContext) {
		// The session id becomes a child of the root, so source /data/vadp with id 123 gives
		// /data/vadp/123, while the destination is the same for every job.
		Path jobSessionIdSource = source.resolve(jobContext.getJobSessionId());
		return (Collector) new DirectoryCollector(getMetadata(), jobSessionIdSource, destination);
	}

	@Override
	public boolean shouldRun(JobContext jobContext, Environment environment) {
		return true;
	}
}
