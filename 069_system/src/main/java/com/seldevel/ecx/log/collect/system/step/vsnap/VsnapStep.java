/*
 * Copies a local vSnap directory tree as a collection step. The source and destination paths come
 * from properties and pass through InputUtils.requireValidPath once, at construction. Each
 * createCollector call returns a new DirectoryCollector that uses the step's metadata and these
 * two paths, and the step always runs.
 */
package com.seldevel.ecx.log.collect.system.step.vsnap;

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
public class VsnapStep implements Step<SystemContext> {
    private final Path source;
    private final Path destination;

    @Autowired
    public VsnapStep(@Value("${step.local.directory.vsnap.source}") String source, @Value("${step.local.directory.vsnap.destination}") String destination) {
        this.source = InputUtils.requireValidPath(source);
        this.destination = InputUtils.requireValidPath(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("vSnap");
    }

    @Override
    public Collector<SystemContext> createCollector(final SystemContext context) {
        // The raw Collector cast lets the DirectoryCollector be returned as a Collector of
        // SystemContext; the context argument is not used.
        return (Collector) new DirectoryCollector(getMetadata(), source, destination);
    }

    @Override
    public boolean shouldRun(final SystemContext context, final Environment environment) {
        return true;
    }
}
