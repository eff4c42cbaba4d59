/*
 * Runs the system steps as one asynchronous collection task for a given context and bundle writer.
 * The collector holds the step list, the configuration and the event stream. Each call to
 * createCollection derives an environment generator from the context and hands everything to the
 * asynchronous task factory, which builds the task.
 */
package com.seldevel.ecx.log.collect.system.parallel;

import com.seldevel.ecx.log.collect.LogCollectionTask;
import com.seldevel.ecx.log.collect.bundle.LogBundleWriter;
import com.seldevel.ecx.log.collect.env.ContextAwareEnvironmentGenerator;
import com.seldevel.ecx.log.collect.env.EnvironmentGenerator;
import com.seldevel.ecx.log.collect.event.PublishableEventStream;
import com.seldevel.ecx.log.collect.step.Step;
import com.seldevel.ecx.log.collect.system.SystemContext;
import com.seldevel.ecx.log.collect.system.SystemLogCollector;
import com.ibm.storage.protectplus.service.log.collect.engine.async.AsynchronousLogCollectionTaskFactory;

import java.util.List;
import java.util.Objects;

public class ParallelSystemLogCollector implements SystemLogCollector {

    private final List<? extends Step<SystemContext>> steps;
    private final ParallelSystemLogCollectorConfiguration config;
    /**
     * Created once per collector and reused for every task it creates.
     */
    private final AsynchronousLogCollectionTaskFactory<SystemContext> factory;
    private final PublishableEventStream eventStream;

    /**
     * The config and event stream must be non-null; steps is stored as given and is shared with
     * the factory that built this collector.
     */
    public ParallelSystemLogCollector(List<? extends Step<SystemContext>> steps, ParallelSystemLogCollectorConfiguration config, PublishableEventStream eventStream) {
        this.steps = steps;
        this.config = Objects.requireNonNull(config);
        this.eventStream = Objects.requireNonNull(eventStream);
        factory = new AsynchronousLogCollectionTaskFactory<>();
    }

    @Override
    public LogCollectionTask createCollection(SystemContext context, LogBundleWriter writer) {
        // A fresh generator per call keeps each task's environment tied to its own context.
        EnvironmentGenerator environmentGenerator = new ContextAwareEnvironmentGenerator(context);
        // getEngineConfiguration builds a new configuration object on each call, so tasks never
        // share one configuration instance.
        return factory.createTask(context, steps, config.getEngineConfiguration(), environmentGenerator, writer, eventStream);
    }
}
