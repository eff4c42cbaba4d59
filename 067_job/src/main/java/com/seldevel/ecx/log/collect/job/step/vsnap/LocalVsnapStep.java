/*
 * Copies the whole configured local vSnap source directory to a configured destination, and does
 * so only for maintenance jobs. Both paths are validated once at construction. Each collector
 * reuses them unchanged instead of resolving a per-session subdirectory.
 */
package com.seldevel.ecx.log.collect.job.step.vsnap;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.DirectoryCollector;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LocalVsnapStep implements Step<JobContext> {

	private final Path source;
	private final Path destination;

	@Autowired
	public LocalVsnapStep(
			@Value("${step.local.directory.vsnap.local.source}") String source,
			@Value("${step.local.directory.vsnap.local.destination}") String destination) {
		this.source = InputUtils.requireValidPath(source);
		this.destination = InputUtils.requireValidPath(destination);
	}

	public StepMetadata getMetadata() {
		return new StepMetadata("All vSnaps");
	}

	@Override
	public Collector<JobContext> createCollector(JobContext jobContext) {
		// The source is used as it is, with no job session id appended, so each maintenance run
		// gathers the entire directory.
		return (Collector) new DirectoryCollector(getMetadata(), source, destination);
	}

	@Override
	public boolean shouldRun(JobContext jobContext, Environment environment) {
		// Any job that is not a maintenance job skips this step, and createCollector is not needed
		// for it.
		return jobContext.isMaintenanceJob();
	}
}
