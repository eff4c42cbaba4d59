/*
 * Registers a Spring step that collects journal output through JournalctlCollector, passing it the
 * identifier "spp-ui" and a destination path. The destination comes from the step.ui.destination
 * property, is checked once at construction, and every collector created afterwards reuses it
 * along with this step's metadata.
 */
package com.seldevel.ecx.log.collect.system.step.ui;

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
public class UiStep implements Step<SystemContext> {

    private final Path destination;

    @Autowired
    public UiStep(@Value("${step.ui.destination}") String destination) {
        this.destination = InputUtils.requireValidPath(destination);
    }

    public StepMetadata getMetadata() {
        return new StepMetadata("UI");
    }

    @Override
    public Collector<SystemContext> createCollector(SystemContext context) {
        // Each call builds a new JournalctlCollector; the SystemContext argument is not consulted,
        // so every run collects from the same source.
        return (Collector) new JournalctlCollector("spp-ui", destination, getMetadata());
    }

    @Override
    public boolean shouldRun(SystemContext context, Environment environment) {
        return true;
    }
}
