/*
 * Builds, through FileCollectorFactory, a pattern-based collector from a configured source
 * directory, name pattern and destination. The three settings come from the step.virgo.dump
 * properties, are fixed at construction and are handed to the factory each time a collector is
 * needed.
 */
package com.seldevel.ecx.log.collect.system.step.virgo;

import com.seldevel.ecx.log.collect.env.Environment;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.step.StepMetadata;
import com.seldevel.ecx.log.collect.step.collector.Collector;
import com.seldevel.ecx.log.collect.step.collector.file.command.FileCollectorFactory;
import com.seldevel.ecx.log.collect.system.SystemContext;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class VirgoHeapDumpStep implements Step<SystemContext> {

    private final Path sourceDirectory;
    private final String sourcePattern;
    private final Path destination;

    @Autowired
    public VirgoHeapDumpStep(@Value("${step.virgo.dump.source.directory}") String sourceDirectory,
                             @Value("${step.virgo.dump.source.pattern}") String sourcePattern,
                             @Value("${step.virgo.dump.destination}") String destination) {
        // A null property value fails construction with a NullPointerException before any path is
        // built; the pattern is kept as a plain string and only null-checked.
        Objects.requireNonNull(sourceDirectory);
        Objects.requireNonNull(destination);

        this.sourceDirectory = Paths.get(sourceDirectory);
        this.sourcePattern = Objects.requireNonNull(sourcePattern);
        this.destination = Paths.get(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Virgo Heap Dumps");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext context) {
        // The factory receives this step first, then the directory, pattern and destination in
        // that order; the context argument is not used.
        return (Collector) FileCollectorFactory.create(this).pattern(this.sourceDirectory, this.sourcePattern, this.destination);
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
