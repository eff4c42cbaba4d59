/*
 * Spring component that builds parallel system collectors. Spring injects every bean of type
 * Step<SystemContext> as the step list, together with the shared configuration. Each create call
 * makes a new collector that shares this list and configuration but uses the caller's event
 * stream.
 */
package com.seldevel.ecx.log.collect.system.parallel;

import com.seldevel.ecx.log.collect.event.PublishableEventStream;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.log.collect.system.SystemLogCollector;
import com.seldevel.ecx.log.collect.system.SystemLogCollectorFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ParallelSystemLogCollectorFactory implements SystemLogCollectorFactory {

    private final List<? extends Step<SystemContext>> steps;
    private final ParallelSystemLogCollectorConfiguration config;

    @Autowired
    public ParallelSystemLogCollectorFactory(List<? extends Step<SystemContext>> steps, ParallelSystemLogCollectorConfiguration config) {
        this.steps = steps;
        this.config = config;
    }

    @Override
    public SystemLogCollector create(PublishableEventStream eventStream) {
        // No caching: two calls with the same stream still yield two distinct collectors.
        return new ParallelSystemLogCollector(steps, config, eventStream);
    }
}
