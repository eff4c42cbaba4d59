/*
 * Builds job log collection tasks by passing the shared step list, engine configuration and event
 * stream, together with the caller's bundle writer, to an asynchronous task factory. The steps,
 * configuration and event stream are fixed at construction and reused for every task. Only the
 * context, the writer and an environment generator bound to that context change from one call to
 * the next.
 */
package com.seldevel.ecx.log.collect.job.parallel;

import com.seldevel.ecx.log.collect.LogCollectionTask;
import com.seldevel.ecx.log.collect.bundle.LogBundleWriter;
import com.seldevel.ecx.log.collect.env.ContextAwareEnvironmentGenerator;
import com.seldevel.ecx.log.collect.env.EnvironmentGenerator;
import com.seldevel.ecx.log.collect.event.PublishableEventStream;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.job.JobLogCollector;
import com.seldevel.ecx.log.collect.step.Step;
import com.ibm.storage.protectplus.service.log.collect.engine.async.AsynchronousLogCollectionTaskFactory;

import java.util.List;
import java.util.Objects;

public class ParallelJobLogCollector implements JobLogCollector {
    private final List<? extends Step<JobContext>> steps;
    private final ParallelJobLogCollectorConfiguration config;
    private final AsynchronousLogCollectionTaskFactory<JobContext> factory;
    private final PublishableEventStream eventStream;

    public ParallelJobLogCollector(List<? extends Step<JobContext>> steps,
                                   ParallelJobLogCollectorConfiguration config,
                                   PublishableEventStream eventStream) {
        this.steps = steps;
        this.config = Objects.requireNonNull(config);
        this.eventStream = Objects.requireNonNull(eventStream);
        // Each collector creates its own task factory; the factory is not injected.
        factory = new AsynchronousLogCollectionTaskFactory<>();
    }

    @Override
    public LogCollectionTask createCollection(JobContext context, LogBundleWriter writer) {
        // A new generator is created per call so that each task's environment is derived from that
        // call's own context.
        final EnvironmentGenerator environmentGenerator = new ContextAwareEnvironmentGenerator(context);
        return factory.createTask(
                context,
                steps,
                config.getEngineConfiguration(),
                environmentGenerator,
                writer,
                eventStream);
    }
}
