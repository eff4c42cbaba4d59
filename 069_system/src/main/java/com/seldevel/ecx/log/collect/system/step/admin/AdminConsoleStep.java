/*
 * Collection step that copies a configured admin console directory into the log bundle. Spring
 * supplies the source and destination as path strings, and InputUtils.requireValidPath turns them
 * into Path objects at construction. The collector ignores the context and always uses these two
 * fixed paths. shouldRun returns true unconditionally, so the step runs in every system
 * collection.
 */
package com.seldevel.ecx.log.collect.system.step.admin;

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
public class AdminConsoleStep implements Step<SystemContext> {

    private final Path source;
    private final Path destination;

    @Autowired
    public AdminConsoleStep(@Value("${step.local.directory.adminConsole.source}") String source,
                            @Value("${step.local.directory.adminConsole.destination}") String destination) {
        this.source = InputUtils.requireValidPath(source);
        this.destination = InputUtils.requireValidPath(destination);
    }

    /**
     * Builds a new metadata object on each call; the collector receives its own copy.
     */
    public StepMetadata getMetadata() {
        return new StepMetadata("Admin Console");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext context) {
        // The raw Collector cast lets the directory collector stand in as a SystemContext
        // collector.
        return (Collector) new DirectoryCollector(getMetadata(), source, destination);
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
