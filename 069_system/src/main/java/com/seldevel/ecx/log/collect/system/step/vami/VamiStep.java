/*
 * Copies a local directory into the collected logs, with the source and destination directories
 * taken from the step.local.directory.vami properties and checked once when Spring builds the
 * bean. Each collector it creates pairs those fixed paths with the step metadata named Vami, and
 * the step runs regardless of context or environment.
 */
package com.seldevel.ecx.log.collect.system.step.vami;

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
public class VamiStep implements Step<SystemContext> {

    private final Path source;
    private final Path destination;

    @Autowired
    public VamiStep(@Value("${step.local.directory.vami.source}") String source,
                    @Value("${step.local.directory.vami.destination}") String destination) {
        this.source = InputUtils.requireValidPath(source);
        this.destination = InputUtils.requireValidPath(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("Vami");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext context) {
        // A new DirectoryCollector is made per call; the context argument is ignored, so every run
        // reads the same source.
        return (Collector) new DirectoryCollector(getMetadata(), source, destination);
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
