/*
 * Spring component that keeps the injected step list and configuration. On each create call it
 * combines them with the caller's event stream into a new ParallelJobLogCollector.
 */
package com.seldevel.ecx.log.collect.job.parallel;

import com.seldevel.ecx.log.collect.event.PublishableEventStream;
import com.seldevel.ecx.log.collect.job.JobContext;
import com.seldevel.ecx.log.collect.job.JobLogCollector;
import com.seldevel.ecx.log.collect.job.JobLogCollectorFactory;
import com.seldevel.ecx.log.collect.step.Step;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>A {@link JobLogCollectorFactory} which creates instances of
 * {@link ParallelJobLogCollector}.</p>
 */
@Component
public class ParallelJobLogCollectorFactory implements JobLogCollectorFactory {
    private final List<? extends Step<JobContext>> steps;
    private final ParallelJobLogCollectorConfiguration config;

    /**
     * Spring fills the list with the beans that match Step<JobContext>. The application and
     * catalog backup steps are such components.
     */
    @Autowired
    public ParallelJobLogCollectorFactory(List<? extends Step<JobContext>> steps,
                                          ParallelJobLogCollectorConfiguration config) {
        this.steps = steps;
        this.config = config;
    }

    @Override
    public JobLogCollector create(PublishableEventStream eventStream) {
        // Null checks on config and eventStream happen in the collector constructor, not here.
        return new ParallelJobLogCollector(steps, config, eventStream);
    }
}
