/*
 * Collects one job session's catalog backup folder by pointing a DirectoryCollector at
 * source/<jobSessionId> and mapping it under the destination path. Both paths are checked with
 * InputUtils.requireValidPath when Spring builds the bean.
 */
package com.seldevel.ecx.log.collect.job.step.cb;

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

/**
 * <p>Job log collection step that collects catalog backup within a job session.</p>
 */
@Component
public class CatalogBackupWithinJobSessionStep implements Step<JobContext> {
    private final Path source;
    private final Path destination;

    @Autowired
    public CatalogBackupWithinJobSessionStep(@Value("${step.cb.source}") String source,
                          @Value("${step.cb.destination}") String destination) {
        this.source = InputUtils.requireValidPath(source);
        this.destination = InputUtils.requireValidPath(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Catalog Backup");
    }

    @Override
    public Collector<JobContext> createCollector(JobContext context) {
        // For example, a source of /cb and job session id 42 resolve to /cb/42. The id is used as
        // given, with no lookup or existence check here.
        final Path jobSessionIdSource = source.resolve(context.getJobSessionId());
        // The raw cast lets the DirectoryCollector be returned as a Collector<JobContext>. It is
        // an unchecked conversion.
        return (Collector) new DirectoryCollector(getMetadata(), jobSessionIdSource, destination);
    }

    @Override
    public boolean shouldRun(JobContext context, Environment environment) {
        // Runs for every job, regardless of context or environment.
        return true;
    }
}
